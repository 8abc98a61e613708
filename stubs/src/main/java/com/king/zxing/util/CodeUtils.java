// Stands in for ZXingLite's CodeUtils: QR code images made with zxing's QRCodeWriter, and codes
// read from image files with zxing's MultiFormatReader.
package com.king.zxing.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.Log;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.EncodeHintType;
import com.google.zxing.LuminanceSource;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.ReaderException;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.common.GlobalHistogramBinarizer;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeWriter;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;
import com.king.zxing.DecodeFormatManager;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Collection;
import java.util.EnumMap;
import java.util.Map;

public final class CodeUtils {
    private static final String TAG = "CodeUtils";
    /** Images are scaled down to at most this many pixels on their longer side before decoding. */
    private static final int MAX_DECODE_SIDE = 800;

    private CodeUtils() {
    }

    /**
     * A square QR code of {@code heightPix} pixels, black on white, high error correction;
     * {@code logo}, when given, is drawn in the middle at a fifth of the size.
     */
    public static Bitmap createQRCode(String content, int heightPix, Bitmap logo) {
        Map<EncodeHintType, Object> hints = new EnumMap<>(EncodeHintType.class);
        hints.put(EncodeHintType.CHARACTER_SET, "utf-8");
        hints.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.H);
        hints.put(EncodeHintType.MARGIN, 1);
        try {
            BitMatrix matrix = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, heightPix, heightPix, hints);
            int w = matrix.getWidth();
            int h = matrix.getHeight();
            int[] pixels = new int[w * h];
            for (int y = 0; y < h; y++) {
                int row = y * w;
                for (int x = 0; x < w; x++) {
                    pixels[row + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
                }
            }
            Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            bitmap.setPixels(pixels, 0, w, 0, 0, w, h);
            if (logo != null) {
                bitmap = addLogo(bitmap, logo);
            }
            return bitmap;
        } catch (WriterException | IllegalArgumentException e) {
            Log.w(TAG, "createQRCode failed", e);
        }
        return null;
    }

    private static Bitmap addLogo(Bitmap src, Bitmap logo) {
        int w = src.getWidth();
        int h = src.getHeight();
        if (w == 0 || h == 0 || logo.getWidth() == 0 || logo.getHeight() == 0) return src;
        float size = w / 5f;
        Bitmap out = src.copy(Bitmap.Config.ARGB_8888, true);
        Canvas canvas = new Canvas(out);
        RectF dst = new RectF((w - size) / 2, (h - size) / 2, (w + size) / 2, (h + size) / 2);
        canvas.drawBitmap(logo, new Rect(0, 0, logo.getWidth(), logo.getHeight()), dst, null);
        return out;
    }

    /** Reads a QR code from the image file. */
    public static String parseQRCode(String bitmapPath) {
        return parse(bitmapPath, DecodeFormatManager.QR_CODE_FORMATS, true);
    }

    /** Reads a code of any format from the image file. */
    public static String parseCode(String bitmapPath) {
        return parse(bitmapPath, DecodeFormatManager.ALL_FORMATS, true);
    }

    /**
     * Reads a code of any format from the image file; {@code isHybrid} picks zxing's hybrid
     * binarizer (true, for photos with uneven light) or its global histogram one (false).
     */
    public static String parseCode(String bitmapPath, boolean isHybrid) {
        return parse(bitmapPath, DecodeFormatManager.ALL_FORMATS, isHybrid);
    }

    private static String parse(String bitmapPath, Collection<BarcodeFormat> formats, boolean hybrid) {
        Bitmap bitmap = decodeSampled(bitmapPath);
        if (bitmap == null) return null;
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        int[] pixels = new int[w * h];
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
        Result result = decode(new RGBLuminanceSource(w, h, pixels), formats, hybrid, true);
        return result == null ? null : result.getText();
    }

    /**
     * Decodes one luminance source: the chosen binarizer first, then the other one, then (when
     * {@code invert}) the inverted image, so light-on-dark codes are read too.
     */
    public static Result decode(LuminanceSource source, Collection<BarcodeFormat> formats, boolean hybrid, boolean invert) {
        Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
        hints.put(DecodeHintType.POSSIBLE_FORMATS, formats);
        hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
        hints.put(DecodeHintType.CHARACTER_SET, "utf-8");
        MultiFormatReader reader = new MultiFormatReader();
        reader.setHints(hints);
        LuminanceSource[] sources = invert ? new LuminanceSource[]{source, source.invert()} : new LuminanceSource[]{source};
        for (LuminanceSource s : sources) {
            BinaryBitmap[] bitmaps = hybrid
                    ? new BinaryBitmap[]{new BinaryBitmap(new HybridBinarizer(s)), new BinaryBitmap(new GlobalHistogramBinarizer(s))}
                    : new BinaryBitmap[]{new BinaryBitmap(new GlobalHistogramBinarizer(s)), new BinaryBitmap(new HybridBinarizer(s))};
            for (BinaryBitmap b : bitmaps) {
                try {
                    return reader.decodeWithState(b);
                } catch (ReaderException ignored) {
                    // try the next way
                } finally {
                    reader.reset();
                }
            }
        }
        return null;
    }

    private static Bitmap decodeSampled(String path) {
        if (path == null) return null;
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        decodeStream(path, options);
        int longer = Math.max(options.outWidth, options.outHeight);
        int sample = 1;
        while (longer / (sample * 2) >= MAX_DECODE_SIDE) sample *= 2;
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        return decodeStream(path, options);
    }

    private static Bitmap decodeStream(String path, BitmapFactory.Options options) {
        try (InputStream in = new BufferedInputStream(new FileInputStream(path))) {
            return BitmapFactory.decodeStream(in, null, options);
        } catch (IOException e) {
            Log.w(TAG, "can't read " + path, e);
            return null;
        }
    }
}

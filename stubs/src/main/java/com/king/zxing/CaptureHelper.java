// Stands in for ZXingLite's CaptureHelper: runs the camera preview on the given SurfaceView,
// decodes preview frames with zxing on a worker thread and hands the text to OnCaptureCallback.
// The camera is a device: here it is android.hardware.Camera, opened while the screen is resumed.
package com.king.zxing;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Vibrator;
import android.util.Log;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.Result;
import com.king.zxing.camera.FrontLightMode;
import com.king.zxing.util.CodeUtils;

import java.util.Collection;

public class CaptureHelper implements SurfaceHolder.Callback, Camera.PreviewCallback, SensorEventListener {
    private static final String TAG = "CaptureHelper";
    /** Extra of the result Intent when no callback takes the result. */
    public static final String SCAN_RESULT = "SCAN_RESULT";

    private final Activity activity;
    private final SurfaceView surfaceView;
    private final ViewfinderView viewfinderView;
    private final View ivTorch;
    private final Handler main = new Handler(Looper.getMainLooper());

    private boolean playBeep;
    private boolean vibrate;
    private Collection<BarcodeFormat> decodeFormats = DecodeFormatManager.ALL_FORMATS;
    private boolean fullScreenScan;
    private boolean supportVerticalCode;
    private FrontLightMode frontLightMode = FrontLightMode.OFF;
    private float tooDarkLux = 45f;
    private float brightEnoughLux = 100f;
    private boolean supportLuminanceInvert;
    private boolean supportAutoZoom = true;
    private boolean continuousScan;
    private OnCaptureCallback onCaptureCallback;

    private Camera camera;
    private boolean hasSurface;
    private boolean resumed;
    private boolean torchOn;
    private volatile boolean wantFrame;
    private HandlerThread decodeThread;
    private Handler decodeHandler;
    private float lastPinchDistance = -1f;

    public CaptureHelper(Activity activity, SurfaceView surfaceView, ViewfinderView viewfinderView, View ivTorch) {
        this.activity = activity;
        this.surfaceView = surfaceView;
        this.viewfinderView = viewfinderView;
        this.ivTorch = ivTorch;
    }

    public CaptureHelper playBeep(boolean playBeep) {
        this.playBeep = playBeep;
        return this;
    }

    public CaptureHelper vibrate(boolean vibrate) {
        this.vibrate = vibrate;
        return this;
    }

    public CaptureHelper decodeFormats(Collection<BarcodeFormat> decodeFormats) {
        this.decodeFormats = decodeFormats;
        return this;
    }

    public CaptureHelper fullScreenScan(boolean fullScreenScan) {
        this.fullScreenScan = fullScreenScan;
        return this;
    }

    public CaptureHelper supportVerticalCode(boolean supportVerticalCode) {
        this.supportVerticalCode = supportVerticalCode;
        return this;
    }

    public CaptureHelper frontLightMode(FrontLightMode mode) {
        this.frontLightMode = mode;
        return this;
    }

    public CaptureHelper tooDarkLux(float lux) {
        this.tooDarkLux = lux;
        return this;
    }

    public CaptureHelper brightEnoughLux(float lux) {
        this.brightEnoughLux = lux;
        return this;
    }

    public CaptureHelper supportLuminanceInvert(boolean supportLuminanceInvert) {
        this.supportLuminanceInvert = supportLuminanceInvert;
        return this;
    }

    public CaptureHelper supportAutoZoom(boolean supportAutoZoom) {
        this.supportAutoZoom = supportAutoZoom;
        return this;
    }

    public CaptureHelper continuousScan(boolean continuousScan) {
        this.continuousScan = continuousScan;
        return this;
    }

    public CaptureHelper setOnCaptureCallback(OnCaptureCallback callback) {
        this.onCaptureCallback = callback;
        return this;
    }

    /**
     * No inactivity timer is started here, so the scan screen stays open however long it idles;
     * ZXingLite's CaptureHelper closes the screen after a period with no scan.
     */
    public void onCreate() {
        decodeThread = new HandlerThread("CaptureDecode");
        decodeThread.start();
        decodeHandler = new Handler(decodeThread.getLooper());
        surfaceView.getHolder().addCallback(this);
        if (ivTorch != null) {
            ivTorch.setOnClickListener(v -> setTorch(!torchOn));
            ivTorch.setVisibility(frontLightMode == FrontLightMode.ON ? View.VISIBLE : View.INVISIBLE);
        }
    }

    public void onResume() {
        resumed = true;
        if (hasSurface) openCamera(surfaceView.getHolder());
        if (frontLightMode == FrontLightMode.AUTO) {
            SensorManager sm = (SensorManager) activity.getSystemService(Context.SENSOR_SERVICE);
            Sensor light = sm == null ? null : sm.getDefaultSensor(Sensor.TYPE_LIGHT);
            if (light != null) sm.registerListener(this, light, SensorManager.SENSOR_DELAY_NORMAL);
        }
    }

    public void onPause() {
        resumed = false;
        SensorManager sm = (SensorManager) activity.getSystemService(Context.SENSOR_SERVICE);
        if (sm != null) sm.unregisterListener(this);
        closeCamera();
    }

    public void onDestroy() {
        surfaceView.getHolder().removeCallback(this);
        closeCamera();
        if (decodeThread != null) {
            decodeThread.quit();
            decodeThread = null;
        }
    }

    /** Two-finger pinch changes the camera zoom. */
    public boolean onTouchEvent(MotionEvent event) {
        if (!supportAutoZoom || camera == null || event.getPointerCount() < 2) {
            lastPinchDistance = -1f;
            return false;
        }
        float dx = event.getX(0) - event.getX(1);
        float dy = event.getY(0) - event.getY(1);
        float distance = (float) Math.sqrt(dx * dx + dy * dy);
        if (event.getActionMasked() == MotionEvent.ACTION_MOVE && lastPinchDistance > 0) {
            try {
                Camera.Parameters p = camera.getParameters();
                if (p.isZoomSupported()) {
                    int zoom = p.getZoom() + (distance > lastPinchDistance ? 1 : distance < lastPinchDistance ? -1 : 0);
                    p.setZoom(Math.max(0, Math.min(p.getMaxZoom(), zoom)));
                    camera.setParameters(p);
                }
            } catch (RuntimeException e) {
                Log.w(TAG, "zoom failed", e);
            }
        }
        lastPinchDistance = distance;
        return true;
    }

    /** Starts decoding frames again after a result. */
    public void restartPreviewAndDecode() {
        if (camera == null) return;
        try {
            camera.startPreview();
        } catch (RuntimeException e) {
            Log.w(TAG, "startPreview failed", e);
        }
        wantFrame = true;
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        if (!hasSurface) {
            hasSurface = true;
            if (resumed) openCamera(holder);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        hasSurface = false;
    }

    private void openCamera(SurfaceHolder holder) {
        if (camera != null) return;
        try {
            camera = Camera.open();
            if (camera == null) return;
            boolean portrait = activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
            camera.setDisplayOrientation(portrait ? 90 : 0);
            camera.setPreviewDisplay(holder);
            camera.setPreviewCallback(this);
            camera.startPreview();
            if (frontLightMode == FrontLightMode.ON) setTorch(true);
            wantFrame = true;
        } catch (Exception e) {
            Log.w(TAG, "camera open failed", e);
            closeCamera();
        }
    }

    private void closeCamera() {
        wantFrame = false;
        if (camera != null) {
            try {
                camera.setPreviewCallback(null);
                camera.stopPreview();
            } catch (RuntimeException ignored) {
                // already stopped
            }
            camera.release();
            camera = null;
        }
        torchOn = false;
        if (ivTorch != null) ivTorch.setSelected(false);
    }

    private void setTorch(boolean on) {
        torchOn = on;
        if (ivTorch != null) ivTorch.setSelected(on);
        if (camera == null) return;
        try {
            Camera.Parameters p = camera.getParameters();
            p.setFlashMode(on ? Camera.Parameters.FLASH_MODE_TORCH : Camera.Parameters.FLASH_MODE_OFF);
            camera.setParameters(p);
        } catch (RuntimeException e) {
            Log.w(TAG, "torch failed", e);
        }
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera cam) {
        if (!wantFrame || data == null || decodeHandler == null) return;
        Camera.Size size;
        try {
            size = cam.getParameters().getPreviewSize();
        } catch (RuntimeException e) {
            return;
        }
        if (size == null || data.length < size.width * size.height) return;
        wantFrame = false;
        final int w = size.width;
        final int h = size.height;
        final byte[] frame = data.clone();
        decodeHandler.post(() -> {
            Result result = decodeFrame(frame, w, h);
            main.post(() -> {
                if (result == null) {
                    if (camera != null) wantFrame = true;
                } else {
                    handleResult(result.getText());
                }
            });
        });
    }

    private Result decodeFrame(byte[] data, int width, int height) {
        Result result = decodeYuv(data, width, height);
        if (result == null && supportVerticalCode) {
            byte[] rotated = new byte[width * height];
            for (int y = 0; y < height; y++) {
                for (int x = 0; x < width; x++) {
                    rotated[x * height + height - y - 1] = data[x + y * width];
                }
            }
            result = decodeYuv(rotated, height, width);
        }
        return result;
    }

    private Result decodeYuv(byte[] data, int width, int height) {
        int left = 0;
        int top = 0;
        int w = width;
        int h = height;
        if (!fullScreenScan) {
            int size = (int) (Math.min(width, height) * 0.625f);
            left = (width - size) / 2;
            top = (height - size) / 2;
            w = size;
            h = size;
        }
        PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, width, height, left, top, w, h, false);
        return CodeUtils.decode(source, decodeFormats, true, supportLuminanceInvert);
    }

    private void handleResult(String text) {
        if (playBeep) {
            try {
                // This stub sounds a generated tone; ZXingLite's BeepManager plays a bundled sound
                // file instead.
                ToneGenerator tone = new ToneGenerator(AudioManager.STREAM_MUSIC, 80);
                tone.startTone(ToneGenerator.TONE_PROP_BEEP, 150);
                main.postDelayed(tone::release, 300);
            } catch (RuntimeException e) {
                Log.w(TAG, "beep failed", e);
            }
        }
        if (vibrate) {
            Vibrator vibrator = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
            try {
                if (vibrator != null) vibrator.vibrate(200L);
            } catch (RuntimeException e) {
                Log.w(TAG, "vibrate failed", e);
            }
        }
        boolean handled = onCaptureCallback != null && onCaptureCallback.onResultCallback(text);
        if (!handled) {
            Intent intent = new Intent();
            intent.putExtra(SCAN_RESULT, text);
            activity.setResult(Activity.RESULT_OK, intent);
            activity.finish();
            return;
        }
        if (continuousScan) wantFrame = camera != null;
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        if (ivTorch == null || frontLightMode != FrontLightMode.AUTO) return;
        float lux = event.values[0];
        if (lux <= tooDarkLux) {
            ivTorch.setVisibility(View.VISIBLE);
        } else if (lux >= brightEnoughLux && !torchOn) {
            ivTorch.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }
}

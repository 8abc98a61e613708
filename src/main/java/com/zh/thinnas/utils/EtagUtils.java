/*
 * Computes the block-based SHA-1 etag of a file, byte array or stream. Every entry point passes
 * through stream, which reads exactly length bytes in 4 MB blocks through a 64 KB buffer and
 * hashes each block on its own. It then builds the prefix-plus-digest result and encodes it as
 * URL-safe Base64 without line breaks. Block boundaries come from the length argument, not from
 * end of stream, so callers must pass the true byte count.
 */
package com.zh.thinnas.utils;

import android.util.Base64;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Content hash of a file in the cloud store's "etag" form: SHA-1 over 4 MB blocks, URL-safe
 * Base64. One block: 0x16 + sha1(data). More blocks: 0x96 + sha1(sha1(block1) + sha1(block2) ...).
 */
public class EtagUtils {

    private static final int BLOCK_SIZE = 4 * 1024 * 1024;

    public static String file(File file) throws IOException {
        try (InputStream in = new FileInputStream(file)) {
            return stream(in, file.length());
        }
    }

    public static String file(String path) throws IOException {
        return file(new File(path));
    }

    public static String data(byte[] data) {
        try {
            return stream(new java.io.ByteArrayInputStream(data), data.length);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    public static String stream(InputStream in, long length) throws IOException {
        // A zero length returns this fixed constant without reading the stream.
        if (length == 0) {
            return "Fto5o-5ea0sNMlW_75VgGJCv2AcJ";
        }
        byte[] buffer = new byte[64 * 1024];
        // Ceiling division. For example, 9 MB of data gives (9 + 4 − 1) / 4 = 3 blocks, the last
        // holding 1 MB.
        int blocks = (int) ((length + BLOCK_SIZE - 1) / BLOCK_SIZE);
        byte[][] hashes = new byte[blocks][];
        for (int i = 0; i < blocks; i++) {
            MessageDigest sha1 = sha1();
            long remaining = Math.min(BLOCK_SIZE, length - (long) i * BLOCK_SIZE);
            while (remaining > 0) {
                int read = in.read(buffer, 0, (int) Math.min(buffer.length, remaining));
                // A stream shorter than the declared length fails here; bytes beyond length are
                // left unread.
                if (read < 0) {
                    throw new IOException("file ended early");
                }
                sha1.update(buffer, 0, read);
                remaining -= read;
            }
            hashes[i] = sha1.digest();
        }
        // One prefix byte followed by the 20-byte SHA-1 digest.
        byte[] result = new byte[21];
        if (blocks == 1) {
            result[0] = 0x16;
            System.arraycopy(hashes[0], 0, result, 1, 20);
        } else {
            MessageDigest sha1 = sha1();
            for (byte[] hash : hashes) {
                sha1.update(hash);
            }
            result[0] = (byte) 0x96;
            System.arraycopy(sha1.digest(), 0, result, 1, 20);
        }
        return Base64.encodeToString(result, Base64.URL_SAFE | Base64.NO_WRAP);
    }

    private static MessageDigest sha1() {
        try {
            return MessageDigest.getInstance("SHA-1");
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}

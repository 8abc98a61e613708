/*
 * Caches strings as files under one folder, with one shared instance per absolute folder path.
 * Each file holds a deadline in epoch milliseconds, a space and then the value, where -1 means no
 * expiry. put writes that layout, and getAsString parses the prefix, returns the text after the
 * first space and deletes files whose deadline has passed.
 */
package com.zh.thinnas.utils;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 * Small string cache kept as files in the app cache folder. An entry may carry a lifetime in
 * seconds; once it has passed the entry reads as absent and its file is removed.
 */
public class ACache {

    /**
     * Keyed by absolute path and only touched inside the synchronized get(File).
     */
    private static final Map<String, ACache> sInstances = new HashMap<>();
    /**
     * Reads split at the first space only, so the value itself may contain spaces.
     */
    private static final char SEPARATOR = ' ';

    private final File mDir;

    public static ACache get(Context context) {
        return get(new File(context.getCacheDir(), "ACache"));
    }

    public static synchronized ACache get(File dir) {
        ACache cache = sInstances.get(dir.getAbsolutePath());
        if (cache == null) {
            cache = new ACache(dir);
            sInstances.put(dir.getAbsolutePath(), cache);
        }
        return cache;
    }

    private ACache(File dir) {
        mDir = dir;
        if (!dir.exists()) {
            dir.mkdirs();
        }
    }

    private File fileFor(String key) {
        // Files are named by key.hashCode(), so keys with equal hashes such as "Aa" and "BB" (both
        // 2112) share one file, and the later write replaces the earlier.
        return new File(mDir, String.valueOf(key.hashCode()));
    }

    /** Keeps value with no expiry. */
    public void put(String key, String value) {
        write(key, "-1" + SEPARATOR + value);
    }

    /** Keeps value for saveTime seconds. */
    public void put(String key, String value, int saveTime) {
        // Multiplying by 1000L keeps the math in long; saveTime 3600 at time T gives T +
        // 3,600,000. A saveTime of 0 expires after the next millisecond.
        long deadline = System.currentTimeMillis() + saveTime * 1000L;
        write(key, deadline + "" + SEPARATOR + value);
    }

    /**
     * Any IOException is swallowed, so a failed put gives no signal.
     */
    private synchronized void write(String key, String content) {
        try (FileOutputStream out = new FileOutputStream(fileFor(key))) {
            out.write(content.getBytes(StandardCharsets.UTF_8));
        } catch (IOException ignored) {
        }
    }

    /** The stored value, or null when absent or expired. */
    public synchronized String getAsString(String key) {
        File file = fileFor(key);
        if (!file.exists()) {
            return null;
        }
        String content;
        try (FileInputStream in = new FileInputStream(file)) {
            byte[] bytes = new byte[(int) file.length()];
            int off = 0;
            // read may return fewer bytes than asked, so it loops; an early end of stream decodes
            // only the off bytes read.
            while (off < bytes.length) {
                int read = in.read(bytes, off, bytes.length - off);
                if (read < 0) {
                    break;
                }
                off += read;
            }
            content = new String(bytes, 0, off, StandardCharsets.UTF_8);
        } catch (IOException e) {
            return null;
        }
        int index = content.indexOf(SEPARATOR);
        if (index < 0) {
            return null;
        }
        long deadline;
        try {
            deadline = Long.parseLong(content.substring(0, index));
        } catch (NumberFormatException e) {
            return null;
        }
        // The comparison is strict, so a value is still returned in the deadline's exact
        // millisecond.
        if (deadline != -1 && System.currentTimeMillis() > deadline) {
            file.delete();
            return null;
        }
        return content.substring(index + 1);
    }

    /**
     * Not synchronized; returns false when no file existed for the key.
     */
    public boolean remove(String key) {
        return fileFor(key).delete();
    }
}

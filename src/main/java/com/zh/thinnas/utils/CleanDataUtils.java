/*
 * Measures and empties the app's cache directories. getTotalCacheSize adds the internal cache size
 * to the external cache size, the latter only when external storage is mounted. It then turns the
 * byte count into a two-decimal unit string. cleanInternalCache removes the contents of the same
 * directories. Sizing and deleting both walk the tree depth first through listFiles, and a missing
 * or unlistable directory counts as empty.
 */
package com.zh.thinnas.utils;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.math.BigDecimal;

/**
 * Size and clearing of the app's cache folders (internal, and external when mounted).
 */
public class CleanDataUtils {

    /** Total size of the cache folders, formatted like "1.25MB". */
    public static String getTotalCacheSize(Context context) {
        long size = getFolderSize(context.getCacheDir());
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())
                && context.getExternalCacheDir() != null) {
            size += getFolderSize(context.getExternalCacheDir());
        }
        return getFormatSize(size);
    }

    /** Deletes everything under the internal cache folder, and the external one when mounted. */
    public static void cleanInternalCache(Context context) {
        deleteDir(context.getCacheDir());
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            deleteDir(context.getExternalCacheDir());
        }
    }

    /**
     * Removes every file and subdirectory beneath dir but leaves dir itself in place. A child
     * directory is emptied before its own delete call, since File.delete does not remove a
     * non-empty directory. Failed deletions are ignored.
     */
    private static void deleteDir(File dir) {
        if (dir == null || !dir.exists()) {
            return;
        }
        File[] children = dir.listFiles();
        if (children == null) {
            return;
        }
        for (File child : children) {
            if (child.isDirectory()) {
                deleteDir(child);
            }
            child.delete();
        }
    }

    /**
     * A plain file counts its length and a directory the recursive sum of its children; null,
     * missing or unlistable entries add 0.
     */
    public static long getFolderSize(File file) {
        if (file == null || !file.exists()) {
            return 0;
        }
        if (!file.isDirectory()) {
            return file.length();
        }
        long size = 0;
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                size += getFolderSize(child);
            }
        }
        return size;
    }

    /**
     * Divides by 1024 until the value is below the next unit, then rounds half-up to two places.
     * For example, 1,310,720 bytes is 1280 KB, then 1.25 MB, printed "1.25MB". Under 1024 bytes
     * prints "0K", and TB is the largest unit.
     */
    public static String getFormatSize(double size) {
        double kb = size / 1024;
        if (kb < 1) {
            return "0K";
        }
        double mb = kb / 1024;
        if (mb < 1) {
            return new BigDecimal(kb).setScale(2, java.math.RoundingMode.HALF_UP).toPlainString() + "KB";
        }
        double gb = mb / 1024;
        if (gb < 1) {
            return new BigDecimal(mb).setScale(2, java.math.RoundingMode.HALF_UP).toPlainString() + "MB";
        }
        double tb = gb / 1024;
        if (tb < 1) {
            return new BigDecimal(gb).setScale(2, java.math.RoundingMode.HALF_UP).toPlainString() + "GB";
        }
        return new BigDecimal(tb).setScale(2, java.math.RoundingMode.HALF_UP).toPlainString() + "TB";
    }
}

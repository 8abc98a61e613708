package com.zh.thinnas.utils;

import android.content.Context;
import android.content.Intent;

/**
 * Path of the image returned by a picker intent.
 */
public class UriUtils {

    /** Path of the picked image, or "" when the intent carries none. */
    public static String getImagePath(Context context, Intent data) {
        if (data == null || data.getData() == null) {
            return "";
        }
        String path = RealPathFromUriUtil.getRealPathFromUri(context, data.getData());
        return path == null ? "" : path;
    }
}

package com.zh.thinnas.utils;

import android.content.Context;
import android.view.View;

/**
 * Keeps a view clear of the status bar when the window draws under it.
 */
public class StatusBarUtil {

    /** Height of the status bar in pixels, 0 when the system gives none. */
    public static int getStatusBarHeight(Context context) {
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }

    /** Adds the status bar height to the view's top padding. */
    public static void setPadding(Context context, View view) {
        setPadding(context, view, getStatusBarHeight(context));
    }

    /** Adds statusHeight to the view's top padding. */
    public static void setPadding(Context context, View view, int statusHeight) {
        if (view == null) {
            return;
        }
        view.setPadding(view.getPaddingLeft(), view.getPaddingTop() + statusHeight,
                view.getPaddingRight(), view.getPaddingBottom());
    }
}

/*
 * Toast appearance with fixed corner radius, text size, padding and colours, using the base class
 * helpers to convert dp and sp to pixels.
 */
package com.zh.thinnas.view;

import android.content.Context;

import com.hjq.toast.style.BaseToastStyle;

/**
 *    desc   : 吐司样式
 */
public class ToastStyle extends BaseToastStyle {

    public ToastStyle(Context context) {
        super(context);
    }

    @Override
    public int getCornerRadius() {
        return dp2px(6);
    }

    @Override
    public float getTextSize() {
        return sp2px(14);
    }

    @Override
    public int getPaddingStart() {
        return dp2px(12);
    }

    @Override
    public int getPaddingTop() {
        return dp2px(10);
    }

    @Override
    public int getBackgroundColor() {
        // ARGB value with full alpha, so the background is opaque.
        return 0xFF48494B;
    }

    @Override
    public int getTextColor() {
        // Opaque white text.
        return 0xFFFFFFFF;
    }
}

package com.zh.thinnas.utils;

import android.text.InputFilter;
import android.text.Spanned;

/**
 * 限制输入的数值范围
 */
public class InputFilterMinMax implements InputFilter {
    private int min;
    private int max;

    public InputFilterMinMax(int min, int max) {
        this.min = min;
        this.max = max;
    }

    public InputFilterMinMax(String min, String max) {
        this.min = Integer.parseInt(min);
        this.max = Integer.parseInt(max);
    }

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        try {
            // Tests the old text with the new characters appended, e.g. "12" plus "3" is checked
            // as 123; null keeps the edit, "" rejects it.
            int input = Integer.parseInt(dest.toString() + source.toString());
            if (isInRange(min, max, input))
                return null;
        } catch (NumberFormatException nfe) {
            // Non-numeric or beyond-int input is rejected.
            return "";
        }
        return "";
    }

    private boolean isInRange(int a, int b, int c) {
        // Bounds may come in either order; both ends are inclusive.
        return b > a ? c >= a && c <= b : c >= b && c <= a;
    }
}

/*
 * Rejects edits to a text field that would leave a number outside the range given at construction.
 * The bounds may be passed either way round, because isInRange tests against whichever bound is
 * smaller. Empty text is allowed so the field can be cleared. Non-numeric text, or a number too
 * large for an int, is rejected.
 */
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

    /**
     * Throws NumberFormatException if either bound is not an integer string.
     */
    public InputFilterMinMax(String min, String max) {
        this.min = Integer.parseInt(min);
        this.max = Integer.parseInt(max);
    }

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        try {
            // Tests the text as it would read after the edit, e.g. "13" with "2" inserted after
            // "1" is checked as 123; null keeps the edit, "" rejects it.
            String result = dest.subSequence(0, dstart).toString()
                    + source.subSequence(start, end)
                    + dest.subSequence(dend, dest.length());
            if (result.isEmpty())
                return null;
            int input = Integer.parseInt(result);
            if (isInRange(min, max, input))
                return null;
        } catch (NumberFormatException nfe) {
            return "";
        }
        return "";
    }

    private boolean isInRange(int a, int b, int c) {
        // Orders the bounds before testing; with min 10 and max 1, b > a is false, so 5 passes as
        // 5 >= 1 and 5 <= 10.
        return b > a ? c >= a && c <= b : c >= b && c <= a;
    }
}

// Stands in for RollingText's Strategy factory: the animation strategies a RollingTextView uses.
package com.yy.mobile.rollingtextview.strategy;

import com.yy.mobile.rollingtextview.CharOrderStrategy;

import java.math.BigInteger;
import java.util.List;

public final class Strategy {
    private Strategy() {
    }

    /** Each column rolls on its own through its char order from the old char to the new one. */
    public static CharOrderStrategy NormalAnimation() {
        return Strategy::perColumn;
    }

    /**
     * Rolls like an odometer: when both texts are numbers written in one char order, the whole
     * value counts from old to new, so lower digits carry into higher ones.
     */
    public static CharOrderStrategy CarryBitAnimation() {
        return (from, to, fraction, orders) -> {
            for (CharSequence order : orders) {
                BigInteger a = parse(from, order);
                BigInteger b = parse(to, order);
                if (a == null || b == null) continue;
                if (fraction <= 0f) return from;
                if (fraction >= 1f) return to;
                BigInteger base = BigInteger.valueOf(order.length());
                // value = a + (b - a) * fraction, in fixed point
                BigInteger scale = BigInteger.valueOf(1_000_000L);
                BigInteger f = BigInteger.valueOf((long) (fraction * 1_000_000L));
                BigInteger v = a.add(b.subtract(a).multiply(f).divide(scale));
                return format(v, base, order);
            }
            return perColumn(from, to, fraction, orders);
        };
    }

    private static BigInteger parse(CharSequence text, CharSequence order) {
        if (text == null || text.length() == 0 || order.length() < 2) return null;
        BigInteger base = BigInteger.valueOf(order.length());
        BigInteger v = BigInteger.ZERO;
        for (int i = 0; i < text.length(); i++) {
            int d = indexOf(order, text.charAt(i));
            if (d < 0) return null;
            v = v.multiply(base).add(BigInteger.valueOf(d));
        }
        return v;
    }

    private static String format(BigInteger v, BigInteger base, CharSequence order) {
        StringBuilder sb = new StringBuilder();
        while (v.signum() > 0) {
            BigInteger[] qr = v.divideAndRemainder(base);
            sb.append(order.charAt(qr[1].intValue()));
            v = qr[0];
        }
        if (sb.length() == 0) sb.append(order.charAt(0));
        return sb.reverse().toString();
    }

    private static CharSequence perColumn(CharSequence from, CharSequence to, float fraction, List<CharSequence> orders) {
        if (fraction <= 0f) return from;
        if (fraction >= 1f) return to;
        // columns are aligned on the right, as digits are; a column only one side has rolls
        // in (or out) during the second (or first) half
        int width = Math.max(from.length(), to.length());
        StringBuilder sb = new StringBuilder(width);
        for (int i = 0; i < width; i++) {
            int fi = i - (width - from.length());
            int ti = i - (width - to.length());
            char fc = fi >= 0 ? from.charAt(fi) : 0;
            char tc = ti >= 0 ? to.charAt(ti) : 0;
            if (fc == 0 && fraction < 0.5f || tc == 0 && fraction >= 0.5f) continue;
            char shown = fraction < 0.5f ? fc : tc;
            for (CharSequence order : orders) {
                int a = fc == 0 ? 0 : indexOf(order, fc);
                int b = tc == 0 ? 0 : indexOf(order, tc);
                if (a < 0 || b < 0) continue;
                float idx;
                if (fc == 0) {
                    idx = b * (fraction - 0.5f) * 2f;
                } else if (tc == 0) {
                    idx = a * (1f - fraction * 2f);
                } else {
                    idx = a + (b - a) * fraction;
                }
                shown = order.charAt(Math.max(0, Math.min(order.length() - 1, Math.round(idx))));
                break;
            }
            sb.append(shown);
        }
        return sb.toString();
    }

    private static int indexOf(CharSequence s, char c) {
        for (int i = 0; i < s.length(); i++) {
            if (s.charAt(i) == c) return i;
        }
        return -1;
    }
}

package com.zh.thinnas.utils;

import android.content.res.Resources;
import android.util.DisplayMetrics;

/**
 * Screen sizes in pixels and dp conversions, read once from the system display metrics.
 */
public class ScreenUtil {

    private static final DisplayMetrics sMetrics = Resources.getSystem().getDisplayMetrics();

    /** Width and height of the screen in pixels (portrait values as first read). */
    public static int sScreenWidth = Math.min(sMetrics.widthPixels, sMetrics.heightPixels);
    public static int sScreenHeight = Math.max(sMetrics.widthPixels, sMetrics.heightPixels);

    /** Half of the screen width. */
    public static int sScreenWidth2_1 = sScreenWidth / 2;
    /** One third of the screen width (one cell of a 3-column grid). */
    public static int sScreenWidth3_1 = sScreenWidth / 3;
    /** Two thirds of the screen width (a double cell of a 3-column grid). */
    public static int sScreenWidth3_2 = sScreenWidth * 2 / 3;

    /** Distance of bottom toasts from the bottom edge. */
    public static int sTipTextYoffsetBottom = dp2px(80);

    public static int dp2px(int dp) {
        return dp2px((float) dp);
    }

    public static int dp2px(float dp) {
        return (int) (dp * sMetrics.density + 0.5f);
    }

    public static float dp2pxFloat(int dp) {
        return dp * sMetrics.density;
    }

    public static int px2dp(float px) {
        return (int) (px / sMetrics.density + 0.5f);
    }
}

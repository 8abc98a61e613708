package com.zh.thinnas.utils

import android.view.View

object ViewHeightCompareScreenHeightUtils {

    /**
     * 比较控件的位置和屏幕的一半那个更大，大于，则返回true；否则，返回false
     */
    fun compare(view: View): Boolean {
        try {
            val location = IntArray(2)
            view.getLocationOnScreen(location)
            // location[1] is the view's top y on screen in pixels. For example, with sScreenHeight
            // 2000 and y 1200, the result is true because 1200 > 1000.
            return location[1] > ScreenUtil.sScreenHeight / 2
        } catch (throwable: Throwable) {
            // Any failure is reported as being in the lower half.
            return true
        }
    }
}

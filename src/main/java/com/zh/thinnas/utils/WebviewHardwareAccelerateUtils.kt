/*
 * Turns on window-level hardware acceleration for an activity that hosts a WebView. A null
 * activity is ignored. Exceptions are sent to Bugly's CrashReport and printed rather than thrown.
 */
package com.zh.thinnas.utils

import android.app.Activity
import android.os.Build
import android.view.WindowManager

import com.tencent.bugly.crashreport.CrashReport

object WebviewHardwareAccelerateUtils {
    /**
     * webview 开启硬件加速
     */
    fun accelerate(activity: Activity?) {
        try {
            // FLAG_HARDWARE_ACCELERATED exists only from API level 11 (HONEYCOMB).
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB && activity != null) {
                // Passing the flag as both value and mask changes only that bit and leaves the
                // other window flags as they are.
                activity.window.setFlags(
                    WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,
                    WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED
                )
            }
        } catch (e: Exception) {
            CrashReport.postCatchedException(e)
            e.printStackTrace()
        }
    }
}

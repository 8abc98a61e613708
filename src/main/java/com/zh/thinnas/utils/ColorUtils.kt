/*
 * Resolves a color resource id against the application context and returns a fixed fallback color
 * if the lookup throws.
 */
package com.zh.thinnas.utils

import android.graphics.Color
import androidx.core.content.ContextCompat
import com.zh.thinnas.MyApplication

object ColorUtils {
    fun getColor(id: Int): Int {
        return try {
            ContextCompat.getColor(MyApplication.context, id)
        } catch (e: Throwable) {
            Color.parseColor("#FF5252")
        }
    }
}

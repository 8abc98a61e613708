/*
 * Detects repeated clicks against one timestamp that both checks share, and a true result leaves
 * it unchanged; for example, doubleClick at 0, 200 and 400 ms returns false, true, false.
 */
package com.zh.thinnas.utils

object DoubleClick {
    private var lastClickTime: Long = 0

    //判断是否为一秒内的双击
    fun logoutDoubleClick(): Boolean {
        val currentTime = System.currentTimeMillis()
        if (currentTime - lastClickTime <= 1000) {
            return true
        }
        lastClickTime = currentTime
        return false
    }

    fun doubleClick(): Boolean {
        val currentTime = System.currentTimeMillis()
        if (currentTime - lastClickTime <= 300) {
            return true
        }
        lastClickTime = currentTime
        return false
    }
}

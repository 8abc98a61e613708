/*
 * Small Android helpers: toast wrappers for Fragment, Context, View and a plain function, dp/px
 * conversion using the view's display density, and formatters for play time and file size. Every
 * toast wrapper forwards the text, gravity and y offset to ToastUtils, with bottom-centred
 * defaults. The top-level showToast gets its own JVM name because its JVM signature would
 * otherwise match Context.showToast's.
 */
@file:JvmName("ExtensionsKt")

package com.zh.thinnas.extension

import android.content.Context
import android.view.Gravity
import android.view.View
import androidx.fragment.app.Fragment
import com.zh.thinnas.utils.ScreenUtil
import com.zh.thinnas.utils.ToastUtils

/**
 * 扩展函数，使Fragment、View 和 Context能够直接使用showToast方法
 * 调用静态类Toast
 */

fun Fragment.showToast(
    content: String,
    gravity: Int = Gravity.CENTER_HORIZONTAL or Gravity.BOTTOM,
    yOffset: Int = ScreenUtil.sTipTextYoffsetBottom
) {
    ToastUtils.showShortToast(content, gravity, yOffset)
}

fun Context.showToast(
    content: String,
    gravity: Int = Gravity.CENTER_HORIZONTAL or Gravity.BOTTOM,
    yOffset: Int = ScreenUtil.sTipTextYoffsetBottom
) {
    ToastUtils.showShortToast(content, gravity, yOffset)
}

fun View.showToast(
    content: String,
    gravity: Int = Gravity.CENTER_HORIZONTAL or Gravity.BOTTOM,
    yOffset: Int = ScreenUtil.sTipTextYoffsetBottom
) {
    ToastUtils.showShortToast(content, gravity, yOffset)
}

/**
 * The same toast for callers that pass the context as the first argument.
 */
@JvmName("showToastFor")
fun showToast(
    context: Context?,
    content: String,
    gravity: Int = Gravity.CENTER_HORIZONTAL or Gravity.BOTTOM,
    yOffset: Int = ScreenUtil.sTipTextYoffsetBottom
) {
    ToastUtils.showShortToast(content, gravity, yOffset)
}

//根据设备分辨率从dp转换px
fun View.dip2px(dipValue: Float): Int {
    val scale = resources.displayMetrics.density
    // Adding 0.5 before toInt rounds positive values to the nearest whole pixel. For example, 10dp
    // at density 2.75 gives 27.5 + 0.5, which truncates to 28.
    return (dipValue * scale + 0.5f).toInt()
}

//根据设备分辨率从px转换dp
fun View.px2dip(pxValue: Float): Int {
    val scale = resources.displayMetrics.density
    // For example, 28px at density 2.75 gives about 10.18 + 0.5, which truncates to 10.
    return (pxValue / scale + 0.5f).toInt()
}

//格式化视频播放时间
fun durationFormat(duration: Long?): String {
    // The value is split as seconds and must not be null, because !! throws otherwise. For
    // example, 125 gives 2 minutes and 5 seconds, shown as 02' 05''.
    val minutes = duration!! / 60
    val seconds = duration % 60
    return if (minutes <= 9) {
        if (seconds <= 9) {
            "0${minutes}\' 0${seconds}\'\'"
        } else {
            "0${minutes}\' ${seconds}\'\'"
        }
    } else {
        if (seconds <= 9) {
            "${minutes}\' 0${seconds}\'\'"
        } else {
            "${minutes}\' ${seconds}\'\'"
        }
    }
}

//格式化视频文件大小
fun Context.dataFormat(total: Long): String {
    // Integer division truncates to whole KB. Below 512 KB the KB count is shown, and otherwise MB
    // rounded to two decimals: 1572864 bytes is 1536 KB, which becomes 1.5 MB.
    val kbVal = (total/1024).toInt()
    return if (kbVal < 512) "$kbVal KB"
    else (Math.round(kbVal / 1024.00 * 100)/100.00).toString() + " MB"
}

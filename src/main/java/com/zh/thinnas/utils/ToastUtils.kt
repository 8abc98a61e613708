/*
 * Shows toasts through the utilcode ToastUtils builder with a dark background and white text.
 * Placement defaults to bottom-centre, lifted by ScreenUtil.sTipTextYoffsetBottom. The two methods
 * differ only in the value passed to setDurationIsLong. Colours are read through
 * MyApplication.context, so that context must exist before either method is called. Empty content
 * shows nothing, and any Throwable while building or showing is swallowed, so callers never see a
 * failure.
 */
package com.zh.thinnas.utils

import android.text.TextUtils
import android.view.Gravity
import androidx.core.content.ContextCompat
import com.zh.thinnas.MyApplication
import com.zh.thinnas.R

object ToastUtils {
    fun showLongToast(
        content: String,
        gravity: Int = Gravity.BOTTOM or Gravity.CENTER,
        yOffset: Int = ScreenUtil.sTipTextYoffsetBottom
    ) {
        try {
            if (!TextUtils.isEmpty(content)) {
                // The horizontal offset is fixed at 0, so only gravity and yOffset move the toast.
                com.blankj.utilcode.util.ToastUtils.make()
                    .setBgColor(ContextCompat.getColor(MyApplication.context, R.color.color_48494B))
                    .setTextColor(ContextCompat.getColor(MyApplication.context, R.color.white))
                    .setGravity(gravity, 0, yOffset)
                    .setDurationIsLong(true)
                    .show(content)
            }
        } catch (throwable: Throwable) {

        }
    }

    fun showShortToast(
        content: String,
        gravity: Int = Gravity.BOTTOM or Gravity.CENTER,
        yOffset: Int = ScreenUtil.sTipTextYoffsetBottom
    ) {
        try {
            if (!TextUtils.isEmpty(content)) {
                com.blankj.utilcode.util.ToastUtils.make()
                    .setBgColor(ContextCompat.getColor(MyApplication.context, R.color.color_48494B))
                    .setTextColor(ContextCompat.getColor(MyApplication.context, R.color.white))
                    .setGravity(gravity, 0, yOffset)
                    .setDurationIsLong(false)
                    .show(content)
            }
        } catch (throwable: Throwable) {

        }
    }

}

/*
 * A ViewPager whose touch dispatch catches any Exception thrown by the normal dispatch and reports
 * it to Bugly instead of letting it propagate.
 */
package com.zh.thinnas.utils

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import androidx.viewpager.widget.ViewPager
import com.tencent.bugly.crashreport.CrashReport

/**
 * 触摸事件分发异常拦截捕抓并上报
 */
class MyViewPager:ViewPager {

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        return try {
            super.dispatchTouchEvent(ev)
        } catch (e: Exception) {
            CrashReport.postCatchedException(e)
            // Returning true reports the failed event as consumed.
            true
        }
    }
}

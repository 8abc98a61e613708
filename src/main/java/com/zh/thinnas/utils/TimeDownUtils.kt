package com.zh.thinnas.utils

import android.os.CountDownTimer
import android.widget.TextView

/**
 * Skip countdown of the ad screen: shows "跳过 N" on the text view each second and calls
 * SkipListener.onSkip when it reaches zero.
 */
class TimeDownUtils(private val textView: TextView, private val listener: SkipListener?) {

    interface SkipListener {
        fun onSkip()
    }

    private var timer: CountDownTimer? = null

    fun runtime(seconds: Int = 3) {
        timer?.cancel()
        textView.text = "跳过 $seconds"
        timer = object : CountDownTimer(seconds * 1000L, 1000L) {
            override fun onTick(millisUntilFinished: Long) {
                textView.text = "跳过 ${(millisUntilFinished + 999) / 1000}"
            }

            override fun onFinish() {
                textView.text = "跳过 0"
                listener?.onSkip()
            }
        }.start()
    }

    fun cancle() {
        timer?.cancel()
        timer = null
    }
}

package com.zh.thinnas.view

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent

class TouchSeekBar: androidx.appcompat.widget.AppCompatSeekBar {
    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context, attrs, defStyleAttr
    )

    // Touch input is ignored so the user cannot drag the bar
    override fun onTouchEvent(event: MotionEvent?): Boolean {
        return false
    }
}

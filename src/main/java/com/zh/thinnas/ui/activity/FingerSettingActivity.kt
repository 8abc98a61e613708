/*
 * Provides a screen that uses the activity_finger_setting layout, where initData wires
 * tv_operation so that a tap finishes the activity and returns to the previous screen.
 */
package com.zh.thinnas.ui.activity

import android.widget.TextView
import com.zh.thinnas.R
import com.zh.thinnas.base.BaseActivity

class FingerSettingActivity : BaseActivity() {
    private lateinit var tv_operation: TextView
    override fun initData() {
        tv_operation = findViewById(R.id.tv_operation)
        tv_operation.setOnClickListener {
            finish()
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_finger_setting
    }

}

/*
 * Static page that shows the safety-level layout and closes itself when the back icon is tapped.
 */
package com.zh.thinnas.ui.activity

import android.widget.ImageView
import com.zh.thinnas.R
import com.zh.thinnas.base.BaseActivity

class SafetyLevelActivity : BaseActivity() {


    private lateinit var iv_back: ImageView

    override fun initData() {

        iv_back = findViewById(R.id.iv_back)
        iv_back.setOnClickListener { finish() }
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_safety_level
    }
}

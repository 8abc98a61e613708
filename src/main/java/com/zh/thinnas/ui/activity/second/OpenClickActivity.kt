/*
 * An activity that only supplies open_click_activity as its layout; initData does nothing.
 */
package com.zh.thinnas.ui.activity.second

import com.zh.thinnas.R
import com.zh.thinnas.base.BaseActivity

class OpenClickActivity : BaseActivity() {
    override fun getLayoutId(): Int {
        return R.layout.open_click_activity;
    }

    override fun initData() {

    }
}

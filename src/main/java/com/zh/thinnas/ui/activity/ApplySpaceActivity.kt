/*
 * Shows a fixed description for an application to join shared storage; initData only sets tv_des
 * from a hard-coded string.
 */
package com.zh.thinnas.ui.activity

import android.widget.TextView
import com.zh.thinnas.R
import com.zh.thinnas.base.BaseActivity

class ApplySpaceActivity : BaseActivity() {

    fun start() {

    }

    override fun getLayoutId(): Int {
        return R.layout.activity_apply_space
    }

    override fun initData() {
        findViewById<TextView>(R.id.tv_des).text = "你正在申请由XXX分享的【XX的云盘】\n共享存储空间500G\n提交申请后，请等待管理员审批"
    }
}

/*
 * Invitation menu screen: after binding its views it sets the header title and wires two rows, the
 * first opening PullNewPeopleActivity and the second only showing a toast.
 */
package com.zh.thinnas.ui.activity

import android.annotation.SuppressLint
import android.content.Intent
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.zh.thinnas.R
import com.zh.thinnas.base.BaseActivity
import com.zh.thinnas.extension.showToast

class CoinHelperActivity : BaseActivity() {

    private lateinit var iv_back: ImageView
    private lateinit var tv_header_title: TextView
    private lateinit var rl_type1: RelativeLayout
    private lateinit var rl_type2: RelativeLayout

    override fun getLayoutId() = R.layout.activity_coin_money

    @SuppressLint("SetTextI18n")
    override fun initData() {
        iv_back = findViewById(R.id.iv_back)
        tv_header_title = findViewById(R.id.tv_header_title)
        rl_type1 = findViewById(R.id.rl_type1)
        rl_type2 = findViewById(R.id.rl_type2)


        iv_back.setOnClickListener { finish() }
        // The header text is set in code here, not taken from the layout.
        tv_header_title.text = "邀请好友"

        rl_type1.setOnClickListener {
            startActivity(Intent(this, PullNewPeopleActivity::class.java))
        }

        rl_type2.setOnClickListener {
            // Placeholder that reports the feature as in development.
            showToast("开发中...")
        }
    }
}

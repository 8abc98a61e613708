/*
 * Builds the earning-options screen: a back button that closes it, a header title, and two option
 * rows. The first row opens PullNewPeopleActivity, and the second only shows an "in development"
 * toast.
 */
package com.zh.thinnas.ui.activity

import android.content.Intent
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import com.zh.thinnas.R
import com.zh.thinnas.base.BaseActivity
import com.zh.thinnas.extension.showToast

class CoinMoneyActivity:BaseActivity() {

    fun start() {
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_coin_money
    }

    override fun initData() {
        findViewById<AppCompatImageView>(R.id.iv_back).setOnClickListener {
            finish()
        }

        val tvHeaderTitle = findViewById<TextView>(R.id.tv_header_title)
        tvHeaderTitle.text = "我要赚钱"

        // The intent is built with this activity as its context, so the new screen is pushed on
        // top of this one.
        findViewById<RelativeLayout>(R.id.rl_type1).setOnClickListener {
            startActivity(Intent(this,PullNewPeopleActivity::class.java))
        }
        findViewById<RelativeLayout>(R.id.rl_type2).setOnClickListener {
            showToast("开发中...")
        }

    }
}

/*
 * Lets the user type an introduction for a FileBean handed over by startActivity under the "DATA"
 * extra. initData wires the back button, reads that bean, and only when it exists wires the
 * confirm button to check the introduction field.
 */
package com.zh.thinnas.ui.activity

import android.content.Context
import android.content.Intent
import android.text.TextUtils
import com.zh.thinnas.R
import com.zh.thinnas.base.BaseActivity
import com.zh.thinnas.db.bean.FileBean
import com.zh.thinnas.extension.showToast
import com.zh.thinnas.mvp.contract.BaseContract
import kotlinx.android.synthetic.main.activity_video_introduction.*

class VideoIntroductionActivity : BaseActivity(), BaseContract.View {

    // Attaches this screen as the presenter's view when the object is constructed, before any
    // lifecycle callback runs.
    init {
        mPresenter.attachView(this)
    }

    private var mData: FileBean? = null

    override fun layoutId(): Int = R.layout.activity_video_introduction

    override fun initData() {

        iv_back.setOnClickListener { finish() }

        mData = intent?.getParcelableExtra("DATA")
        // With no bean the method returns here, so only the back button is wired and the confirm
        // button gets no listener.
        if (mData == null) {
            showToast("数据异常")
            return
        }

        iv_sure.setOnClickListener {
            // isEmpty only checks length, so text made only of spaces passes as non-empty.
            if (TextUtils.isEmpty(et_introduce.text.toString())) {
                showToast("简介不能为空")
            } else {
                showToast("开发中...")
            }
        }

    }

    override fun start() {

    }

    override fun onDestroy() {
        super.onDestroy()

    }

    companion object {

        fun startActivity(context: Context, fileBean: FileBean) {
            val i = Intent(context, VideoIntroductionActivity::class.java)
            i.putExtra("DATA", fileBean)
            context.startActivity(i)
        }

    }

}

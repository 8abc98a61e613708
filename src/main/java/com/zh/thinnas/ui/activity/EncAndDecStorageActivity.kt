/*
 * Shows the encryption and decryption screen, where cancel closes the activity and the image
 * unlocking option only shows an "in development" toast.
 */
package com.zh.thinnas.ui.activity

import android.widget.TextView
import com.zh.thinnas.R
import com.zh.thinnas.base.BaseActivity
import com.zh.thinnas.extension.showToast

class EncAndDecStorageActivity: BaseActivity() {

    fun start() {

    }

    override fun getLayoutId(): Int {
        return R.layout.activity_enc_and_dec
    }

    override fun initData() {
        findViewById<TextView>(R.id.cancel).setOnClickListener {
            finish()
        }


        findViewById<TextView>(R.id.image_unlocking).setOnClickListener {
            showToast("开发中...")
        }
    }
}

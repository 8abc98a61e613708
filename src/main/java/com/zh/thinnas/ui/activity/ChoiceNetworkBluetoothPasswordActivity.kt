/*
 * Asks the user for a Wi-Fi password and hands it back to the activity that started this screen
 * for a result. Confirming with non-empty text sets RESULT_OK with the text under the "RESULT"
 * extra and finishes. Back and cancel finish without calling setResult, so the caller receives the
 * default cancelled result.
 */
package com.zh.thinnas.ui.activity

import android.app.Activity
import android.content.Intent
import android.text.TextUtils
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import com.zh.thinnas.R
import com.zh.thinnas.base.BaseActivity
import com.zh.thinnas.bluetooth.EventObserver
import com.zh.thinnas.extension.showToast

class ChoiceNetworkBluetoothPasswordActivity : BaseActivity(), EventObserver {

    private lateinit var iv_back: ImageView
    private lateinit var tv_header_title: TextView
    private lateinit var tv_cancel: TextView
    private lateinit var tv_sure: TextView
    private lateinit var et_password: EditText

    override fun getLayoutId(): Int {
        return R.layout.activity_choice_network_bluetooth_password
    }

    override fun initData() {
        iv_back = findViewById(R.id.iv_back)
        tv_header_title = findViewById(R.id.tv_header_title)
        tv_cancel = findViewById(R.id.tv_cancel)
        tv_sure = findViewById(R.id.tv_sure)
        et_password = findViewById(R.id.et_password)
        iv_back.setOnClickListener { finish() }
        tv_header_title.text = "WiFi设置"
        tv_cancel.setOnClickListener { finish() }

        tv_sure.setOnClickListener {
            // TextUtils.isEmpty only rejects zero-length text, so a password made only of spaces
            // is accepted.
            if (TextUtils.isEmpty(et_password.text.toString())) {
                showToast("请输入密码")
            } else {
                // This intent only carries result data through setResult; its target class is not
                // used to start anything.
                val intent = Intent(
                    this@ChoiceNetworkBluetoothPasswordActivity,
                    ChoiceNetworkBluetoothActivity::class.java
                )
                // The caller must read the same "RESULT" key to get the password.
                intent.putExtra("RESULT", et_password.text.toString())
                setResult(Activity.RESULT_OK, intent)
                finish()
            }
        }
    }
}

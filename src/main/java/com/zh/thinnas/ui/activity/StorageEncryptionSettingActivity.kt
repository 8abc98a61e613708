/*
 * Shows the storage encryption settings layout; the only behaviour it wires up is the back icon,
 * which finishes the activity.
 */
package com.zh.thinnas.ui.activity

import android.widget.ImageView
import com.zh.thinnas.R
import com.zh.thinnas.base.BaseActivity

class StorageEncryptionSettingActivity : BaseActivity() {

    private lateinit var iv_back: ImageView

    override fun initData() {
        iv_back = findViewById(R.id.iv_back)

        iv_back.setOnClickListener {
            finish()
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_storage_encryption_setting
    }
}

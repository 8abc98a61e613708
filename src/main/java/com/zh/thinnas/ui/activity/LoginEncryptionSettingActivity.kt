/*
 * Settings menu for the login password. A back arrow closes it, and two rows open
 * LoginChangePasswordActivity or LoginSetNewPasswordActivity. Neither row finishes this screen, so
 * it stays in the back stack and back returns here.
 */
package com.zh.thinnas.ui.activity

import android.content.Intent
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.zh.thinnas.R
import com.zh.thinnas.base.BaseActivity

class LoginEncryptionSettingActivity : BaseActivity() {

    private lateinit var iv_back: ImageView
    private lateinit var tv_header_title: TextView
    private lateinit var cl_change_login_password: ConstraintLayout
    private lateinit var cl_set_login_password: ConstraintLayout

    override fun getLayoutId(): Int {
        return R.layout.activity_login_encryption_setting
    }

    override fun initData() {
        iv_back = findViewById(R.id.iv_back)
        tv_header_title = findViewById(R.id.tv_header_title)
        cl_change_login_password = findViewById(R.id.cl_change_login_password)
        cl_set_login_password = findViewById(R.id.cl_set_login_password)

        iv_back.setOnClickListener {
            finish()
        }
        tv_header_title.setText("登录密码设置")

        cl_change_login_password.setOnClickListener {
            startActivity(Intent(this,LoginChangePasswordActivity::class.java))
        }

        cl_set_login_password.setOnClickListener {
            startActivity(Intent(this,LoginSetNewPasswordActivity::class.java))
        }
    }
}

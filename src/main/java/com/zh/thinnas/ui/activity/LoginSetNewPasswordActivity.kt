/*
 * Lets the user set a new login password with an SMS code. The phone field is pre-filled from the
 * stored preference, the send button asks UserViewModel for a code, and the next button checks the
 * phone, code and password fields before requesting the change. Both view-model results are
 * observed with a dialog loading style, and only success shows a toast. After a successful
 * password change, the first element of the result's item list is passed to
 * URLUtils.changeWebDavUrl.
 */
package com.zh.thinnas.ui.activity

import android.text.TextUtils
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import com.zh.thinnas.R
import com.zh.thinnas.base.BaseActivity
import com.zh.thinnas.extension.showToast
import com.zh.thinnas.mvp.model.bean.LoadingStyle
import com.zh.thinnas.mvvm.vmObserver
import com.zh.thinnas.ui.viewmodel.UserViewModel
import com.zh.thinnas.utils.Preference
import com.zh.thinnas.utils.URLUtils

/**
 * 设置新密码
 *
 */
class LoginSetNewPasswordActivity : BaseActivity() {
    /**
     * Delegated to Preference under the key "phoneNum" with an empty default; reading it gives the
     * saved phone number used to pre-fill the field.
     */
    private var mPhone by Preference("phoneNum", "")
    /**
     * Lazy, so the provider is first used on first access; the view model is scoped to this
     * activity.
     */
    private val mUserViewModel by lazy {
        ViewModelProvider(this).get(
            UserViewModel::class.java
        )
    }

    private lateinit var iv_back: ImageView
    private lateinit var tv_header_title: TextView
    private lateinit var et_phone: EditText
    private lateinit var tv_send_vcode: TextView
    private lateinit var ll_next_btn: LinearLayout
    private lateinit var et_code: EditText
    private lateinit var et_password_number: EditText

    override fun getLayoutId(): Int = R.layout.activity_login_new_password

    override fun initData() {
        iv_back = findViewById(R.id.iv_back)
        tv_header_title = findViewById(R.id.tv_header_title)
        et_phone = findViewById(R.id.et_phone)
        ll_next_btn = findViewById(R.id.ll_next_btn)
        tv_send_vcode = findViewById(R.id.tv_send_vcode)
        et_code = findViewById(R.id.et_code)
        et_password_number = findViewById(R.id.et_password_number)
        iv_back.setOnClickListener {
            finish()
        }
        tv_header_title.setText("设置登录密码")

        // Only emptiness is checked here; the number is trimmed but its format is not validated
        // before doSendSms.
        tv_send_vcode.setOnClickListener {
            if (TextUtils.isEmpty(et_phone.text)) {
                showToast("请输入手机号")
            } else {
                mUserViewModel.doSendSms(et_phone.text.toString().trim())
            }
        }
        // The field is filled only when a number is stored; otherwise it stays empty for the user
        // to type.
        if (!TextUtils.isEmpty(mPhone)) {
            et_phone.setText("$mPhone")
        }
        ll_next_btn.setOnClickListener {

            // The checks run in order (phone, code, password), and only the first empty field gets
            // a toast; unlike the phone, the code and password are sent untrimmed.
            if (TextUtils.isEmpty(et_phone.text)) {
                showToast("请输入手机号")
            } else if (TextUtils.isEmpty(et_code.text)) {
                showToast("请输入验证码")
            } else if (TextUtils.isEmpty(et_password_number.text)) {
                showToast("请输入新密码")
            } else {
                // The request sends the trimmed text of et_phone, the same number the code is sent
                // to.
                mUserViewModel.doUserPasswordHasCode(
                    et_phone.text.toString().trim(),
                    et_code.text.toString(),
                    et_password_number.text.toString()
                )
            }
        }
        // Called at the end of initData, so the observers are registered once, when the screen's
        // data is set up.
        viewModelObserver()
    }

    private fun viewModelObserver() {
        mUserViewModel.mSms.vmObserver(this, LoadingStyle.DialogStyle, onSuccess = {
            showToast(resources.getString(R.string.sms_success))
        })
        mUserViewModel.mUserPasswordHasCode.vmObserver(
            this,
            LoadingStyle.DialogStyle,
            onSuccess = {
                showToast("修改密码成功")
                URLUtils.changeWebDavUrl(this@LoginSetNewPasswordActivity, it.item[0])
            })
    }
}

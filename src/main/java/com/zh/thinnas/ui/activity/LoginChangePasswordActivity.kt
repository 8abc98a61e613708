/*
 * Lets a user change their login password by checking the three password fields, sending the
 * stored phone number with the old and new passwords to UserViewModel, and reacting to the
 * mUpdatePassword LiveData it observes. initData binds the views and registers the click handlers,
 * then calls viewModelObserver last. A result code of 0 closes the screen, while -1 and -2 leave
 * it open with a message.
 */
package com.zh.thinnas.ui.activity

import android.text.TextUtils
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import com.zh.thinnas.R
import com.zh.thinnas.base.BaseActivity
import com.zh.thinnas.extension.showToast
import com.zh.thinnas.mvp.model.bean.LoadingStyle
import com.zh.thinnas.mvvm.VmState
import com.zh.thinnas.ui.viewmodel.UserViewModel
import com.zh.thinnas.utils.Preference

class LoginChangePasswordActivity : BaseActivity() {

    /**
     * Backed by the "phoneNum" preference with "" as default, so reading it yields the stored
     * number. Only a non-empty value prefills the phone field.
     */
    private var mPhone: String by Preference("phoneNum", "")
    /**
     * Created on first use through a ViewModelProvider scoped to this activity, so the click
     * handler and the observer share the same UserViewModel instance.
     */
    private val mUserViewModel: UserViewModel by lazy {
        ViewModelProvider(this).get(
            UserViewModel::class.java
        )
    }

    private lateinit var iv_back: ImageView
    private lateinit var tv_header_title: TextView
    private lateinit var et_phone: EditText
    private lateinit var ll_next_btn: LinearLayout
    private lateinit var et_original_password: EditText
    private lateinit var et_new_password: EditText
    private lateinit var et_new_password_again: EditText

    override fun getLayoutId(): Int {
        return R.layout.activity_login_change_password
    }

    override fun initData() {
        iv_back = findViewById(R.id.iv_back)
        tv_header_title = findViewById(R.id.tv_header_title)
        et_phone = findViewById(R.id.et_phone)
        ll_next_btn = findViewById(R.id.ll_next_btn)
        et_original_password = findViewById(R.id.et_original_password)
        et_new_password = findViewById(R.id.et_new_password)
        et_new_password_again = findViewById(R.id.et_new_password_again)


        iv_back.setOnClickListener {
            this@LoginChangePasswordActivity.finish()
        }

        tv_header_title.setText("修改登录密码")

        if (!TextUtils.isEmpty(mPhone)) {
            et_phone.setText("${mPhone}")
        }

        //下一步
        ll_next_btn.setOnClickListener {
            // Checks run in order and stop at the first failure, each with its own toast. For
            // example, an empty original password reports only that, even if the new fields are
            // also empty.
            if (TextUtils.isEmpty(et_original_password.text)) {
                showToast("请输入原始密码")
                return@setOnClickListener
            }

            if (TextUtils.isEmpty(et_new_password.text)) {
                showToast("请输入新密码")
                return@setOnClickListener
            }

            if (TextUtils.isEmpty(et_new_password_again.text)) {
                showToast("请再次输入新密码")
                return@setOnClickListener
            }

            // Both fields are compared by their exact text, so "abc" and "abc " count as different
            // and no request is sent.
            if (et_new_password.text.toString() != et_new_password_again.text.toString()) {
                showToast("新密码两次输入不一致")
                return@setOnClickListener
            }

            // The phone sent is the stored preference value, not whatever is currently typed into
            // et_phone.
            mUserViewModel.doUserUpdatePassword(mPhone, et_original_password.text.toString(), et_new_password.text.toString())
        }

        viewModelObserver()

    }

    private fun viewModelObserver() {
        // Observed with this activity as lifecycle owner, so updates arrive only while it is
        // active and the observer is removed when it is destroyed.
        mUserViewModel.mUpdatePassword.observe(this, object : Observer<VmState<*>> {
            var activity = this@LoginChangePasswordActivity
            override fun onChanged(state: VmState<*>) {
                val dialogStyle = LoadingStyle.DialogStyle

                // runCatching discards any exception thrown while handling a state, such as a
                // failed cast when the data is not a Number, so it never reaches the caller.
                runCatching {
                    when (state) {
                        is VmState.Loading -> activity.showLoading(loadingStyle = dialogStyle)
                        is VmState.Success -> {

                            // The result is read as an Int code. Codes other than 0, -1 and -2
                            // show no toast, but the loading dialog is still dismissed below.
                            when ((state.data as Number).toInt()) {
                                0 -> {
                                    activity.showToast("修改密码成功")
                                    activity.finish()
                                }
                                -1 -> {
                                    activity.showToast("原密码错误")
                                }
                                -2 -> {
                                    activity.showToast("修改密码错误")
                                }
                            }
                            activity.dismissLoading()
                        }
                        is VmState.Error -> {
                            // An error shows the message carried by the state and hides the
                            // loading dialog. The screen stays open so the user can try again.
                            activity.showToast(state.error.errorMsg)
                            activity.dismissLoading()
                        }
                        else -> {}
                    }
                }
            }
        })
    }

}

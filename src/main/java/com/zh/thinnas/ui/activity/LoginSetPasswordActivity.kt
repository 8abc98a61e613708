/*
 * Screen where a user sets a password for a phone number passed in by whoever launches it. The
 * number arrives as the "DATA" extra from startActivity. initData binds the views, wires the
 * listeners and starts observing. nextGo validates both password fields before asking
 * UserViewModel to submit. The outcome comes back through mUserPassword: it shows a loading
 * dialog, reports an error as a toast, or on success hands the first returned item to
 * URLUtils.changeWebDavUrl.
 */
package com.zh.thinnas.ui.activity

import android.content.Context
import android.content.Intent
import android.text.TextUtils
import android.view.KeyEvent
import android.view.inputmethod.EditorInfo
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import com.zh.thinnas.R
import com.zh.thinnas.base.BaseActivity
import com.zh.thinnas.extension.showToast
import com.zh.thinnas.mvp.model.bean.LoadingStyle
import com.zh.thinnas.mvvm.VmState
import com.zh.thinnas.ui.viewmodel.UserViewModel
import com.zh.thinnas.utils.ProtocalUtils
import com.zh.thinnas.utils.URLUtils
import java.lang.ref.WeakReference

class LoginSetPasswordActivity : BaseActivity() {
    private lateinit var iv_back: ImageView
    private lateinit var tv_header_title: TextView
    private lateinit var et_password_number: EditText
    private lateinit var next_btn: Button
    private lateinit var iv_protocol: ImageView
    private lateinit var et_password_again_number: EditText

    private lateinit var tv_protocol: TextView
    /**
     * Stays empty unless the intent carries a non-null "DATA" extra.
     */
    private var mPhone: String = ""


    /**
     * Lazy, so the provider is built on first use, once the activity exists; ViewModelProvider
     * returns the same instance across configuration changes.
     */
    private val mUserViewModel: UserViewModel by lazy {
        ViewModelProvider(this).get(UserViewModel::class.java)
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_login_set_password
    }

    companion object {
        /**
         * The phone is stored under "DATA", the same key initData reads back.
         */
        fun startActivity(context: Context, phone: String) {
            val intent = Intent(context, LoginSetPasswordActivity::class.java)
            intent.putExtra("DATA", phone)
            context.startActivity(intent)
        }
    }

    override fun initData() {
        iv_back = findViewById(R.id.iv_back)
        tv_header_title = findViewById(R.id.tv_header_title)
        et_password_number = findViewById(R.id.et_password_number)
        next_btn = findViewById(R.id.next_btn)

        iv_protocol = findViewById(R.id.iv_protocol)
        et_password_again_number = findViewById(R.id.et_password_again_number)
        tv_protocol = findViewById(R.id.tv_protocol)

        iv_back.setOnClickListener {
            startActivity(Intent(this, LoginChoiceActivity::class.java))
            finish()
        }
        tv_header_title.text = "设置密码"

        intent?.let { intent ->
            if (intent.hasExtra("DATA")) {
                val name = intent.getStringExtra("DATA")
                name?.let {
                    mPhone = it
                }
            }
        }
        // With no phone, this return skips every listener and the observer set up below, so the
        // next button, the agreement toggle and the done key do nothing.
        if (TextUtils.isEmpty(mPhone)) {
            showToast("数据出错")
            return
        }

        next_btn.setOnClickListener {
            nextGo()
        }

        // The agreement icon starts unselected, and each tap flips its selected state.
        iv_protocol.isSelected = false

        iv_protocol.setOnClickListener {
            iv_protocol.isSelected = !iv_protocol.isSelected
        }

        ProtocalUtils.protocalLogin(WeakReference(this), tv_protocol)

        et_password_again_number.setOnEditorActionListener(object : TextView.OnEditorActionListener {
            override fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    closeKeyBord(et_password_number, applicationContext)
                    nextGo()
                }

                // Returning false lets the system go on handling the editor action after nextGo
                // has run.
                return false
            }
        })

        viewModelObserver()
    }

    // Failures inside the handler are swallowed so the observer never crashes the activity
    private fun viewModelObserver(){
        // The observer is bound to this activity's lifecycle, so states are delivered only while
        // it is started.
        mUserViewModel.mUserPassword.observe(this, Observer { state ->
            runCatching {
                if (state is VmState.Loading) {
                    showLoading(loadingStyle = LoadingStyle.DialogStyle)
                } else if (state is VmState.Success) {
                    // Reading item[0] needs at least one entry; an empty list throws, and the
                    // surrounding runCatching catches it.
                    URLUtils.changeWebDavUrl(this@LoginSetPasswordActivity, state.data.item[0])
                    dismissLoading()
                } else if (state is VmState.Error) {
                    showToast(state.error.errorMsg)
                    dismissLoading()
                }
            }
        })
    }


    private fun nextGo() {
        // Checks run in order: empty password, empty confirmation, then mismatch. The first
        // failure shows its toast, and nothing is sent.
        if (TextUtils.isEmpty(et_password_number.text)) {
            showToast("请输入密码")
        } else if (TextUtils.isEmpty(et_password_again_number.text)) {
            showToast("请再确认密码")
        } else if (et_password_number.text.toString() != et_password_again_number.text.toString()) {
            showToast("新密码两次输入不一致")
        } else {
            mUserViewModel.doUserPassword(mPhone, et_password_number.text.toString().trim())
        }
    }

}

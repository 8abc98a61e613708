/*
 * Lets a user set a new password for the phone number passed in the launching intent, with an SMS
 * receiver that fills the verification code field. initData binds the views, reads the phone, then
 * wires the SMS receiver, the keyboard hiding and the submit button, and last registers the
 * LiveData observer. The submit button validates the two password fields and calls
 * UserViewModel.doUserPassword. viewModelObserver then turns the mUserPassword states into a
 * loading dialog, toasts and a WebDAV URL update.
 */
package com.zh.thinnas.ui.activity

import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.provider.Telephony
import android.text.TextUtils
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import com.zh.thinnas.R
import com.zh.thinnas.base.BaseActivity
import com.zh.thinnas.broadcast.SMSBroadcastReceiver
import com.zh.thinnas.extension.showToast
import com.zh.thinnas.mvp.model.bean.LoadingStyle
import com.zh.thinnas.mvvm.VmState
import com.zh.thinnas.ui.viewmodel.UserViewModel
import com.zh.thinnas.utils.URLUtils
import com.zh.thinnas.view.VerificationCodeInput

/**
 * @Description :修改密码界面
 */
class ChangePasswordActivity : BaseActivity() {

    private lateinit var iv_back:ImageView
    private lateinit var tv_header_title:TextView
    private lateinit var verificationCodeInput:VerificationCodeInput
    private lateinit var next_btn:Button
    private lateinit var et_password_number:EditText
    private lateinit var sure_password_number:EditText
    /**
     * Stays null when no phone was passed, because initData returns before creating it, so
     * onDestroy touches it only through safe calls.
     */
    private var mSMSBroadcastReceiver: SMSBroadcastReceiver? = null
    /**
     * Created on first access, which happens on a button click or in viewModelObserver, and scoped
     * to this activity by ViewModelProvider.
     */
    private val mUserViewModel by lazy{ViewModelProvider(this@ChangePasswordActivity).get(UserViewModel::class.java)}
    /**
     * Filled from the "DATA" extra that the companion startActivity writes; an empty string means
     * no phone was supplied.
     */
    private var mPhone = ""

    override fun getLayoutId(): Int {
        return R.layout.activity_change_password
    }

    override fun initData() {
        iv_back = findViewById(R.id.iv_back)
        tv_header_title = findViewById(R.id.tv_header_title)
        verificationCodeInput = findViewById(R.id.verificationCodeInput)
        next_btn = findViewById(R.id.next_btn)
        et_password_number = findViewById(R.id.et_password_number)
        sure_password_number = findViewById(R.id.sure_password_number)
        iv_back.setOnClickListener { finish() }
        tv_header_title.setText("修改密码")
        val intent = intent
        if(intent != null && intent.hasExtra("DATA")) {
            mPhone = intent.getStringExtra("DATA") ?: ""
        }
        // On an empty phone initData returns here, so only the back button works: no receiver, no
        // submit listener and no observer are set.
        if(TextUtils.isEmpty(mPhone)){
           showToast("手机号为空")
            return
        }
        //短信广播接收：收到短信后填入验证码
        mSMSBroadcastReceiver = SMSBroadcastReceiver()
        // Registered for incoming SMS broadcasts; onDestroy unregisters it.
        registerReceiver(mSMSBroadcastReceiver, IntentFilter(Telephony.Sms.Intents.SMS_RECEIVED_ACTION))
        // The whole received message text is put into the code input and marked with the success
        // background.
        mSMSBroadcastReceiver!!.setOnReceivedMessageListener { message ->
            showToast("短信内容：$message")
            verificationCodeInput.setText(message)
            verificationCodeInput.setSuccessBg()
        }

        //完成时操作逻辑
        verificationCodeInput.setOnCompleteListener {
            // currentFocus can be null when no view holds focus, so the keyboard is hidden only
            // when there is a focused window token to pass.
            if (this@ChangePasswordActivity.window.currentFocus != null) {
                val inputMethodManager =
                    this@ChangePasswordActivity.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager
                inputMethodManager?.hideSoftInputFromWindow(
                    this@ChangePasswordActivity.window.currentFocus!!.windowToken,
                    InputMethodManager.HIDE_NOT_ALWAYS
                )
            }
        }

        next_btn.setOnClickListener {
            // The checks run in order (new password empty, confirmation empty, mismatch), and each
            // one shows its toast and stops the click.
            if(TextUtils.isEmpty(et_password_number.getText())){
                showToast("请输入新密码")
                return@setOnClickListener
            }
            if(TextUtils.isEmpty(sure_password_number.getText())){
                showToast("请再确认密码")
                return@setOnClickListener
            }
            val pwd = et_password_number.getText().toString()
            val confirmPwd = sure_password_number.getText().toString()
            // The comparison uses untrimmed text, so "abc" and "abc " count as different even
            // though only the trimmed value is sent.
            if(pwd!=confirmPwd){
                showToast("新密码两次输入不一致")
                return@setOnClickListener
            }
            // Sends the trimmed new password with the stored phone; the result arrives through
            // mUserPassword.
            mUserViewModel.doUserPassword(phone= mPhone, passWord =et_password_number.getText().toString().trim())
        }
        viewModelObserver()
    }



    private fun viewModelObserver() {
        mUserViewModel.mUserPassword.observe(this@ChangePasswordActivity, Observer {
            // Any exception thrown inside the branches is caught and discarded rather than
            // crashing the activity.
            runCatching<Unit> {
                when(it){
                    is VmState.Loading -> showLoading(loadingStyle = LoadingStyle.DialogStyle)
                    is VmState.Success -> {
                        val data = it.data
                        showToast("修改密码成功")
                        // Only the first element of data.item is handed to
                        // URLUtils.changeWebDavUrl.
                        URLUtils.changeWebDavUrl(this@ChangePasswordActivity, data.item[0])
                        dismissLoading()
                    }
                    is VmState.Error ->{
                        showToast(it.error.errorMsg)
                        dismissLoading()
                    }
                }
            }
        })
    }
    override fun onDestroy() {
        super.onDestroy()
        // Does nothing when the receiver was never created because the phone was empty.
        mSMSBroadcastReceiver?.let { unregisterReceiver(it) }
        mSMSBroadcastReceiver?.setOnReceivedMessageListener(null)
    }
    companion object {
        /**
         * Puts the phone under the "DATA" key that initData reads back.
         */
        fun startActivity(context: Context, phone: String) {
            val intent = Intent(context, ChangePasswordActivity::class.java)
            intent.putExtra("DATA", phone)
            context.startActivity(intent)
        }
    }
}

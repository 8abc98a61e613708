/*
 * Runs a phone-and-password login screen. It finds its views, wires listeners for clearing the
 * phone field, toggling password visibility, ticking the agreement box and opening the register,
 * forget and help screens, then sends the phone number and trimmed password to a user view model.
 * The phone number is kept in step with an activity-scoped view model in both directions. An SMS
 * receiver registered in initView fills the code input when a message arrives and is unregistered
 * in onDestroy, so those two calls stay paired.
 */
package com.zh.thinnas.ui.fragment

import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.provider.Telephony
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.text.method.HideReturnsTransformationMethod
import android.text.method.PasswordTransformationMethod
import android.view.View
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.lifecycle.ViewModelProvider

import com.zh.thinnas.MyApplication
import com.zh.thinnas.R
import com.zh.thinnas.base.BaseLoginFragment
import com.zh.thinnas.broadcast.SMSBroadcastReceiver
import com.zh.thinnas.extension.showToast
import com.zh.thinnas.extension.vmObserver
import com.zh.thinnas.ui.activity.ForgetActivity
import com.zh.thinnas.ui.activity.RegisterActivity
import com.zh.thinnas.ui.activity.WebviewCommonActivity
import com.zh.thinnas.ui.viewmodel.LoginPhoneCommonViewModel
import com.zh.thinnas.ui.viewmodel.UserViewModel
import com.zh.thinnas.utils.Preference
import com.zh.thinnas.utils.ProtocalUtils
import com.zh.thinnas.utils.URLUtils
import com.zh.thinnas.view.VerificationCodeInput

import java.lang.ref.WeakReference

class LoginPasswordFragment : BaseLoginFragment() {

    private lateinit var verificationCodeInput: VerificationCodeInput
    private lateinit var next_btn: Button
    private lateinit var et_phone_number: EditText
    private lateinit var iv_ecllipse_phone: ImageView
    private lateinit var iv_ecllipse: ImageView
    private lateinit var et_password_number: EditText
    private lateinit var iv_protocol: ImageView
    private lateinit var tv_protocol: TextView
    private lateinit var ll_forget: LinearLayout
    private lateinit var ll_to_register: LinearLayout
    private lateinit var tv_howto_register: TextView

    /**
     * Null only if initView ran with no attached activity; every use goes through a safe call, so
     * a missing model just skips the syncing.
     */
    private var mLoginPhoneCommonViewModel: LoginPhoneCommonViewModel? = null

    /**
     * Read only in the code-complete listener, where it decides whether the next button turns
     * green.
     */
    private var sendMsg = false
    private var mSMSBroadcastReceiver: SMSBroadcastReceiver? = null

    /**
     * Backed by Preference under the key "agreement" with false as default; nextGo writes true to
     * it before logging in.
     */
    private var mAgreement by Preference("agreement", false)
    /**
     * Scoped to this fragment and created on first access, which is the observer setup at the end
     * of initView.
     */
    private val mUserViewModel: UserViewModel by lazy {
        ViewModelProvider(this).get(UserViewModel::class.java)
    }

    override fun getLayoutId(): Int = R.layout.fragment_login_password

    override fun initView(view: View) {
        verificationCodeInput = view.findViewById(R.id.verificationCodeInput)
        next_btn = view.findViewById(R.id.next_btn)
        et_phone_number = view.findViewById(R.id.et_phone_number)
        iv_ecllipse_phone = view.findViewById(R.id.iv_ecllipse_phone)
        iv_ecllipse = view.findViewById(R.id.iv_ecllipse)
        et_password_number = view.findViewById(R.id.et_password_number)
        iv_protocol = view.findViewById(R.id.iv_protocol)
        tv_protocol = view.findViewById(R.id.tv_protocol)
        ll_forget = view.findViewById(R.id.ll_forget)
        ll_to_register = view.findViewById(R.id.ll_to_register)
        tv_howto_register = view.findViewById(R.id.tv_howto_register)

        activity?.let {
            // Using the activity as owner means anything else asking the same activity's provider
            // gets this instance and its phone number.
            mLoginPhoneCommonViewModel =
                    ViewModelProvider(it).get(LoginPhoneCommonViewModel::class.java)
        }

        mSMSBroadcastReceiver = SMSBroadcastReceiver()
        // Registered on the activity, not the fragment, so onDestroy must unregister it through
        // the activity as well.
        activity?.registerReceiver(mSMSBroadcastReceiver, IntentFilter(Telephony.Sms.Intents.SMS_RECEIVED_ACTION))
        mSMSBroadcastReceiver?.setOnReceivedMessageListener {
            showToast("短信内容：$it")
            verificationCodeInput.setText(it)
            verificationCodeInput.setSuccessBg()
        }

        verificationCodeInput.setOnCompleteListener {
            //关闭软键盘
            activity?.run {
                // The window token comes from the focused view; with nothing focused there is no
                // keyboard to hide.
                if (this.currentFocus != null) {
                    val inputMethodManager =
                        getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager
                    inputMethodManager?.hideSoftInputFromWindow(
                        this.currentFocus?.windowToken,
                        InputMethodManager.HIDE_NOT_ALWAYS
                    )
                }
            }

            if (sendMsg) {
                next_btn.setBackgroundResource(R.drawable.shape_round_normal_green)
            }
        }

        next_btn.setOnClickListener {
            nextGo()
        }

        et_phone_number.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
            }

            override fun afterTextChanged(s: Editable) {
                // A null value stays null, so typing alone never initialises it. The inequality
                // check stops the value being set again to the same text, for example after the
                // observer below has just copied it into this field.
                mLoginPhoneCommonViewModel?.mPhoneNumber?.let {
                    if (it.value != null && it.value != et_phone_number.text.toString()) {
                        it.value = et_phone_number.text.toString()
                    }
                }

                if (TextUtils.isEmpty(et_phone_number.text.toString())) {
                    iv_ecllipse_phone.visibility = View.GONE
                } else {
                    iv_ecllipse_phone.visibility = View.VISIBLE
                }
            }
        })

        ll_to_register.setOnClickListener {
            activity?.run { startActivity(Intent(this, RegisterActivity::class.java)) }
        }
        ll_forget.setOnClickListener {
            activity?.run { startActivity(Intent(this, ForgetActivity::class.java)) }
        }

        et_phone_number.requestFocus()

        iv_ecllipse.isSelected = false
        iv_ecllipse.setOnClickListener {
            // The selected state doubles as the visibility flag: selected means the password shows
            // as plain text.
            iv_ecllipse.isSelected = !iv_ecllipse.isSelected
            if (iv_ecllipse.isSelected) {
                iv_ecllipse.setImageResource(R.mipmap.icon_login_open)
                //从不可见切换为可见
                et_password_number.transformationMethod = HideReturnsTransformationMethod.getInstance()
            } else {
                iv_ecllipse.setImageResource(R.mipmap.icon_login_close)
                //从可见切换为不可见
                et_password_number.transformationMethod = PasswordTransformationMethod.getInstance()
            }

            // Swapping the transformation method can move the cursor, so it goes back to the end;
            // a 6-character password ends with selection 6.
            et_password_number.setSelection(et_password_number.text.toString().length)
        }


        // Starts unticked every time the view is built, whatever mAgreement holds.
        iv_protocol.isSelected = false
        iv_protocol.setOnClickListener {
            iv_protocol.isSelected = !iv_protocol.isSelected
        }

        ProtocalUtils.protocalLogin(WeakReference(activity), tv_protocol)

        tv_howto_register.setOnClickListener {
            activity?.let {
                WebviewCommonActivity.startActivity(
                    it,
                    "如何注册",
                    "https://api.nasvendor.example/fileupload/help/registrationGuide.html"
                )
            }
        }

        iv_ecllipse_phone.setOnClickListener {
            et_phone_number.setText("")
            // Writes an empty string rather than null, so later typing passes the non-null check
            // in afterTextChanged and keeps the shared value in sync.
            mLoginPhoneCommonViewModel?.mPhoneNumber?.value = ""
        }

        et_password_number.setOnEditorActionListener { view, actionId, event ->
            //判断是否是“完成”键
            val isDone = actionId == EditorInfo.IME_ACTION_DONE
            if (isDone) {
                activity?.let {
                    //closeKeyboard
                    closeKeyBord(et_password_number, it.applicationContext)
                    //doSend
                    nextGo()
                }
            }
            // Returning false leaves the action unconsumed, so the keyboard's default handling
            // still runs after nextGo.
            false
        }

        viewModelObserver()
    }

    private fun viewModelObserver() {

        // Copies the shared number into the field only while mResume is false, then puts the
        // cursor at the end; an 11-digit number gets selection 11.
        mLoginPhoneCommonViewModel?.mPhoneNumber?.observe(this, {
            if (!mResume) {
                et_phone_number.run {
                    setText(it)
                    setSelection(it.length)
                }
            }
        })

        // The first element of the result's item list is passed to URLUtils.changeWebDavUrl
        // together with the activity.
        mUserViewModel.mLoginByPassword.vmObserver(this) {
            URLUtils.changeWebDavUrl(activity, it.item[0])
        }
    }

    /**
     * Checks run in the order phone, password, agreement; the first failure shows a toast and
     * returns. With both fields empty, only the phone message appears.
     */
    private fun nextGo() {
        if (et_phone_number.text.isNullOrEmpty()) {
            showToast("请先输入手机号")
            return
        }
        if (et_password_number.text.isNullOrEmpty()) {
            showToast("请先输入密码")
            return
        }

        if (!iv_protocol.isSelected) {
            showToast("请勾选协议")
            return
        }

        // runCatching absorbs any exception thrown while the application sets up its SDKs, so the
        // login request below is still sent.
        runCatching {
            mAgreement = true
            if (mAgreement){
                (activity?.application as? MyApplication)?.run {
                    initUMeng()
                    initMob()
                    initPush()
                }
            }
        }

        // Only the password is trimmed; the phone number is sent exactly as typed.
        mUserViewModel.doLoginByPassword(
            et_phone_number.text.toString(),
            et_password_number.text.toString().trim()
        )

    }

    override fun onDestroy() {
        // If the activity is already gone, unregistering is skipped, but the listener is still
        // cleared so the receiver no longer touches this fragment's views.
        mSMSBroadcastReceiver?.run {
            activity?.unregisterReceiver(this)
            this.setOnReceivedMessageListener(null)
        }
        super.onDestroy()
    }

}

/*
 * Logs a user in with a phone number and an SMS code. A valid number in et_phone_number unlocks a
 * slide-to-send SeekBar; dragging it to the end asks the fragment-scoped UserViewModel to send the
 * SMS and starts a 60-second countdown. The mSms result either confirms the send through sendMsg
 * or resets the bar. nextGo checks the inputs and calls doRegisterUser, whose result leads to a
 * set-password screen or a URL change. The phone number is mirrored in an activity-scoped
 * LoginPhoneCommonViewModel, and initView must finish wiring the views before viewModelObserver
 * subscribes to the view models.
 */
package com.zh.thinnas.ui.fragment

import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Color
import android.os.CountDownTimer
import android.provider.Telephony
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.SeekBar
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider

import com.zh.thinnas.MyApplication
import com.zh.thinnas.R
import com.zh.thinnas.base.BaseLoginFragment
import com.zh.thinnas.broadcast.SMSBroadcastReceiver
import com.zh.thinnas.extension.showToast
import com.zh.thinnas.mvvm.vmObserver
import com.zh.thinnas.ui.activity.ForgetActivity
import com.zh.thinnas.ui.activity.LoginSetPasswordActivity
import com.zh.thinnas.ui.activity.RegisterActivity
import com.zh.thinnas.ui.activity.WebviewCommonActivity
import com.zh.thinnas.ui.viewmodel.LoginPhoneCommonViewModel
import com.zh.thinnas.ui.viewmodel.UserViewModel
import com.zh.thinnas.utils.Preference
import com.zh.thinnas.utils.ProtocalUtils
import com.zh.thinnas.utils.TextUtil
import com.zh.thinnas.utils.URLUtils
import com.zh.thinnas.view.VerificationCodeInput

import java.lang.ref.WeakReference

class LoginVerificationFragment :
    BaseLoginFragment() {
    /**
     * Status label shown over the slide bar; it shows the prompt, the send message and the
     * countdown.
     */
    lateinit var tv: TextView

    lateinit var et_phone_number: EditText

    private lateinit var verificationCodeInput: VerificationCodeInput
    private lateinit var next_btn: Button
    private lateinit var iv_ecllipse_phone: ImageView
    private lateinit var et_password_number: EditText
    private lateinit var iv_protocol: ImageView
    private lateinit var tv_protocol: TextView

    private lateinit var ll_forget: LinearLayout
    private lateinit var ll_to_register: LinearLayout
    private lateinit var tv_howto_register: TextView
    lateinit var seekbar: SeekBar

    /**
     * Holds at most one running countdown, because startTime cancels the previous timer before it
     * makes a new one.
     */
    var timer: CountDownTimer? = null
    /**
     * Becomes true only when mSms reports success, and is cleared on an error or when the
     * countdown ends; it decides whether a completed code turns the next button green.
     */
    var sendMsg: Boolean = false

    /**
     * Obtained from the activity's ViewModelProvider, so the phone number is shared with other
     * fragments of the same activity.
     */
    private var mLoginPhoneCommonViewModel: LoginPhoneCommonViewModel? = null

    override fun initView(view: View) {
        verificationCodeInput = view.findViewById(R.id.verificationCodeInput)
        next_btn = view.findViewById(R.id.next_btn)
        et_phone_number = view.findViewById(R.id.et_phone_number)
        iv_ecllipse_phone = view.findViewById(R.id.iv_ecllipse_phone)
        et_password_number = view.findViewById(R.id.et_password_number)
        iv_protocol = view.findViewById(R.id.iv_protocol)
        tv_protocol = view.findViewById(R.id.tv_protocol)
        ll_forget = view.findViewById(R.id.ll_forget)
        ll_to_register = view.findViewById(R.id.ll_to_register)
        tv_howto_register = view.findViewById(R.id.tv_howto_register)

        seekbar = view.findViewById(R.id.seekbar)
        tv = view.findViewById(R.id.tv)

        activity?.let {
            mLoginPhoneCommonViewModel = ViewModelProvider(it).get(LoginPhoneCommonViewModel::class.java)
        }
        // When an SMS arrives, the 4 to 6 digit code found in it fills the code input.
        mSMSBroadcastReceiver = SMSBroadcastReceiver()
        // Registered on the activity rather than the fragment, which is why onDestroy unregisters
        // it through activity as well.
        activity?.registerReceiver(mSMSBroadcastReceiver, IntentFilter(Telephony.Sms.Intents.SMS_RECEIVED_ACTION))
        mSMSBroadcastReceiver!!.setOnReceivedMessageListener { message ->
            showToast("短信内容：$message")
            verificationCodeInput.setText(message)
            verificationCodeInput.setSuccessBg()
        }

        seekbar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                seekBar?.apply {
                    // This branch also runs when progress is set in code: the resets to 0 in this
                    // file land in the else branch and only hide the label.
                    if (this.progress == max) {
                        tv.visibility = View.VISIBLE
                        tv.setTextColor(Color.WHITE)
                        // The bar locks at max so the SMS cannot be requested again until the
                        // countdown finishes or the send fails.
                        seekBar.isClickable = false
                        seekBar.isEnabled = false
                        seekBar.isSelected = false
                        seekBar.isFocusable = false
                        tv.text = "验证码发送成功"
                        // The request goes out and the label already reads as sent before the
                        // server answers; the mSms onError handler undoes the bar state if the
                        // send fails.
                        mUserViewModel.doSendSms(et_phone_number.text.toString())
                        startTime()
                        verificationCodeInput.requestFocus()
                    } else {
                        tv.visibility = View.INVISIBLE
                    }
                }
            }

            override fun onStartTrackingTouch(seekBar: SeekBar?) {
            }

            override fun onStopTrackingTouch(seekBar: SeekBar?) {
                seekBar?.apply {
                    // A drag released short of the end snaps back to 0, so the send happens only
                    // on a full slide.
                    if (this.progress != max) {
                        seekBar.progress = 0
                        tv.visibility = View.VISIBLE
                        tv.setTextColor(Color.WHITE)
                    }
                }
            }

        })

        // When every code digit is entered, the soft keyboard is hidden if a view has focus. The
        // button turns green only after a confirmed send.
        verificationCodeInput.setOnCompleteListener {
            activity?.apply {
                if (currentFocus != null) {
                    (getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager)?.apply {
                        this.hideSoftInputFromWindow(
                            currentFocus!!.windowToken,
                            InputMethodManager.HIDE_NOT_ALWAYS
                        )
                    }
                }
            }
            if (sendMsg) {
                next_btn.setBackgroundResource(R.drawable.shape_round_normal_green)
            }
        }

        next_btn.setOnClickListener {
            nextGo()
        }
        // The bar starts disabled and stays so until afterTextChanged sees a valid phone number.
        seekbar.setClickable(false)
        seekbar.setEnabled(false)
        seekbar.setSelected(false)
        seekbar.setFocusable(false)
        et_phone_number.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable) {

                val isPhone = TextUtil.isPhone(et_phone_number.text.toString())
                mLoginPhoneCommonViewModel?.mPhoneNumber?.apply {
                    // The shared value is written only when it is already non-null and differs.
                    // This stops a loop with the mPhoneNumber observer, whose setText calls this
                    // watcher again with an equal value.
                    if (value != null && value != et_phone_number.text.toString()) {
                        value = et_phone_number.text.toString()
                    }
                }
                if (isPhone) {
                    activity?.apply {
                        seekbar.progressDrawable = ContextCompat.getDrawable(
                            this,
                            R.drawable.send_code_seek_isphone
                        )
                        // While a sent code is counting down, the bar sits at max and is left
                        // disabled even though the number is still valid.
                        if (seekbar.progress != seekbar.max) {
                            seekbar.isClickable = true
                            seekbar.isEnabled = true
                            seekbar.isSelected = true
                            seekbar.isFocusable = true
                        }
                        tv.setTextColor(Color.WHITE)
                        seekbar.setBackgroundResource(R.color.color_FF5252)
                    }

                } else {
                    // An invalid number disables the bar and clears its background, also during a
                    // countdown; onFinish later re-enables it only if the number has become valid
                    // again.
                    activity?.apply {
                        seekbar.progressDrawable = ContextCompat.getDrawable(
                            this,
                            R.drawable.send_code_seek
                        )
                        seekbar.isClickable = false
                        seekbar.isEnabled = false
                        seekbar.isSelected = false
                        seekbar.isFocusable = false
                        seekbar.setBackgroundResource(R.color.transparent)
                    }
                }
                // The clear icon appears only while the field has text.
                if (TextUtils.isEmpty(et_phone_number.text.toString())) {
                    iv_ecllipse_phone.visibility = View.GONE
                } else {
                    iv_ecllipse_phone.visibility = View.VISIBLE
                }
            }

            override fun beforeTextChanged(
                s: CharSequence,
                start: Int,
                count: Int,
                after: Int
            ) {
            }

            override fun onTextChanged(
                s: CharSequence,
                start: Int,
                before: Int,
                count: Int
            ) {

            }
        })
        et_phone_number.requestFocus()
        // The agreement box starts unchecked, and nextGo refuses to go on until it is toggled on.
        iv_protocol.isSelected = false
        iv_protocol.setOnClickListener {
            iv_protocol.isSelected = !iv_protocol.isSelected
        }
        ProtocalUtils.protocalLogin(WeakReference(activity), tv_protocol)

        tv_howto_register.setOnClickListener {
            activity?.apply {
                WebviewCommonActivity.startActivity(
                    this,
                    "如何注册",
                    "https://api.vendor.example/fileupload/help/registrationGuide.html"
                )
            }
        }

        ll_to_register.setOnClickListener {
            activity?.apply {
                startActivity(Intent(this, RegisterActivity::class.java))
            }
        }

        ll_forget.setOnClickListener {
            activity?.apply {
                startActivity(Intent(this, ForgetActivity::class.java))
            }
        }

        iv_ecllipse_phone.setOnClickListener {
            // The shared value is set to "" directly as well, because the text watcher leaves a
            // null value unchanged.
            et_phone_number.setText("")
            mLoginPhoneCommonViewModel?.apply {
                mPhoneNumber?.value = ""
            }
        }

        // Only action id 6 closes the keyboard and submits. Returning false leaves the event
        // unconsumed, so the editor's default handling still runs.
        et_password_number.setOnEditorActionListener { v, actionId, event ->
            when(actionId){
                6 ->{
                    activity?.apply {
                        closeKeyBord(et_password_number, applicationContext)
                        nextGo()
                    }
                }
                else ->{}
            }
            false
        }
        viewModelObserver()
    }


    private fun startTime() {
        timer?.cancel()

        // 60000 ms in total with a tick every 1000 ms. For example, millisUntilFinished of 45300
        // shows 45 seconds, because of integer division.
        timer = object : CountDownTimer(60000, 1000) {
            override fun onTick(millisUntilFinished: Long) {
                tv.text = "验证码发送成功${millisUntilFinished / 1000}秒"
            }

            // When the countdown ends, the bar resets to 0, is re-enabled if the number is a valid
            // phone number, and sendMsg is cleared, so the user must send again.
            override fun onFinish() {
                seekbar.progress = 0
                tv.visibility = View.VISIBLE
                tv.setTextColor(Color.WHITE)
                sendMsg = false
                tv.text = "向右拖动发送验证码"
                if (TextUtil.isPhone(et_phone_number.text.toString())) {
                    seekbar.isClickable = true
                    seekbar.isEnabled = true
                    seekbar.isSelected = true
                    seekbar.isFocusable = true
                }
            }
        }
        timer?.start()
    }

    /**
     * Unregisters the SMS receiver, detaches its listener and stops the timer so neither touches
     * views after the fragment is gone.
     */
    override fun onDestroy() {
        super.onDestroy()
        mSMSBroadcastReceiver?.let { activity?.unregisterReceiver(it) }
        mSMSBroadcastReceiver?.setOnReceivedMessageListener(null)
        timer?.cancel()
    }

    /**
     * The checks run in this order: phone not empty, code in et_password_number not empty,
     * agreement checked. The first one that fails shows a toast and returns. Only the code is
     * trimmed before doRegisterUser.
     */
    private fun nextGo() {
        if (et_phone_number.text.isNullOrEmpty()) {
            showToast("请先输入手机号")
            return
        }
        if (et_password_number.text.isNullOrEmpty()) {
            showToast("请先输入验证码")
            return
        }
        if (!iv_protocol.isSelected) {
            showToast("请勾选协议")
            return
        }

        // The agreement flag is set and the application's services are started before
        // registration. Any Throwable from that start-up is swallowed, so the register call still
        // runs.
        try {
            mAgreement = true
            if (mAgreement) {
                (activity?.application as? MyApplication)?.apply {
                    initUMeng()
                    initMob()
                    initPush()
                }
            }
        } catch (e: Throwable) {
        }
        mUserViewModel.doRegisterUser(et_phone_number.text.toString(), et_password_number.text.toString().trim(), null)
    }

    /**
     * Delegated to Preference under the key "agreement" with false as the default.
     */
    private var mAgreement by Preference("agreement", false)

    override fun getLayoutId(): Int {
        return R.layout.fragment_login
    }

    /**
     * Scoped to this fragment, unlike the activity-scoped phone view model. It is created lazily
     * on first use in the listeners or in viewModelObserver.
     */
    private val mUserViewModel by lazy {
        ViewModelProvider(this).get(UserViewModel::class.java)
    }

    private var mSMSBroadcastReceiver: SMSBroadcastReceiver? = null

    private fun viewModelObserver() {
        // Applies a shared phone number to the field only while mResume is false, and puts the
        // cursor at the end of the text.
        mLoginPhoneCommonViewModel?.mPhoneNumber?.observe(this, Observer {
            if (!mResume) {
                et_phone_number.setText(it)
                et_phone_number.setSelection(it.length)
            }
        })
        mUserViewModel.apply {
            // vmObserver shows the loading dialog, dismisses it and toasts error messages
            mSms.vmObserver(this@LoginVerificationFragment,
                onSuccess = {
                    sendMsg = true
                    showToast(resources.getString(R.string.sms_success))
                },
                onError = {
                    timer?.cancel()
                    seekbar.progress = 0
                    tv.visibility = View.VISIBLE
                    tv.setTextColor(Color.WHITE)
                    sendMsg = false
                    tv.text = "向右拖动发送验证码"
                    seekbar.isClickable = true
                    seekbar.isEnabled = true
                    seekbar.isSelected = true
                    seekbar.isFocusable = true
                }
            )

            // Only the first returned item is looked at. An empty password switches the URL and
            // opens the set-password screen with the typed number. Otherwise the WebDav URL is
            // changed from that item.
            mRegisterUser.vmObserver(this@LoginVerificationFragment,
                onSuccess = { user ->
                    if (TextUtils.isEmpty(user.item[0].passWord)) {
                        activity?.apply {
                            URLUtils.changeUrl(user.item[0])
                            LoginSetPasswordActivity.startActivity(this, et_phone_number.text.toString())
                        }
                    } else {
                        URLUtils.changeWebDavUrl(activity, user.item[0])
                    }
                }
            )

        }
    }

}

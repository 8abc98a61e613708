/*
 * Drives a registration screen: the user enters a phone number, drags a slider to full length to
 * request an SMS code, types the code and a password, ticks the agreement and submits, with the
 * requests going through UserViewModel. A valid phone number unlocks the slider, and reaching its
 * end sends the SMS and starts a 60-second countdown that keeps the slider locked. The flag
 * sendMsg, set only when the view model reports the SMS as sent, records whether a code went out
 * and is cleared when the countdown ends or sending fails. An SMS broadcast receiver is registered
 * in initData and released in onDestroy.
 */
package com.zh.thinnas.ui.activity

import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Color
import android.os.CountDownTimer
import android.provider.Telephony
import android.text.Editable
import android.text.InputType
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.SeekBar
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModelProvider

import com.zh.thinnas.R
import com.zh.thinnas.base.BaseActivity
import com.zh.thinnas.broadcast.SMSBroadcastReceiver
import com.zh.thinnas.extension.showToast
import com.zh.thinnas.mvvm.vmObserver
import com.zh.thinnas.ui.viewmodel.UserViewModel
import com.zh.thinnas.utils.LoggerUtils
import com.zh.thinnas.utils.ProtocalUtils
import com.zh.thinnas.utils.TextUtil
import com.zh.thinnas.view.VerificationCodeInput
import com.zh.thinnas.utils.URLUtils

import java.lang.ref.WeakReference

class RegisterActivity : BaseActivity() {
    /**
     * Created on first access, so the view model exists before viewModelObserver subscribes to it
     * at the end of initData.
     */
    private val mUserViewModel: UserViewModel by lazy { ViewModelProvider(this).get(UserViewModel::class.java)}

    lateinit var tv: TextView
    lateinit var seekbar: SeekBar
    /**
     * Kept so startTime can cancel a running countdown before starting a new one, and so onDestroy
     * and the SMS error path can stop it.
     */
    var timer: CountDownTimer? = null
    private lateinit var verificationCodeInput: VerificationCodeInput
    /**
     * Gates the green styling of next_btn when the code input completes.
     */
    var sendMsg = false

    private var mSMSBroadcastReceiver: SMSBroadcastReceiver? = null
    private lateinit var iv_back: ImageView
    private lateinit var tv_header_title: TextView
    private lateinit var next_btn: Button
    private lateinit var ll_to_login: LinearLayout
    private lateinit var et_phone_number: EditText
    private lateinit var iv_ecllipse_phone: ImageView
    private lateinit var iv_ecllipse: ImageView
    private lateinit var et_password_number: EditText
    private lateinit var iv_protocol: ImageView
    private lateinit var tv_protocol: TextView
    private lateinit var et_verfication_number: EditText
    private lateinit var ll_forget: LinearLayout

    override fun initData() {
        iv_back = findViewById(R.id.iv_back)
        tv_header_title = findViewById(R.id.tv_header_title)
        verificationCodeInput = findViewById(R.id.verificationCodeInput)
        next_btn = findViewById(R.id.next_btn)
        seekbar = findViewById(R.id.seekbar)
        ll_to_login = findViewById(R.id.ll_to_login)
        et_phone_number = findViewById(R.id.et_phone_number)
        iv_ecllipse_phone = findViewById(R.id.iv_ecllipse_phone)
        tv = findViewById(R.id.tv)
        iv_ecllipse = findViewById(R.id.iv_ecllipse)
        et_password_number = findViewById(R.id.et_password_number)
        iv_protocol = findViewById(R.id.iv_protocol)
        tv_protocol = findViewById(R.id.tv_protocol)
        et_verfication_number = findViewById(R.id.et_verfication_number)
        ll_forget = findViewById(R.id.ll_forget)

        /**
         * 短信API
         */
        mSMSBroadcastReceiver = SMSBroadcastReceiver()
        // Registered here and unregistered in onDestroy; every received message is handed to the
        // listener set below.
        registerReceiver(mSMSBroadcastReceiver, IntentFilter(Telephony.Sms.Intents.SMS_RECEIVED_ACTION))
        //设置监听
        mSMSBroadcastReceiver?.setOnReceivedMessageListener(object : SMSBroadcastReceiver.MessageListener {
            // Writes the whole message text into the code input and marks it as filled.
            override fun onReceived(message: String) {
                showToast(this@RegisterActivity, "短信内容：$message")
                verificationCodeInput.setText(message)
                verificationCodeInput.setSuccessBg()
            }
        })

        // Hides the keyboard once all code digits are entered; the button only turns green if an
        // SMS was confirmed sent.
        verificationCodeInput.setOnCompleteListener(object : VerificationCodeInput.Listener{
            override fun onComplete(content: String?) {
                val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                imm.hideSoftInputFromWindow(currentFocus!!.windowToken, InputMethodManager.HIDE_NOT_ALWAYS)

                if (sendMsg) {
                    next_btn.setBackgroundResource(R.drawable.shape_round_normal_green)
                }
            }
        })

        // The back icon and the to-login row both open LoginPhoneActivity and close this screen.
        iv_back.setOnClickListener {
            LoggerUtils.d("--MainActivity--Register--initData")
            startActivity(Intent(this@RegisterActivity, LoginPhoneActivity::class.java))
            finish()
        }
        ll_to_login.setOnClickListener {
            LoggerUtils.d("--MainActivity--Register--initData")
            startActivity(Intent(this@RegisterActivity, LoginPhoneActivity::class.java))
            finish()
        }

        // The slider starts locked until the phone watcher sees a valid number.
        seekbar.setClickable(false);
        seekbar.setEnabled(false);
        seekbar.setSelected(false);
        seekbar.setFocusable(false);

        et_phone_number.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

            // Re-evaluated on every edit, so deleting one digit from a valid number locks the
            // slider again and swaps back the grey drawable.
            override fun afterTextChanged(s: Editable?) {
                if (TextUtil.isPhone(et_phone_number.text.toString())) {
                    seekbar.progressDrawable = ContextCompat.getDrawable(this@RegisterActivity, R.drawable.send_code_seek_isphone)
                    seekbar.setClickable(true);
                    seekbar.setEnabled(true);
                    seekbar.setSelected(true);
                    seekbar.setFocusable(true);
                    tv.setTextColor(Color.WHITE)
                    seekbar.setBackgroundResource(R.color.color_FF5252)
                } else {
                    seekbar.progressDrawable = ContextCompat.getDrawable(this@RegisterActivity, R.drawable.send_code_seek)
                    seekbar.setClickable(false);
                    seekbar.setEnabled(false);
                    seekbar.setSelected(false);
                    seekbar.setFocusable(false);
                    seekbar.setBackgroundResource(R.color.transparent)
                }

                // The clear icon is shown only while the phone field has text.
                if (TextUtils.isEmpty(et_phone_number.text.toString())) {
                    iv_ecllipse_phone.visibility = View.GONE
                } else {
                    iv_ecllipse_phone.visibility = View.VISIBLE
                }
            }

        })

        seekbar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener{
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                if (seekBar != null) {
                    // Sending fires only when progress reaches max, not on partial drags.
                    if (seekBar.progress == seekBar.max) {
                        tv.visibility = View.VISIBLE
                        tv.setTextColor(Color.WHITE)
                        // Locks the slider so one drag sends a single request; it is unlocked
                        // again by the countdown finishing or by the SMS error handler.
                        seekBar.setClickable(false);
                        seekBar.setEnabled(false);
                        seekBar.setSelected(false);
                        seekBar.setFocusable(false);
                        tv.text = "验证码发送成功"
                        // The number is read again at send time, so it is the field's current
                        // text.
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
                if (seekBar != null) {
                    // Releasing short of max snaps the slider back to 0, forcing a full drag to
                    // send.
                    if (seekBar.progress != seekBar.max) {
                        seekBar.progress = 0
                        tv.visibility = View.VISIBLE
                        tv.setTextColor(Color.WHITE)
                    }
                }
            }
        })

        ll_forget.setOnClickListener {
            startActivity(Intent(this@RegisterActivity, ForgetActivity::class.java))
        }

        next_btn.setOnClickListener {
            nextGo()
        }


        et_phone_number.requestFocus()

        // Selected means the password is shown; the click toggles both the icon and the input
        // type.
        iv_ecllipse.isSelected = false
        iv_ecllipse.setOnClickListener {
            iv_ecllipse.isSelected = !iv_ecllipse.isSelected
            if (iv_ecllipse.isSelected) {
                iv_ecllipse.setImageResource(R.mipmap.icon_login_open)
                et_password_number.inputType = InputType.TYPE_CLASS_TEXT or
                        InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD
            } else {
                iv_ecllipse.setImageResource(R.mipmap.icon_login_close)
                et_password_number.inputType = InputType.TYPE_CLASS_TEXT or
                        InputType.TYPE_TEXT_VARIATION_PASSWORD
            }
            // Moves the cursor to the end, since changing inputType can move it.
            et_password_number.setSelection(et_password_number.text.toString().length)

        }

        // The protocol checkbox state is only its selected flag, which nextGo checks before
        // submitting.
        iv_protocol.isSelected = false
        iv_protocol.setOnClickListener {
            iv_protocol.isSelected = !iv_protocol.isSelected
        }

        // The protocol helper gets a weak reference to this activity rather than a strong one.
        val weak = WeakReference<Context>(this@RegisterActivity)
        ProtocalUtils.protocalRegister(weak, tv_protocol)

        // Clearing the text also triggers the watcher, which hides this icon and relocks the
        // slider.
        iv_ecllipse_phone.setOnClickListener {
            et_phone_number.setText("")
        }

        // The Done key on the password field submits the same way as next_btn.
        et_password_number.setOnEditorActionListener { _, actionId, _ ->
            if(actionId == EditorInfo.IME_ACTION_DONE){
                closeKeyBord(et_password_number, applicationContext)
                nextGo()
            }
            // Returning false leaves the action unconsumed, so the default IME handling still
            // runs.
            false
        }

        // Must run after the views are bound, because both callbacks touch seekbar, tv and timer.
        viewModelObserver()
    }

    private fun viewModelObserver() {
        // On success the flag allows the green button; on error the countdown is stopped and the
        // slider is reset and unlocked so the user can drag again at once.
        mUserViewModel.mSms.vmObserver(activity = this, dialogDismiss = true, tips = true,
            onSuccess = {
                sendMsg = true
                showToast(this@RegisterActivity, resources.getString(R.string.sms_success))
            }, onError = {
                timer?.cancel()
                seekbar.progress = 0
                tv.visibility = View.VISIBLE
                tv.setTextColor(Color.WHITE)
                sendMsg = false
                tv.text = "向右拖动发送验证码"
                seekbar.setClickable(true);
                seekbar.setEnabled(true);
                seekbar.setSelected(true);
                seekbar.setFocusable(true);
            })

        // On success the first element of item is passed to URLUtils.changeWebDavUrl; this screen
        // stays open.
        mUserViewModel.mRegisterUser.vmObserver(activity = this, dialogDismiss = true, tips = true, onSuccess = {
            URLUtils.changeWebDavUrl(this@RegisterActivity, it.item[0])
        })
    }

    /**
     * Counts down 60 seconds in one-second ticks while the slider stays locked, then restores the
     * initial slider state and clears sendMsg.
     */
    private fun startTime() {
        timer?.cancel()
        // 60000 ms total with 1000 ms interval gives about 60 ticks before onFinish.
        timer = object : CountDownTimer(60000, 1000) {
            override fun onFinish() {
                seekbar.progress = 0
                tv.visibility = View.VISIBLE
                tv.setTextColor(Color.WHITE)
                sendMsg = false
                tv.text = "向右拖动发送验证码"
                seekbar.setClickable(true);
                seekbar.setEnabled(true);
                seekbar.setSelected(true);
                seekbar.setFocusable(true);
            }

            // Integer division shows whole seconds left, e.g. 42500 ms gives 42.
            override fun onTick(millisUntilFinished: Long) {
                tv.text = "验证码发送成功" + (millisUntilFinished / 1000) + "秒"
            }
        }
        timer?.start()
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_register
    }

    /**
     * Cancelling stops pending ticks from updating views after the activity is gone.
     */
    override fun onDestroy() {
        super.onDestroy()
        timer?.cancel()
        //清除短信监听
        mSMSBroadcastReceiver?.let { unregisterReceiver(it) }
        // Dropping the listener releases the callback that references this activity.
        mSMSBroadcastReceiver?.setOnReceivedMessageListener(null)
    }

    /**
     * Checks run in order phone, code, password, agreement; the first failure shows its toast and
     * returns without a request.
     */
    private fun nextGo() {
        if (et_phone_number.text.isEmpty()) {
            showToast(this@RegisterActivity, "请先输入手机号")
            return
        }
        // The code is read from et_verfication_number, not from verificationCodeInput that the SMS
        // listener fills.
        if (et_verfication_number.text.isEmpty()) {
            showToast(this@RegisterActivity, "请先输入短信验证码")
            return
        }
        if (et_password_number.text.isEmpty()) {
            showToast(this@RegisterActivity, "请先输入密码")
            return
        }
        if (!iv_protocol.isSelected) {
            showToast(this@RegisterActivity, "请勾选协议")
            return
        }

        val phone = et_phone_number.text.toString()
        // Only the code is trimmed; phone and password are sent exactly as typed.
        val dynCode = et_verfication_number.text.toString().trim()
        val password = et_password_number.text.toString()
        // The result arrives through the mRegisterUser observer set in viewModelObserver.
        mUserViewModel.doRegisterUser(phone, dynCode, password)
    }

    /**
     * 点击返回键
     */
    override fun onBackPressed() {
        LoggerUtils.d("--MainActivity--Register--onBackPressed")
        // Like the back icon, the back key leads to LoginPhoneActivity and closes this screen.
        startActivity(Intent(this@RegisterActivity, LoginPhoneActivity::class.java))
        finish()
        super.onBackPressed()
    }
}

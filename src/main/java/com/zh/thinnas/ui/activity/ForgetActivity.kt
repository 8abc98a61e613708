/*
 * Drives the password-reset screen: a phone number that TextUtil.isPhone accepts unlocks a
 * slide-to-send SeekBar, and dragging it to its maximum asks UserViewModel to send an SMS code and
 * starts a 60-second countdown that later unlocks the slider again. An SMS broadcast receiver,
 * registered in initData and unregistered in onDestroy, pushes the text it hands over into the
 * code input. Tapping next or pressing Done on the code field runs nextGo, which asks the view
 * model to check the code. The two observer classes watch the view model's LiveData and reach back
 * into this activity's public fields (sendMsg, timer, seekbar, tv, et_phone_number) to update or
 * reset the screen.
 */
package com.zh.thinnas.ui.activity

import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.CountDownTimer
import android.provider.Telephony
import android.text.Editable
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
import com.zh.thinnas.mvp.model.bean.LoadingStyle
import com.zh.thinnas.ui.viewmodel.UserViewModel
import com.zh.thinnas.utils.ProtocalUtils
import com.zh.thinnas.utils.TextUtil
import com.zh.thinnas.view.VerificationCodeInput
import java.lang.ref.WeakReference

/**
 * description: 重置密码页
 */

class ForgetActivity : BaseActivity() {

    /**
     * Lazy, so ViewModelProvider runs on first use, after the activity is attached, rather than
     * while the object is being constructed.
     */
    private val mUserViewModel: UserViewModel by lazy { ViewModelProvider(this).get(UserViewModel::class.java) }
    private lateinit var iv_back: ImageView

    private lateinit var verificationCodeInput: VerificationCodeInput
    /**
     * Public, like et_phone_number and tv, because ForgetSmsObserver and ForgetCheckVcodeObserver
     * read or reset these views directly.
     */
    lateinit var seekbar: SeekBar
    lateinit var et_phone_number: EditText
    private lateinit var next_btn: Button
    private lateinit var iv_ecllipse_phone: ImageView
    lateinit var tv: TextView
    private lateinit var ll_to_login: LinearLayout

    /**
     * Set true by ForgetSmsObserver when sending succeeds, and false when the countdown finishes
     * or sending fails; the code-complete listener only turns next_btn green while it is true.
     */
    var sendMsg = false
    /**
     * Public so ForgetSmsObserver can cancel the countdown after a failed send; startTime replaces
     * it on each send.
     */
    var timer: CountDownTimer? = null

    private lateinit var tv_protocol: TextView
    private lateinit var et_password_number: EditText

    override fun getLayoutId(): Int = R.layout.activity_forget

    /**
     * Every view is looked up before any listener is attached, since the listeners below
     * dereference these lateinit fields.
     */
    override fun initData() {
        iv_back = findViewById(R.id.iv_back)
        verificationCodeInput = findViewById(R.id.verificationCodeInput)
        seekbar = findViewById(R.id.seekbar)
        et_phone_number = findViewById(R.id.et_phone_number)
        next_btn = findViewById(R.id.next_btn)
        iv_ecllipse_phone = findViewById(R.id.iv_ecllipse_phone)
        tv = findViewById(R.id.tv)
        ll_to_login = findViewById(R.id.ll_to_login)
        tv_protocol = findViewById(R.id.tv_protocol)
        et_password_number = findViewById(R.id.et_password_number)
        iv_back.setOnClickListener {
            finish();
        }
        //创建短信广播接收器并设置监听
        mSMSBroadcastReceiver = SMSBroadcastReceiver()
        // The field is assigned just before registering so that onDestroy finds it non-null and
        // unregisters it.
        registerReceiver(mSMSBroadcastReceiver, IntentFilter(Telephony.Sms.Intents.SMS_RECEIVED_ACTION))
        // The 4 to 6 digit code the receiver finds in the message goes into the code input.
        mSMSBroadcastReceiver!!.setOnReceivedMessageListener(object :
            SMSBroadcastReceiver.MessageListener {
            override fun onReceived(message: String) {
                showToast(this@ForgetActivity, "短信内容：$message")
                verificationCodeInput.setText(message)
                verificationCodeInput.setSuccessBg()
            }
        })
        //设置输入验证码完成时的监听
        verificationCodeInput.setOnCompleteListener(object :
            VerificationCodeInput.OnCompleteListener {
            // Hides the soft keyboard from whichever view holds focus; with nothing focused there
            // is no window token to pass, so that step is skipped.
            override fun onCompleted(content: String?) {
                //隐藏软键盘
                val view = this@ForgetActivity.currentFocus
                if (view != null) {
                    val imm =
                        getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager
                    imm?.hideSoftInputFromWindow(view.windowToken, InputMethodManager.HIDE_NOT_ALWAYS)
                }
                if (sendMsg) {
                    next_btn.setBackgroundResource(R.drawable.shape_round_normal_green)
                }
            }
        })

        // The slider starts locked and stays so until the phone watcher below sees a valid number.
        seekbar.setClickable(false)
        seekbar.setEnabled(false)
        seekbar.setSelected(false)
        seekbar.setFocusable(false)

        //如果手机号格式正确。seekbar可用，并设置背景色
        et_phone_number.addTextChangedListener(object : TextWatcher{
            // Re-checked after every edit, so deleting one digit from a valid number locks the
            // slider again and swaps back to the plain drawable.
            override fun afterTextChanged(s: Editable?) {
                if (TextUtil.isPhone(et_phone_number.text.toString())) {
                    seekbar.progressDrawable =
                        ContextCompat.getDrawable(this@ForgetActivity, R.drawable.send_code_seek_isphone)


                    seekbar.setClickable(true)
                    seekbar.setEnabled(true)
                    seekbar.setSelected(true)
                    seekbar.setFocusable(true)
                    tv.setTextColor(-1);
                    seekbar.setBackgroundResource(R.color.color_FF5252)
                } else {

                    seekbar.progressDrawable =
                        ContextCompat.getDrawable(this@ForgetActivity, R.drawable.send_code_seek)

                    seekbar.setClickable(false)
                    seekbar.setEnabled(false)
                    seekbar.setSelected(false)
                    seekbar.setFocusable(false)
                    seekbar.setBackgroundResource(R.color.transparent)
                }

                // The clear icon shows only while the field has text; tapping it empties the
                // field, which re-enters this watcher and hides the icon.
                if (TextUtils.isEmpty(et_phone_number.text.toString())){
                    iv_ecllipse_phone.visibility = View.GONE
                }else {
                    iv_ecllipse_phone.visibility = View.VISIBLE
                }
            }

            override fun beforeTextChanged(
                s: CharSequence?,
                start: Int,
                count: Int,
                after: Int
            ) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

        })

        //seekbar滑动中
        seekbar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            // Reaching max is the send trigger. For example, if max were 100, releasing at 100
            // sends the SMS, while any lower value during the drag keeps tv hidden.
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                if (seekBar != null) {
                    when (seekBar.progress) {
                        seekBar.max -> {
                            tv.visibility = View.VISIBLE
                            tv.setTextColor(-1)
                            // Locked at once so a single slide sends only one request; it is
                            // unlocked again by the countdown's onFinish or by ForgetSmsObserver
                            // on error.
                            seekBar.setClickable(false)
                            seekBar.setEnabled(false)
                            seekBar.setSelected(false)
                            seekBar.setFocusable(false)
                            tv.text = "验证码发送成功"
                            //发送验证码
                            mUserViewModel.doSendSms(et_phone_number.text.toString())
                            startTime()
                            verificationCodeInput.requestFocus()
                        }
                        else -> {
                            tv.visibility = View.INVISIBLE
                        }
                    }
                }
            }

            override fun onStartTrackingTouch(seekBar: SeekBar?) {}

            // Releasing short of max snaps back to 0, so only a full drag sends a code.
            override fun onStopTrackingTouch(seekBar: SeekBar?) {
                if (seekBar != null && seekBar.progress != seekBar.max) {
                    seekBar.progress = 0
                    // Set after the reset because assigning progress 0 calls onProgressChanged,
                    // whose else branch hides tv; this line shows it again.
                    tv.visibility = View.VISIBLE
                    tv.setTextColor(-1)
                }
            }
        })

        // 设置点击用户协议
        ProtocalUtils.protocalLogin(WeakReference<Context>(this), tv_protocol)


        next_btn.setOnClickListener {
            nextGo()
        }

        ll_to_login.setOnClickListener {
            startActivity(Intent(this, LoginPhoneActivity::class.java))
        }

        et_phone_number.requestFocus()
        //手机号清除按钮
        iv_ecllipse_phone.setOnClickListener {
            et_phone_number.setText("")
        }

        // Done on the code field closes the keyboard and submits; returning false leaves the IME's
        // own Done handling in place.
        et_password_number.setOnEditorActionListener { _, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                closeKeyBord(et_password_number, applicationContext)
                nextGo()
            }
            return@setOnEditorActionListener false
        }

        // Observers are attached last, after every view they touch has been bound.
        viewModelObserver()
    }

    /**
     * Both observers are tied to this activity's lifecycle, so LiveData stops delivering to them
     * once it is destroyed.
     */
    private fun viewModelObserver() {
        // 发送验证码观察者
        mUserViewModel.mSms.observe(this, ForgetSmsObserver(mUserViewModel.mSms, this, LoadingStyle.DialogStyle,true,true,this,this));
        // 校验验证码观察者
        mUserViewModel.mCheckVcode.observe(this, ForgetCheckVcodeObserver(mUserViewModel.mCheckVcode, this, LoadingStyle.DialogStyle,true,true,this));
    }

    //60秒倒计时
    private fun startTime() {
        // Cancels any running countdown first so two timers never write into tv at once.
        timer?.cancel()
        // 60000 ms in 1000 ms steps; tv shows remaining whole seconds, e.g. 42500 ms left gives
        // 42500 / 1000 = 42.
        timer = object : CountDownTimer(60000, 1000) {
            override fun onTick(millisUntilFinished: Long) {
                tv.text = "验证码发送成功${millisUntilFinished / 1000}秒"
            }

            // Same reset as ForgetSmsObserver's error branch: progress back to 0, hint restored,
            // slider unlocked for another send; tv is made visible after the progress reset for
            // the same reason as in onStopTrackingTouch.
            override fun onFinish() {
                seekbar.progress = 0
                tv.visibility = View.VISIBLE
                tv.setTextColor(-1)
                sendMsg = false
                tv.text = "向右拖动发送验证码"
                seekbar.setClickable(true)
                seekbar.setEnabled(true)
                seekbar.setSelected(true)
                seekbar.setFocusable(true)
            }
        }.start()
    }

    /**
     * Cancels the countdown so onTick and onFinish stop touching views, then unregisters the
     * receiver and clears its listener so the receiver no longer refers to this activity.
     */
    override fun onDestroy() {
        super.onDestroy()
        if (timer != null) {
            timer!!.cancel()
        }
        if (mSMSBroadcastReceiver != null) {
            unregisterReceiver(mSMSBroadcastReceiver!!)
            mSMSBroadcastReceiver!!.setOnReceivedMessageListener(null)
        }
    }

    /**
     * Assigned in initData; nullable so onDestroy can check it before unregistering.
     */
    private var mSMSBroadcastReceiver: SMSBroadcastReceiver? = null


    /**
     * Checks only that both fields are non-empty; the code is read from et_password_number and
     * trimmed, the phone number is passed untrimmed, and the outcome arrives through
     * ForgetCheckVcodeObserver.
     */
    private fun nextGo() {
        if (et_phone_number.text == null || et_phone_number.text?.length == 0){
            showToast(this,"请先输入手机号")
            return
        }
        if (et_password_number.text == null || et_password_number.text?.length == 0){
            showToast(this,"请先输入验证码")
            return
        }
        mUserViewModel.doCheckVcode(
            et_phone_number.text.toString(),
            et_password_number.text.toString().trim()
        )
    }


}

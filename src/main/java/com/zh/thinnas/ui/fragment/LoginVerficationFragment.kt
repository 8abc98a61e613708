/*
 * Drives a phone-number screen where the user drags a slider to request an SMS code, types the
 * code and submits it to register or log in. A text watcher on the phone field enables the slider
 * only while TextUtil.isPhone accepts the number. Dragging the slider to its end asks the
 * presenter to send the SMS, locks the slider and starts a 60-second timer that unlocks it again.
 * The presenter answers through setSendSms, which sets the shared sendMsg flag that decides
 * whether the next button turns green, and through setRegisterUser, which routes by whether the
 * returned user has a password. Every view is looked up again through requireView, so these
 * handlers assume the fragment still holds its view when they run.
 */
package com.zh.thinnas.ui.fragment

import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.os.CountDownTimer
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.SeekBar
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.zh.thinnas.R
import com.zh.thinnas.base.BaseFragment
import com.zh.thinnas.broadcast.SMSBroadcastReceiver
import com.zh.thinnas.constant.UrlConstant
import com.zh.thinnas.db.bean.UserBean
import com.zh.thinnas.extension.showToast
import com.zh.thinnas.mvp.contract.BaseContract
import com.zh.thinnas.ui.activity.LoginSetPasswordActivity
import com.zh.thinnas.ui.activity.WebviewCommonActivity
import com.zh.thinnas.utils.ProtocalUtils
import com.zh.thinnas.utils.TextUtil
import com.zh.thinnas.utils.URLUtils
import com.zh.thinnas.view.VerificationCodeInput
import com.zh.thinnas.view.VerificationSeekBar

/*
   验证码登录注册
 */
class LoginVerficationFragment : BaseFragment(), BaseContract.View {

    /**
     * Receiver whose listener, set in initView, copies a received message into the code input.
     */
    private var mSMSBroadcastReceiver: SMSBroadcastReceiver? = null
    /**
     * Becomes true only when the presenter confirms the SMS in setSendSms and false again when the
     * countdown ends; while false, completing the code input leaves the next button's background
     * unchanged.
     */
    private var sendMsg: Boolean = false

    /**
     * Attaching in the constructor means presenter callbacks such as setSendSms and
     * setRegisterUser already reach this fragment once initView has started requests.
     */
    init {
        mPresenter.attachView(this)
    }

    public override fun getLayoutId(): Int = R.layout.fragment_login

    public override fun initView() {
        this.mSMSBroadcastReceiver = SMSBroadcastReceiver()
        // The whole message text is placed in the code input and the input gets its success
        // background, with no parsing of the code out of the message.
        this.mSMSBroadcastReceiver?.setOnReceivedMessageListener(object : SMSBroadcastReceiver.MessageListener {
            override fun OnReceived(message: String) {
                showToast("短信内容：$message")
                requireView().findViewById<VerificationCodeInput>(R.id.verificationCodeInput).setText(message)
                requireView().findViewById<VerificationCodeInput>(R.id.verificationCodeInput).setSuccessBg()
            }
        })

        this.requireView().findViewById<VerificationSeekBar>(R.id.seekbar)
            .setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
                override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                    if (seekBar != null) {
                        // Only a drag all the way to max counts as a request (for example progress
                        // 100 of max 100); any lower value just hides the hint text while the
                        // thumb moves.
                        if (seekBar.progress == seekBar.max) {
                            requireView().findViewById<TextView>(R.id.tv).visibility = View.VISIBLE
                            requireView().findViewById<TextView>(R.id.tv).setTextColor(Color.WHITE)
                            // Disabling the slider here stops a second SMS request until the
                            // timer's onFinish or the phone watcher enables it again.
                            seekBar.isClickable = false
                            seekBar.isEnabled = false
                            seekBar.isSelected = false
                            seekBar.isFocusable = false
                            requireView().findViewById<TextView>(R.id.tv).text = "验证码发送成功"
                            // The phone text is sent as typed, without trimming, and the hint
                            // switches to "验证码发送成功" before the server has answered.
                            mPresenter.doSendSms(requireView().findViewById<EditText>(R.id.et_phone_number).text.toString())
                            startTime()
                            requireView().findViewById<VerificationCodeInput>(R.id.verificationCodeInput).requestFocus()
                        } else {
                            requireView().findViewById<TextView>(R.id.tv).visibility = View.INVISIBLE
                        }
                    }
                }

                override fun onStartTrackingTouch(seekBar: SeekBar?) {
                }

                // A release short of max snaps the thumb back to 0 and shows the hint again, so
                // the user must drag to the end in one motion.
                override fun onStopTrackingTouch(seekBar: SeekBar?) {
                    if (seekBar != null) {
                        if (seekBar.progress != seekBar.max) {
                            seekBar.progress = 0
                            requireView().findViewById<TextView>(R.id.tv).visibility = View.VISIBLE
                            requireView().findViewById<TextView>(R.id.tv).setTextColor(Color.WHITE)
                        }
                    }
                }

            })
        this.requireView().findViewById<VerificationCodeInput>(R.id.verificationCodeInput)
            .setOnCompleteListener(object : VerificationCodeInput.Listener {
                // Hides the soft keyboard from whichever view holds focus, then marks the next
                // button green only if the server has already confirmed the SMS.
                override fun onComplete(content: String) {
                    if (getActivity() != null) {
                        val view = getActivity()!!.getCurrentFocus()
                        if (view != null) {
                            val inputMethodManager = getActivity()!!.getSystemService(
                                Context.INPUT_METHOD_SERVICE
                            ) as? InputMethodManager
                            inputMethodManager?.hideSoftInputFromWindow(
                                view.windowToken,
                                InputMethodManager.HIDE_NOT_ALWAYS
                            )
                        }
                    }

                    if (sendMsg) {
                        requireView().findViewById<Button>(R.id.next_btn).setBackgroundResource(R.drawable.shape_round_normal_green)
                    }
                }
            })
        // The click does not depend on the button's color; nextGo runs its own checks.
        this.requireView().findViewById<Button>(R.id.next_btn).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                nextGo()
            }
        })

        // The slider starts locked and stays so until the phone watcher sees a valid number.
        this.requireView().findViewById<VerificationSeekBar>(R.id.seekbar).isClickable = false
        this.requireView().findViewById<VerificationSeekBar>(R.id.seekbar).isEnabled = false
        this.requireView().findViewById<VerificationSeekBar>(R.id.seekbar).isSelected = false
        this.requireView().findViewById<VerificationSeekBar>(R.id.seekbar).isFocusable = false

        this.requireView().findViewById<EditText>(R.id.et_phone_number).addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(editable: Editable) {
                // With a valid number the slider gets the "isphone" drawable and a red background.
                if (TextUtil.isPhone(requireView().findViewById<EditText>(R.id.et_phone_number).text.toString())) {
                    if (getActivity() != null && requireView().findViewById<VerificationSeekBar>(R.id.seekbar) != null) {
                        requireView().findViewById<VerificationSeekBar>(R.id.seekbar).progressDrawable =
                            ContextCompat.getDrawable(getActivity()!!, R.drawable.send_code_seek_isphone)
                        // It is unlocked only if it is not already at max, so editing a valid
                        // number during a countdown does not reopen a slider that has just sent a
                        // code.
                        if (requireView().findViewById<VerificationSeekBar>(R.id.seekbar).progress != requireView().findViewById<VerificationSeekBar>(R.id.seekbar).max) {
                            requireView().findViewById<VerificationSeekBar>(R.id.seekbar).isClickable = true
                            requireView().findViewById<VerificationSeekBar>(R.id.seekbar).isEnabled = true
                            requireView().findViewById<VerificationSeekBar>(R.id.seekbar).isSelected = true
                            requireView().findViewById<VerificationSeekBar>(R.id.seekbar).isFocusable = true
                        }
                        requireView().findViewById<TextView>(R.id.tv).setTextColor(Color.WHITE)
                        requireView().findViewById<VerificationSeekBar>(R.id.seekbar)
                            .setBackgroundResource(R.color.color_FF5252)
                    }
                } else {
                    // An invalid number locks the slider and clears its background, even during a
                    // countdown; onFinish checks the number again before unlocking.
                    if (getActivity() != null && requireView().findViewById<VerificationSeekBar>(R.id.seekbar) != null) {
                        requireView().findViewById<VerificationSeekBar>(R.id.seekbar).progressDrawable =
                            ContextCompat.getDrawable(getActivity()!!, R.drawable.send_code_seek)
                        requireView().findViewById<VerificationSeekBar>(R.id.seekbar).isClickable = false
                        requireView().findViewById<VerificationSeekBar>(R.id.seekbar).isEnabled = false
                        requireView().findViewById<VerificationSeekBar>(R.id.seekbar).isSelected = false
                        requireView().findViewById<VerificationSeekBar>(R.id.seekbar).isFocusable = false
                        requireView().findViewById<VerificationSeekBar>(R.id.seekbar)
                            .setBackgroundResource(R.color.transparent)
                    }
                }

                // The clear icon is visible only while the phone field has text.
                if (TextUtils.isEmpty(requireView().findViewById<EditText>(R.id.et_phone_number).text.toString())) {
                    requireView().findViewById<ImageView>(R.id.iv_ecllipse_phone).visibility = View.GONE
                } else {
                    requireView().findViewById<ImageView>(R.id.iv_ecllipse_phone).visibility = View.VISIBLE
                }
            }

            override fun beforeTextChanged(charSequence: CharSequence, i: Int, i1: Int, i2: Int) {
            }

            override fun onTextChanged(charSequence: CharSequence, i: Int, i1: Int, i2: Int) {
            }
        })

        requireView().findViewById<EditText>(R.id.et_phone_number).requestFocus()
        // 隐私协议
        requireView().findViewById<ImageView>(R.id.iv_protocol).isSelected = true
        // The checkbox starts selected, so nextGo passes the agreement check unless the user
        // unticks it.
        requireView().findViewById<ImageView>(R.id.iv_protocol).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                requireView().findViewById<ImageView>(R.id.iv_protocol)
                    .isSelected = !requireView().findViewById<ImageView>(R.id.iv_protocol).isSelected()
            }
        })
        ProtocalUtils.protocalLogin(getActivity(), requireView().findViewById(R.id.tv_protocol))
        this.requireView().findViewById<TextView>(R.id.tv_howto_register).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                if (getActivity() != null)
                    WebviewCommonActivity.startActivity(getActivity()!!,
                        "如何注册", UrlConstant.HOW_TO_REGISTER
                    )
            }
        })
        // Clearing the text fires the watcher above, which hides this icon and locks the slider.
        requireView().findViewById<ImageView>(R.id.iv_ecllipse_phone).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                requireView().findViewById<EditText>(R.id.et_phone_number).setText("")
            }
        })
        this.requireView().findViewById<EditText>(R.id.et_password_number)
            .setOnEditorActionListener(object : TextView.OnEditorActionListener {
                override fun onEditorAction(v: TextView?, actionId: Int, e: KeyEvent?): Boolean {
                    // The Done key closes the keyboard and submits through nextGo; returning false
                    // leaves the editor's default handling in place.
                    if (EditorInfo.IME_ACTION_DONE == actionId) {
                        if (getActivity() != null) {
                            closeKeyBord(
                                requireView().findViewById(R.id.et_password_number),
                                getActivity()!!.getApplicationContext()
                            )
                            nextGo()
                        }
                    }
                    return false
                }
            })
    }

    /**
     * Counts down 60000 ms in 1000 ms ticks; ticks do nothing and all work happens in onFinish.
     */
    private fun startTime() {
        val countDownTimer = object : CountDownTimer(60000, 1000) {
            override fun onTick(l: Long) {
            }

            override fun onFinish() {
                // The safe-call on view skips the reset if the fragment has lost its view within
                // the 60 s, since requireView would throw there.
                if (view?.findViewById<VerificationSeekBar>(R.id.seekbar) != null) {
                    requireView().findViewById<VerificationSeekBar>(R.id.seekbar).progress = 0
                    requireView().findViewById<TextView>(R.id.tv).visibility = View.VISIBLE
                    requireView().findViewById<TextView>(R.id.tv).setTextColor(Color.WHITE)
                    // Clearing sendMsg means a code entered after the countdown no longer turns
                    // the next button green until a new SMS is confirmed.
                    sendMsg = false
                    requireView().findViewById<TextView>(R.id.tv).text = "向右拖动发送验证码"
                    // The slider is unlocked only if the field still holds a valid number;
                    // otherwise it stays locked until the watcher sees one.
                    if (TextUtil.isPhone(requireView().findViewById<EditText>(R.id.et_phone_number).text.toString())) {
                        requireView().findViewById<VerificationSeekBar>(R.id.seekbar).isClickable = true
                        requireView().findViewById<VerificationSeekBar>(R.id.seekbar).isEnabled = true
                        requireView().findViewById<VerificationSeekBar>(R.id.seekbar).isSelected = true
                        requireView().findViewById<VerificationSeekBar>(R.id.seekbar).isFocusable = true
                    }
                }
            }
        }
        countDownTimer.start()
    }

    /**
     * Checks run in order, and the first failure shows its toast and stops: empty phone, then
     * empty code field, then unticked agreement.
     */
    private fun nextGo() {
        if (requireView().findViewById<EditText>(R.id.et_phone_number).text == null || requireView().findViewById<EditText>(
                R.id.et_phone_number
            ).text!!.length == 0
        ) {
            showToast("请先输入手机号")
            return
        }
        // The code is read from et_password_number, not from the VerificationCodeInput that the
        // SMS receiver fills.
        if (requireView().findViewById<EditText>(R.id.et_password_number).text == null || requireView().findViewById<EditText>(
                R.id.et_password_number
            ).text!!.length == 0
        ) {
            showToast("请先输入验证码")
            return
        }
        if (!requireView().findViewById<ImageView>(R.id.iv_protocol).isSelected) {
            showToast("请勾选协议")
            return
        }
        // The phone is passed untrimmed and the code trimmed; the third argument is always null
        // here.
        mPresenter.doRegisterUser(
            requireView().findViewById<EditText>(R.id.et_phone_number).text.toString(),
            requireView().findViewById<EditText>(R.id.et_password_number).text.toString().trim(), null
        )
    }

    /**
     * The data argument is ignored; only the successful callback itself matters.
     */
    override fun setSendSms(data: String?) {
        sendMsg = true
        showToast(resources.getString(R.string.sms_success))
    }

    override fun setRegisterUser(data: UserBean) {
        // TextUtils.isEmpty is true for a null or empty passWord, so either case sends the user to
        // set a password with the typed phone number; a user with a password goes through
        // changeWebDavUrl instead.
        if (TextUtils.isEmpty(data.passWord)) {
            // If the fragment has no activity, the no-password branch does nothing at all,
            // including the changeUrl call.
            getActivity()?.run {
                URLUtils.changeUrl(data)
                LoginSetPasswordActivity.startActivity(this, requireView().findViewById<EditText>(R.id.et_phone_number).text.toString())
            }
        } else URLUtils.changeWebDavUrl(this.getActivity() as Activity?, data)
    }

    public override fun lazyLoad() {
    }
}

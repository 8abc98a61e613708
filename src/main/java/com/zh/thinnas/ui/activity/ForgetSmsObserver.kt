/*
 * Handles the send-SMS result from UserViewModel. Loading shows a dialog; Success sets sendMsg so
 * a completed code turns next green, shows a toast and may close the dialog; Error toasts when
 * tips is set, cancels the countdown and returns the slider to its draggable start state, the same
 * reset the timer's onFinish performs. runCatching swallows any exception thrown while handling a
 * state.
 */
package com.zh.thinnas.ui.activity

import android.content.Context
import android.view.View
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import com.zh.thinnas.R
import com.zh.thinnas.base.BaseActivity
import com.zh.thinnas.extension.showToast
import com.zh.thinnas.mvp.model.bean.LoadingStyle
import com.zh.thinnas.mvvm.VmState

/**
 * description :发送短信 观察者
 */
class ForgetSmsObserver<T> (
    private val vmLiveData: MutableLiveData<*>,
    private val baseActivity: BaseActivity,
    private val loadingStyle: LoadingStyle,
    private val dialogDismiss: Boolean,
    private val tips: Boolean,
    private val forgetActivity: ForgetActivity,
    context: Context
) : Observer<VmState<out T>> {
    override fun onChanged(data: VmState<out T>) {
        kotlin.runCatching {
            when (data) {
                is VmState.Loading -> baseActivity.showLoading(loadingStyle = loadingStyle)
                is VmState.Success -> {
                    data.data
                    // ForgetActivity's code-complete listener checks this flag before turning
                    // next_btn green.
                    forgetActivity.sendMsg=true
                    showToast(forgetActivity, forgetActivity.resources.getString(R.string.sms_success))
                    if (dialogDismiss) {
                        baseActivity.dismissLoading()
                    }
                }
                is VmState.Error -> { //处理错误
                    if (tips) {
                        showToast(baseActivity, data.error.errorMsg)
                    }
                    data.error
                    // Stops the countdown started when the slider reached max, so its onFinish
                    // cannot later repeat this reset or overwrite the hint text.
                    forgetActivity.timer?.cancel()
                    forgetActivity.seekbar.progress = 0
                    // Shown after progress is set to 0, since that assignment calls
                    // onProgressChanged, which hides tv.
                    forgetActivity.tv.visibility = View.VISIBLE
                    forgetActivity.tv.setTextColor(-1)
                    forgetActivity.sendMsg = false
                    forgetActivity.tv.text = "向右拖动发送验证码"
                    forgetActivity.seekbar.setClickable(true)
                    forgetActivity.seekbar.setEnabled(true)
                    forgetActivity.seekbar.setSelected(true)
                    forgetActivity.seekbar.setFocusable(true)
                    // Dismissed on every error, unlike the success branch, which respects
                    // dialogDismiss.
                    baseActivity.dismissLoading()
                }
            }
        }

    }
}

/*
 * Reacts to the code-check result from UserViewModel: Loading shows a dialog, Success opens
 * ChangePasswordActivity with the phone number read from ForgetActivity's field, and Error toasts
 * the message when tips is set and closes the dialog. runCatching swallows any exception thrown
 * while handling a state instead of letting it crash the app.
 */
package com.zh.thinnas.ui.activity

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import com.zh.thinnas.base.BaseActivity
import com.zh.thinnas.extension.showToast
import com.zh.thinnas.mvp.model.bean.LoadingStyle
import com.zh.thinnas.mvvm.VmState

/**
 * description :校验验证码 观察者
 */
class ForgetCheckVcodeObserver <T> (
    private val vmLiveData: MutableLiveData<*>,
    private val baseActivity: BaseActivity,
    private val loadingStyle: LoadingStyle,
    private val dialogDismiss: Boolean,
    private val tips: Boolean,
    private val forgetActivity: ForgetActivity
) : Observer<VmState<out T>> {
    override fun onChanged(data: VmState<out T>) {
        kotlin.runCatching {
            when (data) {
                is VmState.Loading -> baseActivity.showLoading(loadingStyle = loadingStyle)
                is VmState.Success -> {
                    data.data
                    // The number is read from the field when the result arrives, so an edit made
                    // after tapping next is what gets passed on.
                    ChangePasswordActivity.startActivity(forgetActivity,forgetActivity.et_phone_number.text.toString());
                    // dialogDismiss governs only this branch; the error branch always dismisses.
                    if (dialogDismiss) {
                        baseActivity.dismissLoading()
                    }
                }
                is VmState.Error -> { //处理错误
                    if (tips) {
                        showToast(baseActivity, data.error.errorMsg)
                    }
                    data.error
                    baseActivity.dismissLoading()
                }
            }
        }

    }
}

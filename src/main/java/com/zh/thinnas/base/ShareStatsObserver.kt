/*
 * Drives the loading dialog for a share statistics request. Success only checks that the payload
 * casts to Boolean and then writes a debug log. Error shows a toast when tips is set and then
 * always closes the dialog.
 */
package com.zh.thinnas.base

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import com.zh.thinnas.extension.showToast
import com.zh.thinnas.mvp.model.bean.LoadingStyle
import com.zh.thinnas.mvvm.VmState
import com.zh.thinnas.utils.LoggerUtils

/**
 * This observer takes no owner fragment, because its success path touches only the log and the
 * loading dialog.
 */
class ShareStatsObserver<T>(
    private val liveData: MutableLiveData<*>,
    private val fragment: BaseFragment,
    private val loadingStyle: LoadingStyle,
    private val dialogDismiss: Boolean,
    private val tips: Boolean
) : Observer<VmState<T>> {
    override fun onChanged(value: VmState<T>) {
        kotlin.runCatching {
            when (value) {
                is VmState.Loading -> {
                    fragment.showLoading(loadingStyle = loadingStyle)
                }
                is VmState.Success -> {
                    // If the payload is not a Boolean, the cast throws inside runCatching, so no
                    // log is written and the dialog stays open.
                    var data = value.data as Boolean
                    LoggerUtils.d("圈子视频分享统计成功")
                    if (dialogDismiss) {
                        fragment.dismissLoading()
                    }
                }
                is VmState.Error -> {
                    if (tips) {
                        fragment.context?.showToast(value.error.errorMsg)
                    }
                    value.error
                    fragment.dismissLoading()
                }
            }
        }
    }
}

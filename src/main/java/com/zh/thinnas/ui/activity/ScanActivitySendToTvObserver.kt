/*
 * Reacts to a VmState whose success payload is a Boolean. Loading shows the loading UI, Success
 * shows a toast and finishes the scan screen, and Error toasts the message when tips is set.
 * Everything runs in runCatching, so a thrown exception ends the handling silently.
 */
package com.zh.thinnas.ui.activity

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer

import com.zh.thinnas.base.BaseActivity
import com.zh.thinnas.extension.showToast
import com.zh.thinnas.mvp.model.bean.LoadingStyle
import com.zh.thinnas.mvvm.VmState

import kotlin.runCatching

class ScanActivitySendToTvObserver<T>(
    private val liveData: MutableLiveData<*>,
    private val baseActivity: BaseActivity,
    private val loadingStyle: LoadingStyle,
    private val dialogDismiss: Boolean,
    private val tips: Boolean,
    private val scanActivity: ScanActivity
) : Observer<VmState<T>> {
    override fun onChanged(state: VmState<T>) {
        runCatching {
            if (state is VmState.Loading) {
                baseActivity.showLoading(loadingStyle = loadingStyle)
            } else if (state is VmState.Success) {
                val data = state.data as Boolean
                scanActivity.showToast("扫描成功")
                scanActivity.finish()

                // The loading UI is dismissed here only when dialogDismiss is true, whereas the
                // Error branch always dismisses it.
                if (dialogDismiss) baseActivity.dismissLoading()
            } else if (state is VmState.Error) {
                if (tips) {
                    baseActivity.showToast(state.error.errorMsg)
                }
                baseActivity.dismissLoading()
            }
        }
    }
}

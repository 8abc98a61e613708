/*
 * Turns each VmState emitted for a delete request into UI work. Loading shows the loading dialog
 * in the given style. Success hands the returned FileList on to coroutineHandData. Error can show
 * a toast. Dialog calls run on baseActivity, while list updates target previewActivity.
 */
package com.zh.thinnas.ui.activity

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import com.zh.thinnas.base.BaseActivity
import com.zh.thinnas.extension.coroutineHandData
import com.zh.thinnas.extension.showToast
import com.zh.thinnas.mvp.model.bean.FileList
import com.zh.thinnas.mvp.model.bean.LoadingStyle
import com.zh.thinnas.mvvm.VmState

/**
 * Observer for a delete request. On success the FileList goes to DeleteFileAction and then
 * PreviewDeleteCallback, both through coroutineHandData.
 */
class DeleteFileObserver<T>(
    private val liveData: MutableLiveData<*>,
    private val baseActivity: BaseActivity,
    private val loadingStyle: LoadingStyle,
    private val dialogDismiss: Boolean,
    private val tips: Boolean,
    private val previewActivity: PreviewNetworkActivity,

    ) : Observer<VmState<out T>> {

    override fun onChanged(state: VmState<out T>) {
        baseActivity.run {
            // Any exception thrown in a branch, including a failed cast of state.data, is caught
            // here and its Result is dropped, so onChanged does not throw back to LiveData.
            runCatching {
                when (state) {
                    //这里是显示 弹窗
                    is VmState.Loading -> showLoading(loadingStyle = loadingStyle)
                    is VmState.Success -> {
                        //成功的话关闭弹窗
                        previewActivity.coroutineHandData(
                            previewActivity,
                            DeleteFileAction(previewActivity, state.data as FileList),
                            PreviewDeleteCallback(previewActivity)
                        )
                        // On success the loading dialog closes only when dialogDismiss is true;
                        // otherwise it is left showing after this call.
                        if (dialogDismiss) {
                            dismissLoading()
                        }
                    }
                    is VmState.Error -> {
                        if (tips) {
                            showToast(state.error.errorMsg)
                        }
                        // Whether or not a toast was shown, the Error branch closes the loading
                        // dialog regardless of dialogDismiss.
                        dismissLoading()
                    }
                }
            }

        }
    }
}

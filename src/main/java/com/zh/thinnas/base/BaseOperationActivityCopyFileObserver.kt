/*
 * Reacts to the view-model state of a copy request that returns a CopyFileList. Loading shows the
 * chosen style, Success hands the result and two action objects to the operation activity's
 * coroutineHandData, and Error toasts the message when tips is set.
 */
package com.zh.thinnas.base

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import com.zh.thinnas.extension.coroutineHandData
import com.zh.thinnas.extension.showToast
import com.zh.thinnas.mvp.model.bean.CopyFileList
import com.zh.thinnas.mvp.model.bean.LoadingStyle
import com.zh.thinnas.mvvm.VmState

/**
 * 复制文件/文件夹
 */
class BaseOperationActivityCopyFileObserver<T : CopyFileList>(
    private val liveData: MutableLiveData<VmState<out T>>,
    private val activity: BaseActivity,
    private val loadingStyle: LoadingStyle,
    private val dialogDismiss: Boolean,
    private val tips: Boolean,
    private val operationActivity: BaseOperationActivity
) :
    Observer<VmState<out T>> {
    override fun onChanged(state: VmState<out T>) {
        // runCatching with empty onSuccess and onFailure blocks drops any exception raised by
        // these calls, without writing a log line.
        kotlin.runCatching {
            when (state) {
                is VmState.Loading -> activity.showLoading(loadingStyle = loadingStyle)
                is VmState.Success -> {
                    val fileList = state.data
                    // The first block puts the copies at the head of the list; the second refreshes
                    // the attribute bar and toasts.
                    operationActivity.coroutineHandData(operationActivity, BaseOperationActivityCopyRefreshAction(operationActivity, fileList), BaseOperationActivityCopySuccessAction(operationActivity))
                    // Only dialogDismiss decides whether Success hides the loading; when it is
                    // false, the caller is responsible for the dismissal.
                    if (dialogDismiss) {
                        activity.dismissLoading()
                    }
                }
                is VmState.Error -> {
                    if (tips) {
                        activity.showToast(state.error.errorMsg)
                    }
                    // Error hides the loading whatever dialogDismiss says.
                    activity.dismissLoading()
                }
            }
        }.onSuccess {

        }.onFailure {

        }
    }
}

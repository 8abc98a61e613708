/*
 * Reacts to the view-model state of a delete-folder request that returns a DeleteCategory. Loading
 * shows the chosen style, Success hands the result and two action objects to the operation
 * activity's coroutineHandData, and Error toasts the message when tips is set and hides the
 * loading.
 */
package com.zh.thinnas.base

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import com.zh.thinnas.extension.coroutineHandData
import com.zh.thinnas.extension.showToast
import com.zh.thinnas.mvp.model.bean.DeleteCategory
import com.zh.thinnas.mvp.model.bean.LoadingStyle
import com.zh.thinnas.mvvm.VmState

/**
 * @desc 删除文件夹
 */
class BaseOperationActivityDeleteCategoryObserver<T : DeleteCategory>(
    private val liveData: MutableLiveData<VmState<out T>>,
    private val activity: BaseActivity,
    private val loadingStyle: LoadingStyle,
    private val dialogDismiss: Boolean,
    private val tips: Boolean,
    private val operationActivity: BaseOperationActivity,
) : Observer<VmState<out T>> {
    override fun onChanged(state: VmState<out T>) {
        // runCatching with empty onSuccess and onFailure handlers discards any exception from
        // these calls without logging it.
        kotlin.runCatching {
            when (state) {
                is VmState.Loading -> activity.showLoading(loadingStyle = loadingStyle)
                is VmState.Success -> {
                    // state.data is typed as T, which is bounded by DeleteCategory, so no cast is
                    // needed here, unlike in the FileListEntity observers.
                    val fileList = state.data
                    // The first block removes the deleted folders from all lists; the second
                    // refreshes the attribute bar and toasts.
                    operationActivity.coroutineHandData(operationActivity, BaseOperationActivityDeleteCategoryRefreshAction(operationActivity, fileList), BaseOperationActivityDeleteCategorySuccessAction(operationActivity))
                    // The loading is hidden on Success only when dialogDismiss is set; otherwise,
                    // the caller must hide it.
                    if (dialogDismiss) {
                        activity.dismissLoading()
                    }
                }
                is VmState.Error -> {
                    if (tips) {
                        activity.showToast(state.error.errorMsg)
                    }
                    activity.dismissLoading()
                }
            }
        }.onSuccess {

        }.onFailure {

        }
    }
}

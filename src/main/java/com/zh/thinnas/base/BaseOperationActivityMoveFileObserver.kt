/*
 * Observes the move-file request state and drives the activity's loading dialog, list refresh and
 * error toast from it. Loading shows the dialog in loadingStyle. Success casts the payload to
 * MoveFileList and hands coroutineHandData two blocks built on the activity and that list. An
 * error toasts its message when tips is set and always closes the dialog.
 */
package com.zh.thinnas.base

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import com.zh.thinnas.extension.coroutineHandData
import com.zh.thinnas.extension.showToast
import com.zh.thinnas.mvp.model.bean.LoadingStyle
import com.zh.thinnas.mvp.model.bean.MoveFileList
import com.zh.thinnas.mvvm.VmState
import com.zh.thinnas.utils.AdapterRefresh

//移动文件 结果
class BaseOperationActivityMoveFileObserver<T>(
    private val liveData: MutableLiveData<*>,
    private val activity: BaseActivity,
    private val loadingStyle: LoadingStyle,
    private val dialogDismiss: Boolean,
    private val tips: Boolean,
    private val operationActivity: BaseOperationActivity
) : Observer<VmState<T>> {

    override fun onChanged(state: VmState<T>) {
        try {
            when (state) {
                is VmState.Loading -> {
                    activity.showLoading(loadingStyle = loadingStyle)
                }
                is VmState.Success<*> -> {
                    // A payload of any other type throws here and the empty catch below drops it,
                    // so neither the refresh nor the dismiss runs.
                    val moveFileList = state.data as MoveFileList
                    // While the random-list fragment is shown, no refresh runs and only the
                    // optional dismiss follows.
                    if (!operationActivity.mIsRandomFragment) {
                        // The list edits run off the main thread; operateAttribute and the toast
                        // run after them.
                        operationActivity.coroutineHandData(operationActivity, MoveFileRemoveRefresh(operationActivity, moveFileList), MoveSuccessRefresh(operationActivity))
                    }
                    // With dialogDismiss false the dialog stays open for the caller to close.
                    if (dialogDismiss) activity.dismissLoading()
                }
                is VmState.Error -> {
                    if (tips) {
                        showToast(
                            activity,
                            state.error.errorMsg
                        )
                    }
                    activity.dismissLoading()
                }
            }
        } catch (e: Throwable) {

        }
    }
}

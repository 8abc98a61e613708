/*
 * Observes the request that loads the user's tag list. A UserMark success goes to
 * coroutineHandData with two actions built on the same UserMark: SetUserMarkRefresh as the first
 * block and AddUserMarkRefresh as the second. Loading shows the dialog in loadingStyle, and an
 * error toasts when tips is set and closes it.
 */
package com.zh.thinnas.base

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import com.zh.thinnas.extension.coroutineHandData
import com.zh.thinnas.extension.showToast
import com.zh.thinnas.mvp.model.bean.LoadingStyle
import com.zh.thinnas.mvp.model.bean.UserMark
import com.zh.thinnas.mvvm.VmState

//标签 列表
class BaseOperationActivityUserMarkObserver<T>(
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
                    // The cast fails for any other payload, and the empty catch below drops the
                    // exception, so neither action runs.
                    val markFile = state.data as UserMark
                    operationActivity.coroutineHandData(operationActivity, SetUserMarkRefresh(operationActivity, markFile), AddUserMarkRefresh(operationActivity, markFile))
                    // This dismiss runs as soon as coroutineHandData returns.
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

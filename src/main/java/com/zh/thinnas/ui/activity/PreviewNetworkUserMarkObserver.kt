/*
 * Watches the VmState of a clear-user-mark request and updates the preview's UI. Loading shows the
 * loader, and Success passes the UserMark to coroutineHandData with ClearUserMarkAction as the
 * action and NotifyDeleteAdapterAction as the empty action. Error toasts only when tips is true,
 * then dismisses the loader. Both actions act on the preview activity.
 */
package com.zh.thinnas.ui.activity

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import com.zh.thinnas.base.BaseActivity
import com.zh.thinnas.extension.coroutineHandData
import com.zh.thinnas.extension.showToast
import com.zh.thinnas.mvp.model.bean.LoadingStyle
import com.zh.thinnas.mvp.model.bean.UserMark
import com.zh.thinnas.mvvm.VmState

/**
 * @param liveData MutableLiveData<*>
 * @param activity BaseActivity
 * @param loadingStyle LoadingStyle
 * @param dialogDismiss Boolean
 * @param tips Boolean
 * @param previewActivity PreviewNetworkActivity
 */
internal class PreviewNetworkUserMarkObserver<T> (
    private val liveData: MutableLiveData<*>,
    private val activity: BaseActivity,
    private val loadingStyle: LoadingStyle,
    private val dialogDismiss: Boolean,
    private val tips: Boolean,
    private val previewActivity: PreviewNetworkActivity
): Observer<VmState<out T>> {

    override fun onChanged(value: VmState<out T>) {
        // runCatching stops exceptions here from reaching LiveData; a failed UserMark cast skips
        // both actions and the success-side dismissLoading.
        runCatching {
            when (value) {
                is VmState.Loading -> {
                    activity.showLoading(loadingStyle = loadingStyle)

                }
                is VmState.Success -> {
                    // Only ClearUserMarkAction receives the UserMark; NotifyDeleteAdapterAction
                    // gets just the activity, and coroutineHandData chooses which one runs.
                    coroutineHandData(previewActivity, previewActivity,
                        action = ClearUserMarkAction(previewActivity,value.data as UserMark),
                        emptyAction = NotifyDeleteAdapterAction(previewActivity))
                    // dialogDismiss false leaves the loader showing after a successful clear.
                    if (dialogDismiss) {
                        activity.dismissLoading()
                    }


                }
                is VmState.Error -> {
                    if (tips) {
                        activity.showToast(value.error.errorMsg)

                    }
                    // The error path hides the loader unconditionally.
                    activity.dismissLoading()
                }
            }

        }
    }

}

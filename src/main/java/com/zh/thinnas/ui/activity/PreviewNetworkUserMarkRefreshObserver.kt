/*
 * Watches the VmState of a user-mark refresh and applies the resulting UserMark to the preview
 * activity. Loading shows the loader with the configured style. Success gives coroutineHandData
 * SetUserMarkAction as the action and AddUserMarkAction as the empty action. Both actions are
 * built with the same UserMark, and coroutineHandData decides which one runs. Error toasts when
 * tips is true and always dismisses the loader.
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
internal class PreviewNetworkUserMarkRefreshObserver<T> (
    private val liveData: MutableLiveData<*>,
    private val activity: BaseActivity,
    private val loadingStyle: LoadingStyle,
    private val dialogDismiss: Boolean,
    private val tips: Boolean,
    private val previewActivity: PreviewNetworkActivity,
): Observer<VmState<out T>> {

    override fun onChanged(value: VmState<out T>) {
        // runCatching means a failed cast or a throwing action is caught and discarded; the loader
        // is then left as it was.
        runCatching {
            when (value) {
                is VmState.Loading -> {

                    activity.showLoading(loadingStyle = loadingStyle)

                }
                is VmState.Success -> {
                    // value.data is cast to UserMark twice, once per action; both casts happen
                    // before coroutineHandData is called, so a wrong type fails before either
                    // action exists.
                    coroutineHandData(
                        previewActivity, previewActivity,
                        action = SetUserMarkAction(
                            previewActivity,
                            value.data as UserMark
                        ),
                        emptyAction = AddUserMarkAction(
                            previewActivity,
                            value.data as UserMark
                        )
                    )

                    // After success the loader is dismissed only when dialogDismiss is true.
                    if (dialogDismiss) {
                        activity.dismissLoading()
                    }


                }
                is VmState.Error -> {
                    if (tips) {
                        activity.showToast(value.error.errorMsg)

                    }
                    // Error always dismisses the loader, whether or not the toast was shown.
                    activity.dismissLoading()


                }
            }

        }
    }

}

/*
 * Reacts to state changes of a set-mark request for the video detail screen: Loading shows the
 * loading dialog in the given style, Success hands the returned UserMark and the file at
 * owner.mPosition to coroutineHandData, and Error optionally toasts the message before hiding the
 * dialog.
 */
package com.zh.thinnas.ui.activity.second

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import com.zh.thinnas.base.BaseActivity
import com.zh.thinnas.extension.coroutineHandData
import com.zh.thinnas.extension.showToast
import com.zh.thinnas.mvp.model.bean.LoadingStyle
import com.zh.thinnas.mvp.model.bean.UserMark
import com.zh.thinnas.mvvm.VmState

class AVVideoDetailActivityUserMarkObserver<T>(
    private val liveData: MutableLiveData<out Any?>,
    private val activity: BaseActivity,
    private val style: LoadingStyle,
    private val dialogDismiss: Boolean,
    private val tips: Boolean,
    private val owner: AVVideoDetailActivity
) : Observer<VmState<out T?>> {
    override fun onChanged(state: VmState<out T?>) {
        // runCatching swallows any exception from the branches, so a non-UserMark data value or an
        // mPosition outside mDatas ends the call quietly.
        runCatching {
            when (state) {
                is VmState.Loading -> {
                    activity.showLoading(loadingStyle = style)
                }

                is VmState.Success -> {
                    val userMark = state.data as UserMark?
                    if (userMark != null) owner.mDatas?.run {
                        // This is skipped when mDatas or userMark is null, but the dialog may still be
                        // dismissed below.
                        val currentFile = get(owner.mPosition)
                        // SetUserMarkTask and AddUserMarkLabel are passed as references to their
                        // invoke methods, and the label step gets the same mark.
                        owner.coroutineHandData(
                            owner,
                            SetUserMarkTask(
                                currentFile,
                                userMark
                            )::invoke,
                            AddUserMarkLabel(owner, userMark)::invoke
                        )
                    }
                    // On success the dialog is hidden only when dialogDismiss is true.
                    if (dialogDismiss) {
                        activity.dismissLoading()
                    }
                }

                is VmState.Error -> {
                    // 一些统一的错误处理
                    if (tips) {
                        activity.showToast(state.error.errorMsg)
                    }
                    state.error
                    activity.dismissLoading()
                }
            }
        }
    }
}

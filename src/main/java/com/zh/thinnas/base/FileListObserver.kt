/*
 * Reacts to VmState updates whose success payload is a FileList. Loading shows the dialog in
 * loadingStyle. Success passes the owner twice to coroutineHandData, along with a
 * DeleteRefreshAction built from the owner and the list and a DeleteSuccessAction built from the
 * owner. Error shows a toast when tips is true and then closes the dialog.
 */
package com.zh.thinnas.base

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import com.zh.thinnas.extension.coroutineHandData
import com.zh.thinnas.extension.showToast
import com.zh.thinnas.mvp.model.bean.FileList
import com.zh.thinnas.mvp.model.bean.LoadingStyle
import com.zh.thinnas.mvvm.VmState

class FileListObserver<T>(
    private val liveData: MutableLiveData<*>,
    private val fragment: BaseFragment,
    private val loadingStyle: LoadingStyle,
    private val dialogDismiss: Boolean,
    private val tips: Boolean,
    private val owner: BaseOperationFragment
) : Observer<VmState<T>> {
    override fun onChanged(value: VmState<T>) {
        kotlin.runCatching {
            when (value) {
                is VmState.Loading -> {
                    fragment.showLoading(loadingStyle = loadingStyle)
                }
                is VmState.Success -> {
                    // The cast throws for any other payload type, and runCatching then ends the
                    // handler quietly.
                    val data = value.data as FileList
                    coroutineHandData(owner, owner, DeleteRefreshAction(owner, data), DeleteSuccessAction(owner))
                    // This dismissal runs as soon as coroutineHandData returns.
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

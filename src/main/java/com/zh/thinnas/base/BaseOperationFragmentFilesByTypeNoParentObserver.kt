/*
 * Handles the VmState stream of a file-list request: Success reads a FileListEntity, gives its
 * meta to setPage and its items to handlerData on the operation fragment, while Loading and Error
 * show and close the loading view. runCatching around the whole handler swallows any exception, so
 * a data object of another type ends the call before the page or list changes.
 */
package com.zh.thinnas.base

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import com.zh.thinnas.mvp.model.bean.FileListEntity
import com.zh.thinnas.extension.showToast
import com.zh.thinnas.mvp.model.bean.LoadingStyle
import com.zh.thinnas.mvvm.VmState

class BaseOperationFragmentFilesByTypeNoParentObserver<T>(private val liveData: MutableLiveData<*>, private val fragment: BaseFragment, private val loadingStyle: LoadingStyle, private val dialogDismiss: Boolean, private val tips: Boolean, private val baseOperationFragment: BaseOperationFragment) : Observer<VmState<T>> {
    override fun onChanged(it: VmState<T>) {
        kotlin.runCatching {
            when (it) {
                is VmState.Loading -> fragment.showLoading(loadingStyle = loadingStyle)
                is VmState.Success -> {
                    val resultState = it.data as FileListEntity
                    baseOperationFragment.setPage(
                        resultState.meta,
                    )
                    baseOperationFragment.handlerData(
                        resultState.item,
                    )
                    // When dialogDismiss is false the loading view stays up after a success.
                    if (dialogDismiss) {
                        fragment.dismissLoading()
                    }
                }
                is VmState.Error -> {
                    if (tips) {
                        fragment.context?.showToast(it.error.errorMsg)
                    }
                    fragment.dismissLoading()
                }
            }
        }
    }
}

/*
 * Reacts to the VmState of a file move: Loading shows the loading view, Success casts the data to
 * MoveFileList and, unless the operation fragment has mIsRandomFragment set, runs a refresh action
 * and a success action through coroutineHandData, and Error closes the loading view after an
 * optional toast.
 */
package com.zh.thinnas.base

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import com.zh.thinnas.extension.coroutineHandData
import com.zh.thinnas.extension.showToast
import com.zh.thinnas.mvp.model.bean.LoadingStyle
import com.zh.thinnas.mvp.model.bean.MoveFileList
import com.zh.thinnas.mvvm.VmState

class BaseOperationFragmentMoveFileObserver<T>(private val liveData: MutableLiveData<*>, private val fragment: BaseFragment, private val loadingStyle: LoadingStyle, private val dialogDismiss: Boolean, private val tips: Boolean, private val baseOperationFragment: BaseOperationFragment) : Observer<VmState<T>> {
    override fun onChanged(it: VmState<T>) {
        kotlin.runCatching {
            when (it) {
                is VmState.Loading -> fragment.showLoading(loadingStyle = loadingStyle)
                is VmState.Success -> {
                    val resultState = it.data as MoveFileList
                    // On a fragment with mIsRandomFragment set the move result is not applied at
                    // all, though the loading view is still closed when dialogDismiss is set.
                    if (!baseOperationFragment.mIsRandomFragment) {
                        // The moved files join this folder's list and the other screens are told.
                        coroutineHandData(baseOperationFragment, baseOperationFragment, MoveRefreshAction(baseOperationFragment, resultState), MoveSuccessAction(baseOperationFragment))
                    }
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

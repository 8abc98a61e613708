/*
 * Maps the VmState of a set-mark request onto the fragment: Loading shows the loading view in the
 * given style, Success casts the data to UserMark and passes that one result object to both the
 * set action and the label action through coroutineHandData, and Error closes the loading view,
 * toasting the message first when tips is on.
 */
package com.zh.thinnas.base

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import com.zh.thinnas.extension.coroutineHandData
import com.zh.thinnas.extension.showToast
import com.zh.thinnas.mvp.model.bean.LoadingStyle
import com.zh.thinnas.mvp.model.bean.UserMark
import com.zh.thinnas.mvvm.VmState

class BaseOperationFragmentUserMarkObserver<T>(private val liveData: MutableLiveData<*>, private val fragment: BaseFragment, private val loadingStyle: LoadingStyle, private val dialogDismiss: Boolean, private val tips: Boolean, private val baseOperationFragment: BaseOperationFragment) : Observer<VmState<T>> {
    override fun onChanged(it: VmState<T>) {
        // runCatching drops any exception here, so a failed cast leaves the loading view open and
        // no action runs.
        kotlin.runCatching {
            when (it) {
                is VmState.Loading -> fragment.showLoading(loadingStyle = loadingStyle)
                is VmState.Success -> {
                    val resultState = it.data as UserMark
                    // The marks are written into the lists, then the new labels join the label
                    // sheet.
                    coroutineHandData(baseOperationFragment, baseOperationFragment, SetUserMarkAction(baseOperationFragment, resultState), AddUserMarkLabelAction(baseOperationFragment, resultState))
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

/*
 * Processes the VmState of a random file list request: Loading shows the loading view, Success
 * sets paging from the nested data.meta and feeds the nested items to coroutineHandData with an
 * add action and a status action, and Error closes the loading view after an optional toast.
 * Everything runs inside runCatching, so an exception ends the handler quietly.
 */
package com.zh.thinnas.base

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import com.zh.thinnas.extension.coroutineHandData
import com.zh.thinnas.extension.showToast
import com.zh.thinnas.mvp.model.bean.FileRandomList
import com.zh.thinnas.mvp.model.bean.LoadingStyle
import com.zh.thinnas.mvvm.VmState

class BaseOperationFragmentRandomListObserver<T>(private val liveData: MutableLiveData<*>, private val fragment: BaseFragment, private val loadingStyle: LoadingStyle, private val dialogDismiss: Boolean, private val tips: Boolean, private val baseOperationFragment: BaseOperationFragment) : Observer<VmState<T>> {
    override fun onChanged(it: VmState<T>) {
        kotlin.runCatching {

            when (it) {
                is VmState.Loading -> fragment.showLoading(loadingStyle = loadingStyle)
                is VmState.Success -> {
                    val resultState = it.data as FileRandomList
                    // Paging is set before the null check, so it is updated even for a response
                    // whose item is null.
                    baseOperationFragment.setPage(
                        resultState.data.meta,
                    )
                    val item = resultState.data.item
                    // A null item skips coroutineHandData entirely, so neither the random groups nor the
                    // empty-state views are touched.
                    if (item != null) {
                        coroutineHandData(baseOperationFragment, baseOperationFragment, AddRandomItemsAction(item, baseOperationFragment), ShowRandomStatusAction(baseOperationFragment))
                    }
                    // With dialogDismiss false the loading view outlives a successful response.
                    if (dialogDismiss) fragment.dismissLoading()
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

/*
 * Reports the result of a RAID reset request. A Success whose payload is true toasts "RAID重组中"
 * (the array is being rebuilt), and false shows nothing. Loading and Error show the loader and an
 * optional error toast. A payload that is not a Boolean throws in the cast, and runCatching
 * absorbs that.
 */
package com.zh.thinnas.ui.fragment

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import com.zh.thinnas.base.BaseFragment
import com.zh.thinnas.extension.showToast
import com.zh.thinnas.mvp.model.bean.LoadingStyle
import com.zh.thinnas.mvvm.VmState

public class HomeFragmentRaidResetObserver<T>(
    private val liveData: MutableLiveData<*>,
    private val fragment: BaseFragment,
    private val loadingStyle: LoadingStyle,
    private val dialogDismiss: Boolean,
    private val tips: Boolean,
    private val homeFragment: HomeFragment
) : Observer<VmState<T>> {
    override fun onChanged(state: VmState<T>) {
        runCatching {
            when (state) {
                is VmState.Loading -> fragment.showLoading(loadingStyle = loadingStyle)
                is VmState.Success -> {
                     if (state.data as Boolean){
                         homeFragment.showToast("RAID重组中")
                     }
                    // The loader goes away here only if dialogDismiss is set, whereas the Error
                    // branch hides it unconditionally.
                    if (dialogDismiss){
                        fragment.dismissLoading()
                    }
                }
                is VmState.Error -> {
                    if (tips){
                        fragment.context?.showToast(state.error.errorMsg)
                    }
                    state.error
                    fragment.dismissLoading()
                }
            }
        }
    }
}

/*
 * Handles free-space apply request states for HomeFragment. Loading shows the loading indicator.
 * Success casts the data to ApplyFreeSpace, wraps it in HomeFragmentSpaceStatus and passes it to
 * coroutineHandDataMain on HomeFragment. Error shows the message as a toast if tips is set, then
 * hides the indicator.
 */
package com.zh.thinnas.ui.fragment

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import com.zh.thinnas.base.BaseFragment
import com.zh.thinnas.extension.coroutineHandDataMain
import com.zh.thinnas.extension.showToast
import com.zh.thinnas.mvp.model.bean.ApplyFreeSpace
import com.zh.thinnas.mvp.model.bean.LoadingStyle
import com.zh.thinnas.mvvm.VmState

/**
 * Observer for free-space apply results that hands the data to HomeFragmentSpaceStatus.
 */
class FreeSpaceApplyObserver<T>(val liveData: MutableLiveData<*>,
                                private val fragment: BaseFragment,
                                private val loadingStyle: LoadingStyle,
                                private val dialogDismiss: Boolean,
                                private val tips: Boolean,
                                val homeFragment: HomeFragment) : Observer<VmState<T>> {

    override fun onChanged(it: VmState<T>) {
        // If the data has the wrong type, the cast throws and runCatching drops the exception, so
        // dismissLoading is skipped in that case.
        runCatching {
            when (it) {
                is VmState.Loading -> fragment.showLoading(loadingStyle = loadingStyle)
                is VmState.Success -> {
                    val applyFreeSpace = it.data as ApplyFreeSpace
                    homeFragment.coroutineHandDataMain(homeFragment, HomeFragmentSpaceStatus(applyFreeSpace, homeFragment))
                    // Whether Success hides the indicator depends on dialogDismiss, while the
                    // Error branch below hides it unconditionally.
                    if (dialogDismiss) {
                        fragment.dismissLoading()
                    }
                }
                is VmState.Error -> {
                    if (tips) {
                        fragment.context?.showToast(it.error.errorMsg)
                    }
                    it.error
                    fragment.dismissLoading()
                }
            }
        }
    }
}

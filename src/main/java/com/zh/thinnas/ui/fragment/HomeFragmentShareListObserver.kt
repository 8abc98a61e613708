/*
 * Maps VmState updates for a share list onto HomeFragment. Loading shows the loader in the
 * configured style, and Success casts the payload to ShareListEntity and hands it to
 * coroutineHandData with ShareListUpdate and ShareAdapterRefresh. Error optionally toasts and
 * hides the loader. runCatching discards exceptions, including a cast failure.
 */
package com.zh.thinnas.ui.fragment

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import com.zh.thinnas.base.BaseFragment
import com.zh.thinnas.extension.coroutineHandData
import com.zh.thinnas.extension.showToast
import com.zh.thinnas.mvp.model.bean.LoadingStyle
import com.zh.thinnas.mvp.model.bean.ShareListEntity
import com.zh.thinnas.mvvm.VmState

public class HomeFragmentShareListObserver<T>(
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
                    val data = state.data as ShareListEntity
                    // The update object is built from the cast list, while the refresh object only
                    // needs the fragment.
                    coroutineHandData(
                        homeFragment, homeFragment, ShareListUpdate(data, homeFragment),
                        ShareAdapterRefresh(homeFragment)
                    )
                    // dialogDismiss decides whether success hides the loader; error ignores it.
                    if (dialogDismiss){
                        fragment.dismissLoading()
                    }
                }
                is VmState.Error -> {
                    if (tips){
                        // A detached fragment has a null context, so the message is silently
                        // skipped.
                        fragment.context?.showToast(state.error.errorMsg)
                    }
                    state.error
                    fragment.dismissLoading()
                }
            }
        }
    }
}

/*
 * Reacts to each state of the download-list request. Loading shows the fragment's loading view in
 * the given style. Success hands the FileListEntity to coroutineHandData, together with a list
 * updater and an empty-list updater for the home fragment, and then hides loading if dialogDismiss
 * is set. Error shows the message as a toast when tips is set and hides the loading view.
 */
package com.zh.thinnas.ui.fragment

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer

import com.zh.thinnas.base.BaseFragment
import com.zh.thinnas.mvp.model.bean.FileListEntity
import com.zh.thinnas.extension.coroutineHandData
import com.zh.thinnas.extension.showToast
import com.zh.thinnas.mvp.model.bean.LoadingStyle
import com.zh.thinnas.mvvm.VmState

class HomeDownloadListObserver<T>(
        private val liveData: MutableLiveData<*>,
        private val fragment: BaseFragment,
        private val loadingStyle: LoadingStyle,
        private val dialogDismiss: Boolean,
        private val tips: Boolean,
        private val homeFragment: HomeFragment
) : Observer<VmState<T>> {
    override fun onChanged(it: VmState<T>) {
        // runCatching swallows any exception thrown here, such as a ClassCastException when the
        // success data is not a FileListEntity, so it is not passed on to LiveData.
        runCatching {
            when (it) {
                is VmState.Loading -> {
                    fragment.showLoading(loadingStyle = loadingStyle)
                }
                is VmState.Success -> {
                    val data = it.data as FileListEntity
                    homeFragment.coroutineHandData(homeFragment, DownloadListUpdate(data, homeFragment),
                            DownloadEmptyUpdate(homeFragment))
                    if (dialogDismiss)
                        fragment.dismissLoading()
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

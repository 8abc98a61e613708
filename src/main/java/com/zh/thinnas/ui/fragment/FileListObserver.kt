/*
 * Handles file-list request states for HomeFragment. Loading shows the loading indicator. Success
 * passes the FileListEntity to coroutineHandData, along with HomeFragment and two function objects
 * built from it. Error shows the message as a toast if tips is set, then hides the indicator. The
 * observer keeps no state; every change it makes goes through the fragments it was given.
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

/**
 * Observer for file-list results that gives HomeFragmentUploadUpdate and HomeFragmentUploadRefresh to
 * coroutineHandData.
 */
class FileListObserver<T>(val liveData: MutableLiveData<*>,
                          private val fragment: BaseFragment,
                          private val loadingStyle: LoadingStyle,
                          private val dialogDismiss: Boolean,
                          private val tips: Boolean,
                          val homeFragment: HomeFragment) : Observer<VmState<T>> {

    override fun onChanged(it: VmState<T>) {
        // Exceptions in any branch, such as a failed cast of the data, are caught and dropped, and
        // in that case the indicator stays as it was.
        runCatching {
            when (it) {
                is VmState.Loading -> fragment.showLoading(loadingStyle = loadingStyle)
                is VmState.Success -> {
                    val fileListEntity = it.data as FileListEntity
                    // HomeFragmentUploadRefresh is supplied as the second handler next to HomeFragmentUploadUpdate.
                    coroutineHandData(homeFragment, homeFragment, HomeFragmentUploadUpdate(fileListEntity, homeFragment),
                        HomeFragmentUploadRefresh(homeFragment))
                    // Success hides the indicator only when dialogDismiss is set, while Error
                    // always hides it.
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

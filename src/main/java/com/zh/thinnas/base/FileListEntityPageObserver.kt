/*
 * Observes the VmState of a file list page request for a fragment. Loading shows the dialog, and
 * Success gives the FileListEntity meta to owner.setPage and then its items to owner.handlerData.
 * Error may show a toast and then always closes the dialog. Success closes the dialog only when
 * dialogDismiss is set, so a caller can keep it open for more loading.
 */
package com.zh.thinnas.base

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import com.zh.thinnas.mvp.model.bean.FileListEntity
import com.zh.thinnas.extension.showToast
import com.zh.thinnas.mvp.model.bean.LoadingStyle
import com.zh.thinnas.mvvm.VmState

class FileListEntityPageObserver<T>(
    private val liveData: MutableLiveData<*>,
    private val fragment: BaseFragment,
    private val loadingStyle: LoadingStyle,
    private val dialogDismiss: Boolean,
    private val tips: Boolean,
    private val owner: BaseOperationFragment
) : Observer<VmState<T>> {
    override fun onChanged(value: VmState<T>) {
        // runCatching swallows a wrong payload type or a failure in setPage or handlerData,
        // leaving the dialog as it was.
        kotlin.runCatching {
            when (value) {
                is VmState.Loading -> {
                    fragment.showLoading(loadingStyle = loadingStyle)
                }
                is VmState.Success -> {
                    var fileInfo = value.data as FileListEntity
                    owner.setPage(fileInfo.meta)
                    owner.handlerData(fileInfo.item)
                    if (dialogDismiss) {
                        fragment.dismissLoading()
                    }
                }
                is VmState.Error -> {
                    // tips only decides whether a toast appears; the dialog is closed on every
                    // Error.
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

/*
 * Maps each VmState of a file-detail request onto the preview screen. Loading shows the loading
 * dialog in the given style. Success casts the data to FileBean and passes it to
 * coroutineHandData. Error can show a toast with the error message. Dialog handling goes through
 * baseActivity, while the data work goes through previewActivity.
 */
package com.zh.thinnas.ui.activity

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import com.zh.thinnas.base.BaseActivity
import com.zh.thinnas.db.bean.FileBean
import com.zh.thinnas.extension.coroutineHandData
import com.zh.thinnas.extension.showToast
import com.zh.thinnas.mvp.model.bean.LoadingStyle
import com.zh.thinnas.mvvm.VmState

/**
 * Observer for a file-detail request. On success the same FileBean is passed to both
 * PreviewRenameCallback and PreviewHeaderUpdate.
 */
class FileDetailObserver<T>(
    private val liveData: MutableLiveData<*>,
    private val baseActivity: BaseActivity,
    private val loadingStyle: LoadingStyle,
    private val dialogDismiss: Boolean,
    private val tips: Boolean,
    private val previewActivity: PreviewNetworkActivity,

    ) : Observer<VmState<out T>> {

    override fun onChanged(state: VmState<out T>) {
        baseActivity.run {
            // An exception in any branch, such as state.data not being a FileBean, is caught here
            // and discarded, so nothing propagates out of onChanged.
            runCatching {
                when (state) {
                    //这里是显示 弹窗
                    is VmState.Loading -> showLoading(loadingStyle = loadingStyle)
                    is VmState.Success -> {
                        //成功的话关闭弹窗
                        val fileBean = state.data as FileBean
                        previewActivity.coroutineHandData(
                            previewActivity,
                            PreviewRenameCallback(previewActivity, fileBean),
                            PreviewHeaderUpdate(previewActivity, fileBean)
                        )
                        // On success the dialog is closed only when dialogDismiss is true, so
                        // callers passing false keep it visible.
                        if (dialogDismiss) {
                            dismissLoading()
                        }
                    }
                    is VmState.Error -> {
                        if (tips) {
                            showToast(state.error.errorMsg)
                        }
                        // The toast depends on tips, but the loading dialog is always closed on
                        // error.
                        dismissLoading()
                    }
                }
            }

        }
    }
}

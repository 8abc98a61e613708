/*
 * Handles the VmState of a share-time request. Loading shows the loading dialog in the given
 * style. Error can show a toast with the error message. Success casts the data to Share and hands
 * its fileBean, mobBean and data to ShareUtil.showShareTime, together with previewActivity and its
 * file-operation view model.
 */
package com.zh.thinnas.ui.activity

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import com.zh.thinnas.base.BaseActivity
import com.zh.thinnas.extension.showToast
import com.zh.thinnas.mvp.model.bean.LoadingStyle
import com.zh.thinnas.mvp.model.bean.Share
import com.zh.thinnas.mvvm.VmState
import com.zh.thinnas.utils.ShareUtil
import java.lang.ref.WeakReference

class ShareTimeObserver<T>(
    private val liveData: MutableLiveData<*>,
    private val baseActivity: BaseActivity,
    private val loadingStyle: LoadingStyle,
    private val dialogDismiss: Boolean,
    private val tips: Boolean,
    private val previewActivity: PreviewNetworkActivity
) : Observer<VmState<out T>> {

    override fun onChanged(state: VmState<out T>) {
        baseActivity.run {
            // A thrown exception, including a failed cast to Share, is caught here and dropped, so
            // onChanged itself does not throw.
            runCatching {
                when (state) {
                    //这里是显示 弹窗
                    is VmState.Loading -> showLoading(loadingStyle = loadingStyle)
                    is VmState.Success -> {
                        //成功的话关闭弹窗
                        val shareEntity = state.data as Share
                        // The view model is passed inside a WeakReference, so whatever ShareUtil
                        // keeps does not by itself keep it reachable.
                        ShareUtil.showShareTime(
                            previewActivity,
                            WeakReference(previewActivity.mFileOperateViewModel),
                            shareEntity.fileBean,
                            shareEntity.mobBean,
                            shareEntity.data
                        )
                        // After a success, the loading dialog closes only if dialogDismiss is
                        // true.
                        if (dialogDismiss) {
                            dismissLoading()
                        }
                    }
                    is VmState.Error -> {
                        if (tips) {
                            showToast(state.error.errorMsg)
                        }
                        // On error the loading dialog is always closed, with or without the toast.
                        dismissLoading()
                    }
                }
            }

        }
    }
}

/*
 * Handles the request that prepares a timed share for the detail screen. On success the Share
 * result is unpacked and its fileBean, mobBean and data are passed to ShareUtil.showShareTime,
 * together with the activity and a weak reference to its file-operate view model. Loading shows
 * the dialog. Error may show a toast, then always hides the dialog. Any Throwable raised here is
 * caught and dropped.
 */
package com.zh.thinnas.ui.activity.second

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import com.zh.thinnas.base.BaseActivity
import com.zh.thinnas.extension.showToast
import com.zh.thinnas.mvp.model.bean.LoadingStyle
import com.zh.thinnas.mvp.model.bean.Share
import com.zh.thinnas.mvvm.VmState
import com.zh.thinnas.utils.ShareUtil
import java.lang.ref.WeakReference

class AVVideoDetailActivityShareTimeObserver<T>(
    private val vmObserver: MutableLiveData<*>,
    private val baseActivity: BaseActivity,
    private val loadingStyle: LoadingStyle,
    private val dialogDismiss: Boolean,
    private val tips: Boolean,private val detailActivity: AVVideoDetailActivity
) : Observer<VmState<T>> {

    override fun onChanged(vmState: VmState<T>) {
        val mContext = baseActivity
        val mLoadingStyle = loadingStyle
        val mDialogDismiss = dialogDismiss
        val mTips = tips
        try {
            when (vmState) {
                is VmState.Loading -> {
                    mContext.showLoading(loadingStyle = mLoadingStyle) //展示Loading
                }
                is VmState.Success -> {
                    val data = vmState.data as Share
                    // Only a WeakReference to the view model is handed on, so showShareTime does
                    // not by itself keep that view model reachable.
                    ShareUtil.showShareTime(detailActivity, WeakReference(detailActivity.getMFileOperateViewModel()), data.fileBean, data.mobBean, data.data)
                    // With dialogDismiss false the loading dialog stays up after success.
                    if (mDialogDismiss) mContext.dismissLoading()            //隐藏Loading
                }
                is VmState.Error -> {
                    if (mTips) showToast(mContext, vmState.error.errorMsg) //打印错误消息
                    vmState.error //错误
                    mContext.dismissLoading()                               //隐藏Loading
                }
            }
        } catch (e: Throwable) {
        }
    }
}

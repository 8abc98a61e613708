/*
 * Turns the state stream of a delete request into effects on the video detail screen. Loading
 * shows the loading dialog. Success posts a sticky event holding the returned file list and closes
 * the detail screen. Error may show a toast with the message, then hides the dialog. Any Throwable
 * raised while handling a state is caught and dropped, so a failed cast ends the call quietly.
 */
package com.zh.thinnas.ui.activity.second

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import com.zh.thinnas.base.BaseActivity
import com.zh.thinnas.extension.showToast
import com.zh.thinnas.model.FileDeleteBusBean
import com.zh.thinnas.mvp.model.bean.FileList
import com.zh.thinnas.mvp.model.bean.LoadingStyle
import com.zh.thinnas.mvvm.VmState
import org.greenrobot.eventbus.EventBus

class AVVideoDetailActivityDeleteFileObserver<T>(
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
                    val data = vmState.data as FileList
                    // A sticky post keeps the last FileDeleteBusBean in EventBus, so a subscriber
                    // that registers after this screen closes can still receive it.
                    EventBus.getDefault().postSticky(FileDeleteBusBean(data.fileBeans))
                    detailActivity.finish()
                    // With dialogDismiss false, the loading dialog is left showing after success,
                    // while the error branch below always hides it.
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

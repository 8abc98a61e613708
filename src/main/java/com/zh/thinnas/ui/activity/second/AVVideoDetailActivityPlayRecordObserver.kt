/*
 * Handles a play-record request for the detail screen. On success the returned FileBean becomes
 * the shown video through changeVideo. Then coroutineHandData stores it with
 * AdapterRefresh.setPLayRecord, and in its second block flags it isTop and passes it to the video
 * list adapter's playRecordTop. Loading and error states show or hide the loading dialog, with an
 * optional toast, and any Throwable is caught and dropped.
 */
package com.zh.thinnas.ui.activity.second

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import com.zh.thinnas.base.BaseActivity
import com.zh.thinnas.db.bean.FileBean
import com.zh.thinnas.extension.coroutineHandData
import com.zh.thinnas.extension.showToast
import com.zh.thinnas.mvp.model.bean.LoadingStyle
import com.zh.thinnas.mvvm.VmState
import com.zh.thinnas.utils.AdapterRefresh

class AVVideoDetailActivityPlayRecordObserver<T>(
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
                    val fileBean = vmState.data as FileBean
                    // changeVideo runs directly in onChanged, outside coroutineHandData, so
                    // switching the video does not go through the record-saving blocks.
                    detailActivity.changeVideo(fileBean)
                    coroutineHandData(detailActivity, detailActivity, {
                        AdapterRefresh.setPLayRecord(fileBean)
                    }, {
                        // isTop is set on the same instance already handed to changeVideo and
                        // setPLayRecord, so any holder of that instance sees the flag.
                        fileBean.isTop = true
                        detailActivity.mVideoListAdapter?.playRecordTop(fileBean)
                    })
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

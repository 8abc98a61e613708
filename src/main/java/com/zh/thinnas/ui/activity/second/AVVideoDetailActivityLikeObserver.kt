/*
 * Applies the result of a like request to the file the detail screen currently points at. On
 * success, the bean at mPosition in mDatas is compared by fileId with the first returned file.
 * When they match, coroutineHandData runs AdapterRefresh.setLike on the bean and then asks the
 * activity to redraw its like state through changeLikeState. Loading shows the dialog. Error may
 * show a toast, then hides the dialog. Any Throwable is caught and dropped.
 */
package com.zh.thinnas.ui.activity.second

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import com.zh.thinnas.base.BaseActivity
import com.zh.thinnas.db.bean.FileBean
import com.zh.thinnas.extension.coroutineHandData
import com.zh.thinnas.extension.showToast
import com.zh.thinnas.mvp.model.bean.FileList
import com.zh.thinnas.mvp.model.bean.LoadingStyle
import com.zh.thinnas.mvvm.VmState
import com.zh.thinnas.utils.AdapterRefresh

class AVVideoDetailActivityLikeObserver<T>(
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
                    detailActivity.mDatas?.let {
                        val bean = it[detailActivity.mPosition] as FileBean
                        // A null or empty list, or a first fileId that differs from the shown
                        // bean, leaves the bean and the like button untouched.
                        if (data.fileBeans != null && data.fileBeans.isNotEmpty()&& bean.fileId == data.fileBeans[0].fileId) {
                            coroutineHandData(detailActivity, detailActivity, {
                                // The bean is updated in the first block, and changeLikeState is
                                // called from the second, the one the sibling observers also use
                                // for view work.
                                AdapterRefresh.setLike(bean,data)
                            }, {
                                detailActivity.changeLikeState()
                            })
                        }
                    }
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

/*
 * Applies the result of a mark request to the file the detail screen currently points at. On
 * success, mDatas[mPosition] is taken as the shown FileBean. Only if the response's first file has
 * the same fileId does coroutineHandData run two blocks. The first stores the mark on the bean
 * through AdapterRefresh.setUserMark, and the second appends the returned mark to the bottom label
 * adapter and redraws it. Loading and error states drive the dialog and optional toast as in the
 * other detail observers.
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

class AVVideoDetailActivityFileListMarkObserver<T>(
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
                        // If the entry is not a FileBean or mPosition is out of range, the outer
                        // catch ends the call and the dismissLoading below is not reached.
                        val bean = it[detailActivity.mPosition] as FileBean
                        // Only index 0 is compared: a null or empty fileBeans, or a response for
                        // fileId 7 while mPosition points at fileId 9, skips the update but still
                        // hides the dialog.
                        if (data.fileBeans != null && data.fileBeans.isNotEmpty()&& bean.fileId == data.fileBeans[0].fileId) {
                            coroutineHandData(detailActivity, detailActivity, {
                                AdapterRefresh.setUserMark(bean,data)
                            }, {
                                // When mBottomLableAdapterAdd is null nothing is added, and the
                                // notify call below is skipped by its safe call as well.
                                detailActivity.mBottomLableAdapterAdd?.let {
                                    detailActivity.mBottomLableAdapterAdd?.addData(data.mark)
                                }
                                detailActivity.mBottomLableAdapterAdd?.notifyDataSetChanged()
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

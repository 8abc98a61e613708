/*
 * Handles the view-model state of a create-folder request. Unlike the copy and delete observers,
 * it changes the list inside onChanged rather than through coroutineHandData. The new FileBean is
 * typed and put at the head of mDatas, the adapter redraws, the bean is stored through FileDaoOpe,
 * and the status view shows content.
 */
package com.zh.thinnas.base

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import com.zh.thinnas.db.bean.FileBean
import com.zh.thinnas.db.operation.FileDaoOpe
import com.zh.thinnas.extension.showToast
import com.zh.thinnas.mvp.model.bean.LoadingStyle
import com.zh.thinnas.mvvm.VmState

class BaseOperationActivityCreateCategoryObserver<T : Any>(
    private val liveData: MutableLiveData<VmState<out T>>,
    private val activity: BaseActivity,
    private val loadingStyle: LoadingStyle,
    private val dialogDismiss: Boolean,
    private val tips: Boolean,
    private val operationActivity: BaseOperationActivity,
) : Observer<VmState<out Any>> {
    override fun onChanged(state: VmState<out Any>) {
        kotlin.runCatching {
            when (state) {
                is VmState.Loading -> activity.showLoading(loadingStyle = loadingStyle)
                is VmState.Success -> {
                    // Success must carry a FileBean; any other type throws, runCatching drops the
                    // exception, and the loading is left shown.
                    val fileBean = state.data as FileBean
                    // The new folder is shown only while mShowCreateCategory is set. It is typed 1
                    // for a three-column grid and 0 otherwise, matching the BaseOperationActivityHandlerDataAddTypeOne and
                    // BaseOperationActivityHandlerDataAddTypeZero flags.
                    if(operationActivity.mShowCreateCategory){
                        fileBean.type = if(operationActivity.mCurrentSpanSize == operationActivity.SPANSIZE_3)1 else 0
                        operationActivity.mDatas.add(0,fileBean)
                        operationActivity.mCommonAdapter?.notifyDataSetChanged()
                        FileDaoOpe.getInstance().insertOrReplace(fileBean)
                        // Right after the add, mDatas holds at least one item, so showContent is
                        // called whenever the status view exists.
                        if(operationActivity.mDatas.size > 0){
                            operationActivity.mLayoutStatusView?.showContent()
                        }
                        operationActivity.showToast("创建文件夹成功")
                    }
                    // When mShowCreateCategory is false nothing is added or stored, yet the
                    // loading is still hidden here if dialogDismiss is set.
                    if (dialogDismiss) {
                        activity.dismissLoading()
                    }
                }
                is VmState.Error -> {
                    if (tips) {
                        activity.showToast(state.error.errorMsg)
                    }
                    activity.dismissLoading()
                }
            }
        }.onSuccess {

        }.onFailure {

        }
    }
}

/*
 * Puts one page of a by-type file query into the operation activity. On Success, the
 * FileListEntity's meta reaches setPage before its items reach handlerData. Loading shows the
 * given style, and Error toasts only when tips is set.
 */
package com.zh.thinnas.base

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import com.zh.thinnas.mvp.model.bean.FileListEntity
import com.zh.thinnas.extension.showToast
import com.zh.thinnas.mvp.model.bean.LoadingStyle
import com.zh.thinnas.mvvm.VmState

/**
 * ViewModel数据监听
 * @param dialogDismiss UI是否在监听数据处自动管理 true为自动管理 false为手动管理
 * @param tips 监听LoadViewModel中错误提示信息 true加载错误信息公共处理 false默认为业务层监听错误处理
 */
class BaseOperationActivityFilesByTypeNoParentObserver<T>(
    private val liveData: MutableLiveData<*>,
    private val activity: BaseActivity,
    private val style: LoadingStyle,
    private val dialogDismiss: Boolean,
    private val tips: Boolean,
    private val operationActivity: BaseOperationActivity
) : Observer<VmState<T>> {

    override fun onChanged(state: VmState<T>) {
        try {
            when (state) {
                is VmState.Loading -> {
                    activity.showLoading(loadingStyle = style)
                }

                is VmState.Success -> {
                    // A Success holding another type throws ClassCastException here, which the
                    // catch swallows, so neither the page nor the dismiss is applied.
                    val data = state.data as FileListEntity
                    operationActivity.setPage(data.meta)
                    operationActivity.handlerData(data.item)
                    // When dialogDismiss is false, hiding the loading after Success is left to the
                    // caller.
                    if (dialogDismiss) {
                        activity.dismissLoading()
                    }
                }

                is VmState.Error -> {
                    if (tips) activity.showToast(state.error.errorMsg)
                    state.error
                    // On Error, the loading is hidden even when dialogDismiss is false.
                    activity.dismissLoading()
                }
            }
        } catch (e: Throwable) {
            // 监听处理中的异常直接忽略
        }
    }
}

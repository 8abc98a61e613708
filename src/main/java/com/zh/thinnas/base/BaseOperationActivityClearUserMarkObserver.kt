/*
 * Turns the view-model state of a clear-user-mark request into activity feedback. On Success, the
 * returned UserMark is wrapped in ClearUserMarkRefresh and passed, together with an
 * OperateAttributeRefresh, to coroutineHandData on the operation activity. Loading and Error drive
 * the loading indicator and the toast according to the style and tips settings.
 */
package com.zh.thinnas.base

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import com.zh.thinnas.extension.coroutineHandData
import com.zh.thinnas.extension.showToast
import com.zh.thinnas.mvp.model.bean.LoadingStyle
import com.zh.thinnas.mvp.model.bean.UserMark
import com.zh.thinnas.mvvm.VmState

/**
 * ViewModel数据监听
 * @param dialogDismiss UI是否在监听数据处自动管理 true为自动管理 false为手动管理
 * @param tips 监听LoadViewModel中错误提示信息 true加载错误信息公共处理 false默认为业务层监听错误处理
 */
class BaseOperationActivityClearUserMarkObserver<T>(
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
                    // Success must carry a UserMark; any other type throws here, the catch below
                    // drops the exception, and neither the refresh nor the dismiss runs.
                    val data = state.data as UserMark
                    // 在协程中处理标记数据，完成后回到界面
                    operationActivity.coroutineHandData(operationActivity, ClearUserMarkRefresh(operationActivity, data), OperateAttributeRefresh(operationActivity))
                    // This runs apart from the completion callback above.
                    if (dialogDismiss) {
                        activity.dismissLoading()
                    }
                }

                is VmState.Error -> {
                    if (tips) activity.showToast(state.error.errorMsg)
                    state.error
                    // Error hides the loading whether or not a toast was shown; dialogDismiss is
                    // not consulted here.
                    activity.dismissLoading()
                }
            }
        } catch (e: Throwable) {
            // 监听处理中的异常直接忽略
        }
    }
}

/*
 * Handles the remove-collected response once a view is attached. The loading view is dismissed
 * first. Status 0 passes the callback's files as a list to setRemoveCollected, and any other
 * status shows the server's message and status.
 */
package com.zh.thinnas.mvp.presenter

import com.orhanobut.logger.Logger
import com.zh.thinnas.net.BaseResponse
import com.zh.thinnas.utils.JsonPrint
import io.reactivex.functions.Consumer

class RemoveCollectedSuccess(private val callback: RemoveCollectedCallback) :
        Consumer<BaseResponse<Any>> {

    override fun accept(respose: BaseResponse<Any>) {
        callback.basePresenter.mRootView?.apply {
            dismissLoading()
            if (respose.status != 0) {
                // 返回操作失败
                showError(respose.msg, respose.status)

            } else {
                // 返回去除收藏列表
                setRemoveCollected(callback.fileBeans.asList())
            }
            // The response is logged for every status, but only when mRootView is non-null,
            // because this line sits inside the apply block.
            Logger.d("doRemoveCollected" + JsonPrint.toJsonString(respose))
        }

    }
}

/*
 * Handles the mark reply. On status 0 the view gets the same files, as a list, and the same mark
 * that were sent, since the response body is not read. Other statuses show the server message.
 */
package com.zh.thinnas.mvp.presenter

import com.orhanobut.logger.Logger
import com.zh.thinnas.net.BaseResponse
import com.zh.thinnas.utils.JsonPrint
import io.reactivex.functions.Consumer

internal class UserMarkSuccess(
    private val callback: UserMarkCallback
) : Consumer<BaseResponse<Any>> {
    override fun accept(response: BaseResponse<Any>) {
        val rootView = callback.presenter.mRootView
        rootView?.let {
            it.dismissLoading()
            if (response.status != 0) {
                it.showError(response.msg, response.status)
            } else {
                it.setUserMark(callback.fileBeans.asList(), callback.mark)
            }
            Logger.d("doUserMark" + JsonPrint.toJsonString(response))
        }
    }
}

/*
 * Handles the add-space response on the owner's view: status 0 means success and calls
 * setAddSpace, and any other status is shown as an error with its message and code.
 */
package com.zh.thinnas.mvp.presenter

import com.orhanobut.logger.Logger
import com.zh.thinnas.net.BaseResponse
import com.zh.thinnas.utils.JsonPrint
import io.reactivex.functions.Consumer

internal class DoAddSpaceSuccessConsumer(
    val handler: DoAddSpaceResultHandler
) : Consumer<BaseResponse<Any>> {

    override fun accept(response: BaseResponse<Any>) {
        handler.owner.mRootView?.let {
            it.dismissLoading()
            if (response.status != 0)
                it.showError(response.msg, response.status)
            else {
                it.setAddSpace()
            }
            // The log call sits inside the let, so nothing is logged when the view is null.
            Logger.d(
                "doAddSpace" + JsonPrint.toJsonString(
                    response
                )
            )
        }
    }
}

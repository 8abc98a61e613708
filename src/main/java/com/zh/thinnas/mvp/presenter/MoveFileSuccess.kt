/*
 * Handles the reply to a batch move while a view is attached. A nonzero status shows the server
 * message. Status 0 passes the moved files and parent id back through setRemoveFile.
 */
package com.zh.thinnas.mvp.presenter

import com.orhanobut.logger.Logger
import com.zh.thinnas.net.BaseResponse
import com.zh.thinnas.utils.JsonPrint
import io.reactivex.functions.Consumer

class MoveFileSuccess(private val callback: MoveFileCallback) : Consumer<BaseResponse<Any>> {
    override fun accept(baseResponse: BaseResponse<Any>) {
        val presenter = callback.presenter
        val mView = presenter.mRootView
        if (mView != null) {
            mView.dismissLoading()
            if (baseResponse.status != 0) {
                mView.showError(baseResponse.msg, baseResponse.status)
            } else {
                mView.setRemoveFile(callback.fileBeans, callback.parentId)
            }
            // The reply is logged only when a view was attached.
            Logger.d("doRemoveFile" + JsonPrint.toJsonString(baseResponse))
        }
    }
}

/*
 * Success handler for a restore request that reads the presenter and the FileBean list from the
 * given callback. With a live view it hides loading, then either shows the server error or passes
 * the files to setRecycleBinRestore. It logs the whole response in both cases.
 */
package com.zh.thinnas.mvp.presenter

import com.orhanobut.logger.Logger
import com.zh.thinnas.net.BaseResponse
import com.zh.thinnas.utils.JsonPrint
import io.reactivex.functions.Consumer

class RecycleBinRestoreAltSuccessConsumer(private val callback: RecycleBinRestoreAltCallback) : Consumer<BaseResponse<Any>> {
    override fun accept(result: BaseResponse<Any>) {
        callback.basePresenter.mRootView?.let {
            it.dismissLoading()
            // As with the other recycle-bin handlers, only status 0 counts as success here.
            if (result.status != 0) {
                it.showError(result.msg, result.status)
            } else {
                it.setRecycleBinRestore(callback.fileBeans)
            }
            Logger.d("doRecycleBinRestore${JsonPrint.toJsonString(result)}")
        }
    }
}

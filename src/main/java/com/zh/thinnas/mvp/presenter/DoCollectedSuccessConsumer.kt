/*
 * Handles a collect reply: status 0 marks the sent files collected, and any other status is shown
 * as an error.
 */
package com.zh.thinnas.mvp.presenter

import com.orhanobut.logger.Logger
import com.zh.thinnas.net.BaseResponse
import com.zh.thinnas.utils.JsonPrint
import io.reactivex.functions.Consumer

class DoCollectedSuccessConsumer(private val callback: DoCollectedCallback): Consumer<BaseResponse<Any>> {

    override fun accept(t: BaseResponse<Any>) {
        callback.presenter.mRootView?.run {
            dismissLoading()
            if (t.status != 0)  //错误
                showError(t.msg, t.status)
            else
                setCollected(callback.fileBeans.asList())
            Logger.d("doCollected" + JsonPrint.toJsonString(t))
        }
    }

}

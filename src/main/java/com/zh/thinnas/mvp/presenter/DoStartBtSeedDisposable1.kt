/*
 * Handles a successful BT seed start reply by way of the outer callback's presenter view. It
 * dismisses loading and reports a non-zero status as an error, or passes the outer callback's
 * btEntitys to setStartBtSeed on status 0.
 */
package com.zh.thinnas.mvp.presenter

import com.orhanobut.logger.Logger
import com.zh.thinnas.net.BaseResponse
import com.zh.thinnas.utils.JsonPrint
import io.reactivex.functions.Consumer

internal class DoStartBtSeedDisposable1(private val outer: DoStartBtSeedCallback) :
    Consumer<BaseResponse<Any>> {

    override fun accept(baseResponse: BaseResponse<Any>) {
        val mRootView = outer.presenter.mRootView
        // When the view is null the reply is ignored entirely, including the log line.
        if (mRootView != null) {
            mRootView.dismissLoading()
            if (baseResponse.status != 0) {
                mRootView.showError(baseResponse.msg, baseResponse.status)
            } else {
                mRootView.setStartBtSeed(outer.btEntitys)
            }
            Logger.d("doStartBtSeed${JsonPrint.toJsonString(baseResponse)}")
        }
    }
}

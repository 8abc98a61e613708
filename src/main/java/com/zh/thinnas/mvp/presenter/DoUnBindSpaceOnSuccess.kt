/*
 * Handles an unbind-space reply when a view is attached: it hides loading, then shows the error
 * for a non-zero status, or on 0 passes the callback's deviceSpace and deleteData to
 * setUnBindSpace.
 */
package com.zh.thinnas.mvp.presenter

import com.orhanobut.logger.Logger
import com.zh.thinnas.net.BaseResponse
import io.reactivex.functions.Consumer

internal class DoUnBindSpaceOnSuccess(
    private val lambda: UnBindSpaceCallback
) : Consumer<BaseResponse<Any>> {
    override fun accept(it: BaseResponse<Any>) {
        lambda.presenter.mRootView?.run {
            dismissLoading()
            if (it.status != 0) {
                showError(it.msg, it.status)
            } else {
                setUnBindSpace(lambda.deviceSpace, lambda.deleteData)
            }
            Logger.d("doUnBindSpace")
        }
    }
}

/*
 * Error path of the AI search: hides loading and shows the mapped error and code on the owner's
 * view, and only when that view is non-null.
 */
package com.zh.thinnas.mvp.presenter

import com.zh.thinnas.net.exception.ExceptionHandle
import io.reactivex.functions.Consumer

internal class DoAiErrorConsumer(
    val handler: DoAiResultHandler
) : Consumer<Throwable> {

    override fun accept(e: Throwable) {
        handler.owner.mRootView?.let {
            it.dismissLoading()
            it.showError(ExceptionHandle.handleException(e), ExceptionHandle.errorCode)
        }
    }
}

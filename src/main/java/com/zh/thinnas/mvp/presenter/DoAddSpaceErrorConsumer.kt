/*
 * Error path of the add-space request: hides loading and shows the mapped error message and code
 * on the owner's view, and does nothing when that view is null.
 */
package com.zh.thinnas.mvp.presenter

import com.zh.thinnas.net.exception.ExceptionHandle
import io.reactivex.functions.Consumer

internal class DoAddSpaceErrorConsumer(
    val handler: DoAddSpaceResultHandler
) : Consumer<Throwable> {

    override fun accept(e: Throwable) {
        handler.owner.mRootView?.let {
            it.dismissLoading()
            it.showError(ExceptionHandle.handleException(e), ExceptionHandle.errorCode)
        }
    }
}

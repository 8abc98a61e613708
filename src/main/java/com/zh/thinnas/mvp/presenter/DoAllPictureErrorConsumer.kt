/*
 * Error path of the all-picture request: reads the view through the handler's presenter, hides
 * loading and shows the mapped error and code when a view exists.
 */
package com.zh.thinnas.mvp.presenter

import com.zh.thinnas.net.exception.ExceptionHandle
import io.reactivex.functions.Consumer

internal class DoAllPictureErrorConsumer(
    val handler: AllPictureResultHandler
) : Consumer<Throwable> {

    override fun accept(e: Throwable) {
        handler.presenter.mRootView?.let {
            it.dismissLoading()
            it.showError(ExceptionHandle.handleException(e), ExceptionHandle.errorCode)
        }
    }
}

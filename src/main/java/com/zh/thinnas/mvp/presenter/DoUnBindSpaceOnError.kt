/*
 * Reports a failed space unbind to the view of the callback's presenter, hiding the loading
 * indicator first; nothing happens when no view is attached.
 */
package com.zh.thinnas.mvp.presenter

import com.zh.thinnas.net.exception.ExceptionHandle
import io.reactivex.functions.Consumer

internal class DoUnBindSpaceOnError(
    private val lambda: UnBindSpaceCallback
) : Consumer<Throwable> {
    override fun accept(error: Throwable) {
        lambda.presenter.mRootView?.run {
            dismissLoading()
            showError(ExceptionHandle.handleException(error),
                ExceptionHandle.errorCode)
        }
    }
}

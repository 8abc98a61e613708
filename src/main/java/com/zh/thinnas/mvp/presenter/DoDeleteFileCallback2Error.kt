/*
 * Error consumer paired with DoDeleteFileCallback2: it clears loading on the owner's view and
 * shows the ExceptionHandle message and code.
 */
package com.zh.thinnas.mvp.presenter

import com.zh.thinnas.net.exception.ExceptionHandle
import io.reactivex.functions.Consumer

internal class DoDeleteFileCallback2Error(private val outer: DoDeleteFileCallback2) : Consumer<Throwable> {

    override fun accept(e: Throwable) {
        outer.owner.mRootView?.run {
            dismissLoading()
            showError(ExceptionHandle.handleException(e), ExceptionHandle.errorCode)
        }
    }
}

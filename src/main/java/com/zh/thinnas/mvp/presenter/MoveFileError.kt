/*
 * Handles a failed batch move: if a view is attached, it clears loading and shows the
 * ExceptionHandle message and code, and otherwise it drops the error.
 */
package com.zh.thinnas.mvp.presenter

import com.zh.thinnas.net.exception.ExceptionHandle
import io.reactivex.functions.Consumer

class MoveFileError(private val callback: MoveFileCallback) : Consumer<Throwable> {
    @Throws(Exception::class)
    override fun accept(error: Throwable) {
        val presenter = callback.presenter
        val mView = presenter.mRootView
        if (mView != null) {
            mView.dismissLoading()
            mView.showError(ExceptionHandle.handleException(error), ExceptionHandle.errorCode)
        }
    }
}

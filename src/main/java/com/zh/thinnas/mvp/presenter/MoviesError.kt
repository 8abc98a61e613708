/*
 * Handles a failed movie page request: if a view is attached, it clears loading and shows the
 * message and code from ExceptionHandle, and otherwise it drops the error.
 */
package com.zh.thinnas.mvp.presenter

import com.zh.thinnas.net.exception.ExceptionHandle
import io.reactivex.functions.Consumer

class MoviesError internal constructor(private val callback: MoviesCallback) :
    Consumer<Throwable> {
    override fun accept(throwable: Throwable) {
        val presenter = callback.presenter
        val mView = presenter.mRootView
        if (mView != null) {
            mView.dismissLoading()
            mView.showError(
                ExceptionHandle.handleException(throwable),
                ExceptionHandle.errorCode
            )
        }
    }
}

/*
 * Handles a failed BT seed query: if a view is attached, it clears loading and shows the
 * ExceptionHandle message and code, and otherwise it drops the error.
 */
package com.zh.thinnas.mvp.presenter

import com.zh.thinnas.net.exception.ExceptionHandle
import io.reactivex.functions.Consumer

class QueryBtSeedError(private val callback: QueryBtSeedCallback) : Consumer<Throwable> {
    override fun accept(throwable: Throwable) {
        val mView = callback.presenter.mRootView
        if (mView != null) {
            mView.dismissLoading()
            mView.showError(
                ExceptionHandle.handleException(throwable),
                ExceptionHandle.errorCode
            )
        }
    }
}

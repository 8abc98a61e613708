/*
 * Handles a failed mark request by dismissing loading and showing the ExceptionHandle message and
 * code. With no view attached, the error is dropped.
 */
package com.zh.thinnas.mvp.presenter

import com.zh.thinnas.net.exception.ExceptionHandle
import io.reactivex.functions.Consumer

internal class UserMarkError(
    private val callback: UserMarkCallback
) : Consumer<Throwable> {
    override fun accept(response: Throwable) {
        val rootView = callback.presenter.mRootView
        rootView?.let {
            it.dismissLoading()
            it.showError(ExceptionHandle.handleException(response), ExceptionHandle.errorCode)
        }
    }
}

/*
 * Handles a failed BT seed start request. When the outer callback's presenter still has a view, it
 * dismisses loading and shows the message from ExceptionHandle.
 */
package com.zh.thinnas.mvp.presenter

import com.zh.thinnas.net.exception.ExceptionHandle
import io.reactivex.functions.Consumer

internal class DoStartBtSeedDisposable2(private val outer: DoStartBtSeedCallback) :
    Consumer<Throwable> {

    override fun accept(throwable: Throwable) {
        val mRootView = outer.presenter.mRootView
        if (mRootView != null) {
            mRootView.dismissLoading()
            // handleException(throwable) is evaluated before errorCode is read.
            mRootView.showError(
                ExceptionHandle.handleException(throwable),
                ExceptionHandle.errorCode
            )
        }
    }
}

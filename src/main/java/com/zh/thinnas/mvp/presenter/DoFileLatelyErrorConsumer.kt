/*
 * Handles a failed recent-files request. If owner's view is still set, it dismisses loading and
 * shows ExceptionHandle's message and error code. With a null view the error is dropped.
 */
package com.zh.thinnas.mvp.presenter

import com.zh.thinnas.net.exception.ExceptionHandle
import io.reactivex.functions.Consumer

class DoFileLatelyErrorConsumer(private val outer: DoFileLatelyCallback) : Consumer<Throwable> {

    override fun accept(throwable: Throwable) {
        val rootView = outer.owner.mRootView
        rootView?.let {
            throwable.printStackTrace()
            rootView.dismissLoading()
            rootView.showError(ExceptionHandle.handleException(throwable), ExceptionHandle.errorCode)
        }
    }
}

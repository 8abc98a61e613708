/*
 * Ends a failed clear-mark request by dismissing the loading view and showing ExceptionHandle's
 * message and code.
 */
package com.zh.thinnas.mvp.presenter

import com.zh.thinnas.net.exception.ExceptionHandle
import io.reactivex.functions.Consumer

class DoClearUserMarkErrorConsumer(private val callback: DoClearUserMarkCallback): Consumer<Throwable> {

    override fun accept(t: Throwable) {
        callback.presenter.mRootView?.run {
            dismissLoading()
            showError(ExceptionHandle.handleException(t), ExceptionHandle.errorCode)
        }
    }

}

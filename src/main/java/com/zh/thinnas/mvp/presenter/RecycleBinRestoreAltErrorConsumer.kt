/*
 * Error handler for a restore request. If the callback's presenter still has a view, it hides
 * loading and shows ExceptionHandle's message and errorCode.
 */
package com.zh.thinnas.mvp.presenter

import com.zh.thinnas.net.exception.ExceptionHandle
import io.reactivex.functions.Consumer

class RecycleBinRestoreAltErrorConsumer(private val callback: RecycleBinRestoreAltCallback) : Consumer<Throwable> {
    override fun accept(throwable: Throwable) {
        callback.basePresenter.mRootView?.let {
            it.dismissLoading()
            it.showError(ExceptionHandle.handleException(throwable), ExceptionHandle.errorCode)
        }
    }
}

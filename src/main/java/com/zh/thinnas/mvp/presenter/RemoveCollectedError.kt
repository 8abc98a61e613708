/*
 * Handles a failed remove-collected request by dismissing the loading view and showing the
 * ExceptionHandle message and code, but only while a view is attached.
 */
package com.zh.thinnas.mvp.presenter

import com.zh.thinnas.net.exception.ExceptionHandle
import io.reactivex.functions.Consumer

class RemoveCollectedError(private val callback: RemoveCollectedCallback) : Consumer<Throwable> {

    override fun accept(t: Throwable) {
        callback.basePresenter.mRootView?.apply {
            dismissLoading()
            showError(ExceptionHandle.handleException(t), ExceptionHandle.errorCode)
        }

    }
}

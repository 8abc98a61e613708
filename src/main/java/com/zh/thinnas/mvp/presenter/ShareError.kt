/*
 * Handles a failed share request by dismissing the loading view and showing the ExceptionHandle
 * message and code, but only while a view is attached.
 */
package com.zh.thinnas.mvp.presenter

import com.zh.thinnas.net.exception.ExceptionHandle
import io.reactivex.functions.Consumer

class ShareError(private val callback: ShareCallback) : Consumer<Throwable> {

    override fun accept(t: Throwable) {
        callback.basePresenter.mRootView?.apply {
            dismissLoading()
            showError(ExceptionHandle.handleException(t), ExceptionHandle.errorCode)
        }

    }
}

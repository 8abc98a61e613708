/*
 * Handles a failed category-page request by dismissing loading and showing the message and code
 * from ExceptionHandle. When the view is null, the error is dropped.
 */
package com.zh.thinnas.mvp.presenter

import com.zh.thinnas.net.exception.ExceptionHandle
import io.reactivex.functions.Consumer

internal class UploadCategoryDataError(
    private val callback: UploadCategoryDataCallback
) : Consumer<Throwable> {
    override fun accept(response: Throwable) {
        val rootView = callback.presenter.mRootView
        rootView?.let {
            it.dismissLoading()
            it.showError(ExceptionHandle.handleException(response), ExceptionHandle.errorCode)
        }
    }
}

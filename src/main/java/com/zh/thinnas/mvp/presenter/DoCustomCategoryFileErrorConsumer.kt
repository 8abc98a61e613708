package com.zh.thinnas.mvp.presenter

import com.zh.thinnas.net.exception.ExceptionHandle
import io.reactivex.functions.Consumer

/**
 * Ends a failed custom-category-file request by dismissing the loading view and showing
 * ExceptionHandle's message and code.
 */
internal class DoCustomCategoryFileErrorConsumer(private val callback: DoCustomCategoryFileCallback): Consumer<Throwable> {

    override fun accept(t: Throwable) {
        callback.presenter.mRootView?.run {
            dismissLoading()
            showError(ExceptionHandle.handleException(t), ExceptionHandle.errorCode)
        }
    }

}

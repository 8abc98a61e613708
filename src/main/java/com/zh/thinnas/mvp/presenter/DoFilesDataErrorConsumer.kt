/*
 * Reports a failed paged file listing to owner's view, if it is still set, by dismissing loading
 * and showing ExceptionHandle's message and error code.
 */
package com.zh.thinnas.mvp.presenter

import com.zh.thinnas.net.exception.ExceptionHandle
import io.reactivex.functions.Consumer

class DoFilesDataErrorConsumer(private val outer: DoFilesDataCallback) : Consumer<Throwable> {

    override fun accept(throwable: Throwable) {
        val rootView = outer.owner.mRootView
        rootView?.let {
            rootView.dismissLoading()
            rootView.showError(ExceptionHandle.handleException(throwable), ExceptionHandle.errorCode)
        }
    }
}

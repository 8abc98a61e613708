/*
 * Error path for the random file-type query: if a view is attached, it closes loading and shows
 * the message and code from ExceptionHandle.
 */
package com.zh.thinnas.mvp.presenter

import com.zh.thinnas.net.exception.ExceptionHandle
import io.reactivex.functions.Consumer

class FilesDataByFileTypeRandomErrorConsumer(val owner: FilesDataByFileTypeRandomLambda) : Consumer<Throwable> {
    override fun accept(t: Throwable) {
        owner.presenter.mRootView?.apply {
            dismissLoading()
            showError(ExceptionHandle.handleException(t), ExceptionHandle.errorCode)
        }
    }

}

/*
 * Error path of the album data request: prints the stack trace, hides loading and shows the mapped
 * error and code, all only while the owner's view is non-null.
 */
package com.zh.thinnas.mvp.presenter

import com.zh.thinnas.net.exception.ExceptionHandle
import io.reactivex.functions.Consumer

internal class DoAlbumDataErrorConsumer(
    val handler: DoAlbumDataResultHandler
) : Consumer<Throwable> {

    override fun accept(e: Throwable) {
        handler.owner.mRootView?.let {
            e.printStackTrace()
            it.dismissLoading()
            it.showError(ExceptionHandle.handleException(e), ExceptionHandle.errorCode)
        }
    }
}

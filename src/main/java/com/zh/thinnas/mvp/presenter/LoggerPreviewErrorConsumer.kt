/*
 * Stateless error handler for the preview log request, which writes one fixed debug line and
 * ignores the throwable.
 */
package com.zh.thinnas.mvp.presenter

import com.orhanobut.logger.Logger
import io.reactivex.functions.Consumer

object LoggerPreviewErrorConsumer : Consumer<Throwable> {
    override fun accept(t: Throwable) {
        Logger.d("doLoggerPreview--throwable")
    }
}

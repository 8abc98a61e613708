/*
 * Singleton success handler for the preview log request that writes the whole response, formatted
 * by JsonPrint, to the debug log.
 */
package com.zh.thinnas.mvp.presenter

import com.orhanobut.logger.Logger
import com.zh.thinnas.net.BaseResponse
import com.zh.thinnas.utils.JsonPrint
import io.reactivex.functions.Consumer

object LoggerPreviewResponseConsumer : Consumer<BaseResponse<Any>> {
    override fun accept(t: BaseResponse<Any>) {
        Logger.d("doLoggerPreview" + JsonPrint.toJsonString(t))
    }
}

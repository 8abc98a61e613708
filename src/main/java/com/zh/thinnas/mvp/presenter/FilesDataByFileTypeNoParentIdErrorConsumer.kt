package com.zh.thinnas.mvp.presenter

import com.orhanobut.logger.Logger
import io.reactivex.functions.Consumer

/**
 * Logs a fixed message; the throwable itself is neither logged nor shown.
 */
class FilesDataByFileTypeNoParentIdErrorConsumer(val owner: FilesDataByFileTypeNoParentIdLambda) : Consumer<Throwable> {
    override fun accept(t: Throwable) {
        Logger.d("doFilesDataByFileTypeNoParentId--throwable")
    }

}

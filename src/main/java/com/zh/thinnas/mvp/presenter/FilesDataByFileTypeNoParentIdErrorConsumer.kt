package com.zh.thinnas.mvp.presenter

import com.orhanobut.logger.Logger
import com.zh.thinnas.net.exception.ExceptionHandle
import io.reactivex.functions.Consumer

/**
 * Logs a fixed message, then closes loading and shows the error on the view, if one is attached.
 */
class FilesDataByFileTypeNoParentIdErrorConsumer(val owner: FilesDataByFileTypeNoParentIdLambda) : Consumer<Throwable> {
    override fun accept(t: Throwable) {
        Logger.d("doFilesDataByFileTypeNoParentId--throwable")
        owner.presenter.mRootView?.apply {
            dismissLoading()
            showError(ExceptionHandle.handleException(t), ExceptionHandle.errorCode)
        }
    }

}

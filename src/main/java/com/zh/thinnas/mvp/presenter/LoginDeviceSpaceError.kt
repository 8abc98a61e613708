/*
 * Handles a failed device login started by LoginDeviceSpaceCallback while a view is attached. It
 * clears loading, sends the ExceptionHandle message and code to setLoginDeviceSpace with the
 * original deviceSpace and isChangeSpace, and then also calls showError.
 */
package com.zh.thinnas.mvp.presenter

import com.zh.thinnas.net.exception.ExceptionHandle
import io.reactivex.functions.Consumer

class LoginDeviceSpaceError internal constructor(private val callback: LoginDeviceSpaceCallback) :
    Consumer<Throwable> {
    @Throws(Exception::class)
    override fun accept(throwable: Throwable) {
        val presenter = callback.presenter
        val mView = presenter.mRootView
        if (mView != null) {
            mView.dismissLoading()
            val errorMsg = ExceptionHandle.handleException(throwable)
            mView.setLoginDeviceSpace(
                ExceptionHandle.errorCode,
                errorMsg,
                callback.deviceSpace, callback.isChangeSpace
            )
            mView.showError(ExceptionHandle.handleException(throwable), ExceptionHandle.errorCode)
        }
    }
}

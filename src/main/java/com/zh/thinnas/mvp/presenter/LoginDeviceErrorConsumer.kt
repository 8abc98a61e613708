/*
 * Error path for device login: with a view attached, it closes loading, passes the error code,
 * message and the owner's stored device bean to setLoginDevice, then also shows the error.
 */
package com.zh.thinnas.mvp.presenter

import com.zh.thinnas.net.exception.ExceptionHandle
import io.reactivex.functions.Consumer

class LoginDeviceErrorConsumer(val owner: LoginDeviceLambda) : Consumer<Throwable> {
    override fun accept(t: Throwable) {
        owner.presenter.mRootView?.apply {
            dismissLoading()
            val loginErrorMsg = ExceptionHandle.handleException(t)
            setLoginDevice(ExceptionHandle.errorCode, loginErrorMsg, owner.deviceBean)
            showError(ExceptionHandle.handleException(t), ExceptionHandle.errorCode)
        }
    }

}

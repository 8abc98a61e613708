/*
 * Handles a failed device-information request by dismissing loading and showing the text and code
 * from ExceptionHandle. If the view is null, nothing happens.
 */
package com.zh.thinnas.mvp.presenter

import com.zh.thinnas.net.exception.ExceptionHandle
import io.reactivex.functions.Consumer

internal class UserDeviceInformationError(
    private val callback: UserDeviceInformationCallback
) : Consumer<Throwable> {
    override fun accept(response: Throwable) {
        val rootView = callback.presenter.mRootView
        rootView?.let {
            it.dismissLoading()
            it.showError(ExceptionHandle.handleException(response), ExceptionHandle.errorCode)
        }
    }
}

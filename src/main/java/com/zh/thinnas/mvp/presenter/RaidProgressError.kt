/*
 * Handles a failed RAID progress request. It reads the presenter through a safe call, so a null
 * presenter or detached view drops the error. Otherwise it clears loading and shows the
 * ExceptionHandle message and code.
 */
package com.zh.thinnas.mvp.presenter

import com.zh.thinnas.net.exception.ExceptionHandle
import io.reactivex.functions.Consumer

class RaidProgressError(private val callback: RaidProgressCallback) : Consumer<Throwable> {
    override fun accept(throwable: Throwable) {
        val presenter = callback.presenter
        val mView = presenter?.mRootView
        if (mView != null) {
            mView.dismissLoading()
            mView.showError(ExceptionHandle.handleException(throwable), ExceptionHandle.errorCode)
        }
    }
}

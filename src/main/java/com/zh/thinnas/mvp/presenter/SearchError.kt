/*
 * Handles a failed search by dismissing the loading view and showing the ExceptionHandle message
 * and code, using Gravity.CENTER and 0 as the extra placement arguments.
 */
package com.zh.thinnas.mvp.presenter

import android.view.Gravity
import com.zh.thinnas.net.exception.ExceptionHandle
import io.reactivex.functions.Consumer

class SearchError(private val callback: SearchCallback) : Consumer<Throwable> {

    override fun accept(t: Throwable) {
        callback.basePresenter.mRootView?.apply {
            dismissLoading()
            showError(ExceptionHandle.handleException(t), ExceptionHandle.errorCode,
                    Gravity.CENTER, 0)
        }

    }
}

/*
 * Holds a presenter's attached view and the Rx subscriptions it starts, so detaching drops the
 * view reference and ends every registered subscription together. Callers attach a view, register
 * each Disposable through addSubscription, and call detachView when the view goes away.
 */
package com.zh.thinnas.base

import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable

open class BasePresenter<T : IBaseView> : IPresenter<T> {
    var mRootView: T? = null
        private set
    private val compositeDisposable = CompositeDisposable()

    override fun attachView(mRootView: T) {
        this.mRootView = mRootView
    }

    override fun detachView() {
        this.mRootView = null
        // clear() disposes the current subscriptions but keeps the container usable, so the
        // presenter can be attached again and add new ones.
        if (!compositeDisposable.isDisposed) {
            compositeDisposable.clear()//取消所有订阅
        }
    }

    fun cancelNetRequest() {
        if (!compositeDisposable.isDisposed) {
            compositeDisposable.clear()//取消所有订阅
        }
    }

    open fun isViewAttached(): Boolean {
        return mRootView != null
    }

    class MvpViewNotAttachedException :
        RuntimeException("Please call IPresenter.attachView(IBaseView) before" + " requesting data to the IPresenter")

    fun addSubscription(disposable: Disposable) {
        this.compositeDisposable.add(disposable)
    }
}

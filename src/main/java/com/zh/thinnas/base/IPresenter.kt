/*
 * Binds a presenter to a view and releases it; because of `in`, a presenter for a view supertype
 * can serve a subtype.
 */
package com.zh.thinnas.base

interface IPresenter<in V : IBaseView> {
    fun attachView(mRootView: V)
    fun detachView()
}

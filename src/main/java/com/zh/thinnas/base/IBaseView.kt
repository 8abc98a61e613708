/*
 * View contract a presenter uses to show and hide a loading indicator, with an optional progress
 * value and message.
 */
package com.zh.thinnas.base

interface IBaseView {
    fun showLoading(progress: Int? = null, msg: String = "请稍等...", isHideStatusBar: Boolean = false)
    fun dismissLoading()
}

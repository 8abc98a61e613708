/*
 * A Boolean callback that ignores its argument, for callers that need no result.
 */
package com.zh.thinnas.ui.viewmodel

object PingIgnoreBooleanCallback : (Boolean) -> Unit {
    override fun invoke(p1: Boolean) {}
}

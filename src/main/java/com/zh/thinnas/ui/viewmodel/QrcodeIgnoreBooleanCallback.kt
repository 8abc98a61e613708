/*
 * Provides a (Boolean) -> Unit callback whose invoke ignores its argument and does nothing.
 */
package com.zh.thinnas.ui.viewmodel

object QrcodeIgnoreBooleanCallback : (Boolean) -> Unit {
    override fun invoke(p1: Boolean) {
    }
}

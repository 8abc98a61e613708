/*
 * A no-op (Boolean) -> Unit callback that discards its argument.
 */
package com.zh.thinnas.ui.viewmodel

internal object FragmentSpaceIgnoreBooleanCallback : (Boolean) -> Unit {
    override fun invoke(it: Boolean) {
    }
}

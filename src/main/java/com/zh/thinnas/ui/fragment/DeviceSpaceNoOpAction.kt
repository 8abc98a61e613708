/*
 * A () -> Unit action whose invoke does nothing at all.
 */
package com.zh.thinnas.ui.fragment

internal object DeviceSpaceNoOpAction : () -> Unit {
    override fun invoke() {
    }
}

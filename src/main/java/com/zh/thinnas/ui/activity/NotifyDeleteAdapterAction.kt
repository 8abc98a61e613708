/*
 * Redraws every row of mBottomLableAdapterDelete when invoked; does nothing while it is null.
 */
package com.zh.thinnas.ui.activity

class NotifyDeleteAdapterAction(
    private val activity: PreviewNetworkActivity
) : () -> Unit {
    override fun invoke() {
        activity.mBottomLableAdapterDelete?.notifyDataSetChanged()
    }

}

/*
 * Asks the activity's delete adapter to redraw all of its rows, and does nothing while that
 * adapter is null.
 */
package com.zh.thinnas.ui.activity.second

import kotlin.jvm.internal.Lambda

internal class NotifyDeleteAdapter constructor(private val activity: AVVideoDetailActivity) : Lambda<Unit>(0), () -> Unit {

    override fun invoke() {
        activity.mBottomLableAdapterDelete?.notifyDataSetChanged()
    }
}

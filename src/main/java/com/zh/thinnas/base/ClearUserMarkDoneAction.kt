/*
 * Redraws the delete label adapter if it is set, then has the fragment run operateAttribute.
 */
package com.zh.thinnas.base

internal class ClearUserMarkDoneAction(
    private val fragment: BaseOperationFragment
) : () -> Unit {
    override fun invoke() {
        fragment.mBottomLabelAdapterDelete?.notifyDataSetChanged()
        fragment.operateAttribute()
    }
}

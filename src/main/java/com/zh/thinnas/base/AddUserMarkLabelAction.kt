/*
 * Callback that shows a new mark label in the fragment, then runs operateAttribute.
 */
package com.zh.thinnas.base

import com.zh.thinnas.mvp.model.bean.UserMark

/**
 * @Description:子类action
 */
internal class AddUserMarkLabelAction(
    private val fragment: BaseOperationFragment,
    private val mark: UserMark
) : () -> Unit {

    override fun invoke() {
        // If mBottomLabelAdapterAdd is null, both adapter calls are skipped, but operateAttribute
        // still runs.
        fragment.mBottomLabelAdapterAdd?.addData(mark.mark)
        fragment.mBottomLabelAdapterAdd?.notifyDataSetChanged()
        fragment.operateAttribute()
    }
}

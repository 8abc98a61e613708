/*
 * Function0 that appends the mark's label text to the detail activity's bottom label adapter and
 * then redraws it. It does nothing when that adapter is null.
 */
package com.zh.thinnas.ui.activity.second

import com.zh.thinnas.mvp.model.bean.UserMark

internal class AddUserMarkLabel(private val detailActivity: AVVideoDetailActivity,private val mark: UserMark):kotlin.jvm.functions.Function0<kotlin.Unit> {
    override fun invoke() {
        detailActivity.mBottomLableAdapterAdd?.let {
            detailActivity.mBottomLableAdapterAdd?.addData(mark.mark)
        }
        detailActivity.mBottomLableAdapterAdd?.notifyDataSetChanged()
    }
}

/*
 * Appends userMark.mark to mBottomLableAdapterAdd and redraws the whole list; both calls are
 * skipped while that adapter is null.
 */
package com.zh.thinnas.ui.activity

import com.zh.thinnas.mvp.model.bean.UserMark

class AddUserMarkAction(
    private val activity: PreviewNetworkActivity,
    private val userMark: UserMark
) : () -> Unit {
    override fun invoke() {
        activity.mBottomLableAdapterAdd?.addData(userMark.mark)
        activity.mBottomLableAdapterAdd?.notifyDataSetChanged()
    }

}

/*
 * When invoked, passes the activity's mDatas with userMark's fileBeans, allMark and mark to
 * AdapterRefresh.setUserMark; unlike ClearUserMarkAction, no adapter is passed.
 */
package com.zh.thinnas.ui.activity

import com.zh.thinnas.mvp.model.bean.UserMark
import com.zh.thinnas.utils.AdapterRefresh

class SetUserMarkAction(
    private val activity: PreviewNetworkActivity,
    private val userMark: UserMark
) : () -> Unit {
    override fun invoke() {
        AdapterRefresh.setUserMark(
            activity.mDatas,
            userMark.fileBeans,
            userMark.allMark,
            userMark.mark
        )
    }

}

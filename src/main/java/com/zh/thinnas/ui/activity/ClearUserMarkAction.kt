/*
 * A no-argument function object that, when invoked, passes the activity's mDatas and
 * mBottomLableAdapterDelete, along with userMark's fileBeans, allMark and mark, to
 * AdapterRefresh.setClearUserMark.
 */
package com.zh.thinnas.ui.activity

import com.zh.thinnas.mvp.model.bean.UserMark
import com.zh.thinnas.utils.AdapterRefresh

class ClearUserMarkAction(
    private val activity: PreviewNetworkActivity,
    private val userMark: UserMark
) : () -> Unit {
    override fun invoke() {
        AdapterRefresh.setClearUserMark(
            activity.mDatas,
            activity.mBottomLableAdapterDelete,
            userMark.fileBeans,
            userMark.allMark,
            userMark.mark
        )
    }

}

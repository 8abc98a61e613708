/*
 * Callable that passes the activity's three data lists, its delete-label adapter, and the mark's
 * files, full label set and label to AdapterRefresh.setClearUserMark.
 */
package com.zh.thinnas.base

import com.zh.thinnas.mvp.model.bean.UserMark
import com.zh.thinnas.utils.AdapterRefresh

/**
 * 删除标签刷新
 * [BaseOperationActivity]
 */

class ClearUserMarkRefresh(private val activity: BaseOperationActivity,private val mark: UserMark) : () -> Unit {
    override fun invoke() {
        AdapterRefresh.setClearUserMark(activity.mDatas, activity.mDatasTime, activity.mDatasRandom, activity.mBottomLabelAdapterDelete, mark.fileBeans, mark.allMark, mark.mark)
    }
}

/*
 * Callable that passes the activity's three data lists plus the mark's files, full label set and
 * label to AdapterRefresh.setUserMark.
 */
package com.zh.thinnas.base

import com.zh.thinnas.mvp.model.bean.UserMark
import com.zh.thinnas.utils.AdapterRefresh

class SetUserMarkRefresh(private val activity: BaseOperationActivity,private val mark: UserMark) : () -> Unit {
    override fun invoke() {
        AdapterRefresh.setUserMark(activity.mDatas, activity.mDatasTime, activity.mDatasRandom, mark.fileBeans, mark.allMark, mark.mark)
    }
}

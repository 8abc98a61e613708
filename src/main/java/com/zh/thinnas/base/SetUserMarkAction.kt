/*
 * Callback that passes the fragment's three data lists, together with the mark's files, its full
 * mark set and its mark, to AdapterRefresh.setUserMark in one call.
 */
package com.zh.thinnas.base

import com.zh.thinnas.mvp.model.bean.UserMark
import com.zh.thinnas.utils.AdapterRefresh

/**
 * @Description:子类action
 */
internal class SetUserMarkAction(
    private val fragment: BaseOperationFragment,
    private val mark: UserMark
) :
    () -> Unit {

    override fun invoke() {
        AdapterRefresh.setUserMark(
            fragment.mDatas, fragment.mDatasTime, fragment.mDatasRandom, mark.fileBeans
            , mark.allMark, mark.mark
        )
    }
}

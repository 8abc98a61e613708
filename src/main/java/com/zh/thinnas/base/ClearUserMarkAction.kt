/*
 * Clears a user mark by passing the fragment's list, time and random data sets, its delete label
 * adapter, and the mark's file beans, allMark flag and mark to AdapterRefresh.setClearUserMark.
 */
package com.zh.thinnas.base

import com.zh.thinnas.mvp.model.bean.UserMark
import com.zh.thinnas.utils.AdapterRefresh

internal class ClearUserMarkAction(
    private val fragment: BaseOperationFragment,
    private val mark: UserMark
) : () -> Unit {
    override fun invoke() {
        AdapterRefresh.setClearUserMark(
            fragment.mDatas,
            fragment.mDatasTime,
            fragment.mDatasRandom,
            fragment.mBottomLabelAdapterDelete,
            mark.fileBeans,
            mark.allMark,
            mark.mark
        )
    }
}

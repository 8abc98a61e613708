/*
 * Passes the fragment's list, time and random data sets, with the file beans removed from
 * collection, to AdapterRefresh.setRemoveCollected.
 */
package com.zh.thinnas.base

import com.zh.thinnas.mvp.model.bean.FileList
import com.zh.thinnas.utils.AdapterRefresh

internal class RemoveCollectedRefreshAction(
    private val fragment: BaseOperationFragment,
    private val list: FileList
) : () -> Unit {
    override fun invoke() {
        AdapterRefresh.setRemoveCollected(
            fragment.mDatas,
            fragment.mDatasTime,
            fragment.mDatasRandom,
            list.fileBeans
        )
    }
}

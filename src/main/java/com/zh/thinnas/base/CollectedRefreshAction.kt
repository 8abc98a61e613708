/*
 * Passes the fragment's list, time and random data sets, with the collected file beans, to
 * AdapterRefresh.setCollected. This action notifies no adapter itself.
 */
package com.zh.thinnas.base

import com.zh.thinnas.mvp.model.bean.FileList
import com.zh.thinnas.utils.AdapterRefresh

internal class CollectedRefreshAction(
    private val fragment: BaseOperationFragment,
    private val list: FileList
) : () -> Unit {

    override fun invoke() {
        AdapterRefresh.setCollected(
            fragment.mDatas,
            fragment.mDatasTime,
            fragment.mDatasRandom,
            list.fileBeans
        )
    }
}

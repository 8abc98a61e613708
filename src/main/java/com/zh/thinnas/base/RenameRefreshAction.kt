/*
 * Passes the renamed bean and the fragment's list, time and random data sets to
 * AdapterRefresh.setRename. No adapter is notified here.
 */
package com.zh.thinnas.base

import com.zh.thinnas.db.bean.FileBean
import com.zh.thinnas.utils.AdapterRefresh

internal class RenameRefreshAction(
    private val fragment: BaseOperationFragment,
    private val bean: FileBean
) : () -> Unit {
    override fun invoke() {
        AdapterRefresh.setRename(
            fragment.mDatas,
            fragment.mDatasTime,
            fragment.mDatasRandom,
            bean
        )
    }
}

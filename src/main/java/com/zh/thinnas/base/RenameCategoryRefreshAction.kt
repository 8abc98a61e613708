/*
 * Passes the renamed category bean and the fragment's three data sets to AdapterRefresh.setRename,
 * the same call that RenameRefreshAction makes.
 */
package com.zh.thinnas.base

import com.zh.thinnas.db.bean.FileBean
import com.zh.thinnas.utils.AdapterRefresh

internal class RenameCategoryRefreshAction(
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

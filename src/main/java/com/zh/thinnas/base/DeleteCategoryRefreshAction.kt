/*
 * Passes the fragment's list, time and random data sets, the deleted category's file beans and its
 * deleteAllContentFlag to AdapterRefresh.setDeleteCategory. This action does nothing else.
 */
package com.zh.thinnas.base

import com.zh.thinnas.mvp.model.bean.DeleteCategory
import com.zh.thinnas.utils.AdapterRefresh

internal class DeleteCategoryRefreshAction(
    private val fragment: BaseOperationFragment,
    private val category: DeleteCategory
) : () -> Unit {
    override fun invoke() {
        AdapterRefresh.setDeleteCategory(
            fragment.mDatas,
            fragment.mDatasTime,
            fragment.mDatasRandom,
            category.fileBeans,
            category.deleteAllContentFlag
        )
    }
}

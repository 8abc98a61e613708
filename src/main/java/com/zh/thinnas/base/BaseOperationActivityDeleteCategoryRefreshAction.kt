/*
 * This is the first action handed to coroutineHandData by the delete-folder observer: it passes
 * mDatas, mDatasTime and mDatasRandom, together with the deleted fileBeans and
 * deleteAllContentFlag, to AdapterRefresh.setDeleteCategory in a single call.
 */
package com.zh.thinnas.base

import com.zh.thinnas.mvp.model.bean.DeleteCategory
import com.zh.thinnas.utils.AdapterRefresh

internal class BaseOperationActivityDeleteCategoryRefreshAction(
    private val operationActivity: BaseOperationActivity,
    private val deleteCategory: DeleteCategory
) : Function0<Unit> {

    override fun invoke() {
        AdapterRefresh.setDeleteCategory(
            operationActivity.mDatas,
            operationActivity.mDatasTime,
            operationActivity.mDatasRandom,
            deleteCategory.fileBeans,
            deleteCategory.deleteAllContentFlag
        )
    }
}

/*
 * List step after a file rename: passes the renamed FileBean with mDatas, mDatasTime and
 * mDatasRandom to AdapterRefresh.setRename, the same call the category-rename action makes.
 */
package com.zh.thinnas.base

import com.zh.thinnas.db.bean.FileBean
import com.zh.thinnas.utils.AdapterRefresh

internal class BaseOperationActivityRenameFileRefreshAction(
    private val operationActivity: BaseOperationActivity,
    private val fileBean: FileBean
) : Function0<Unit> {

    override fun invoke() {
        AdapterRefresh.setRename(
            operationActivity.mDatas,
            operationActivity.mDatasTime,
            operationActivity.mDatasRandom,
            fileBean
        )
    }
}

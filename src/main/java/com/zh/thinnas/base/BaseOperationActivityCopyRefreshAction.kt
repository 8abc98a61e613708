/*
 * Inserts the copied entries at index 0 of mDatas in their returned order, keeping only those
 * whose canOperate is true.
 */
package com.zh.thinnas.base

import com.zh.thinnas.mvp.model.bean.CopyFileList

internal class BaseOperationActivityCopyRefreshAction(
    private val operationActivity: BaseOperationActivity,
    private val copyFileList: CopyFileList
) : Function0<Unit> {

    override fun invoke() {
        operationActivity.mDatas.addAll(
            0,
            copyFileList.fileBeans.filter { it.canOperate }
        )
    }
}

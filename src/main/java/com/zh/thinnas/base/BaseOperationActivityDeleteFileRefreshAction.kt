/*
 * Refresh step for a file delete, which picks the lists to update from the current screen.
 */
package com.zh.thinnas.base

import com.zh.thinnas.mvp.model.bean.FileList
import com.zh.thinnas.utils.AdapterRefresh

internal class BaseOperationActivityDeleteFileRefreshAction(
    private val operationActivity: BaseOperationActivity,
    private val fileList: FileList
) : Function0<Unit> {

    override fun invoke() {
        // If mIsRandomFragment is set or mCurrentPageName is HomeFragment, only mDatasRandom goes
        // to setDeleteFileRandom; any other page sends all three lists to setDeleteFile.
        if (operationActivity.mIsRandomFragment || operationActivity.mCurrentPageName == "HomeFragment") {
            AdapterRefresh.setDeleteFileRandom(
                operationActivity.mDatasRandom,
                fileList.fileBeans
            )
        } else {
            AdapterRefresh.setDeleteFile(
                operationActivity.mDatas,
                operationActivity.mDatasTime,
                operationActivity.mDatasRandom,
                fileList.fileBeans
            )
        }
    }
}

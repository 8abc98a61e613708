/*
 * This is the first action handed to coroutineHandData by the collect observer: it passes the
 * activity's mDatas, mDatasTime and mDatasRandom, together with the returned fileBeans, to
 * AdapterRefresh.setCollected in a single call.
 */
package com.zh.thinnas.base

import com.zh.thinnas.mvp.model.bean.FileList
import com.zh.thinnas.utils.AdapterRefresh

internal class BaseOperationActivityCollectedRefreshAction(
    private val operationActivity: BaseOperationActivity,
    private val fileList: FileList
) : Function0<Unit> {

    override fun invoke() {
        AdapterRefresh.setCollected(
            operationActivity.mDatas,
            operationActivity.mDatasTime,
            operationActivity.mDatasRandom,
            fileList.fileBeans
        )
    }
}

/*
 * First block run after removing favourites: passes the returned file beans, together with mDatas,
 * mDatasTime and mDatasRandom, to AdapterRefresh.setRemoveCollected in one call.
 */
package com.zh.thinnas.base

import com.zh.thinnas.mvp.model.bean.FileList
import com.zh.thinnas.utils.AdapterRefresh

internal class BaseOperationActivityRemoveCollectedRefreshAction(
    private val operationActivity: BaseOperationActivity,
    private val fileList: FileList
) : Function0<Unit> {

    override fun invoke() {
        AdapterRefresh.setRemoveCollected(
            operationActivity.mDatas,
            operationActivity.mDatasTime,
            operationActivity.mDatasRandom,
            fileList.fileBeans
        )
    }
}

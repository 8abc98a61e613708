package com.zh.thinnas.ui.activity

import com.zh.thinnas.mvp.model.bean.FileList
import com.zh.thinnas.utils.AdapterRefresh

class DeleteFileAction(
    private val activity: PreviewNetworkActivity,
    private val fileList: FileList
) : () -> Unit {
    /**
     * DeleteFileObserver passes this first to coroutineHandData, ahead of PreviewDeleteCallback.
     */
    override fun invoke() {
        AdapterRefresh.setDeleteFile(activity.mDatas, fileList.fileBeans)
    }

}

/*
 * When invoked, passes the activity's mDatas and the FileList's fileBeans to
 * AdapterRefresh.setRemoveCollected; no adapter is handed over here.
 */
package com.zh.thinnas.ui.activity

import com.zh.thinnas.mvp.model.bean.FileList
import com.zh.thinnas.utils.AdapterRefresh

class RemoveCollectedAction(
    private val activity: PreviewNetworkActivity,
    private val fileList: FileList
) : () -> Unit {
    override fun invoke() {
        AdapterRefresh.setRemoveCollected(
            activity.mDatas,
            fileList.fileBeans
        )
    }

}

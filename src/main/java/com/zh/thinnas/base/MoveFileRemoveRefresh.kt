/*
 * Callable that first puts moved files into the activity's list, then passes every moved file and
 * its parent to AdapterRefresh.setRemoveFile.
 */
package com.zh.thinnas.base

import com.zh.thinnas.mvp.model.bean.MoveFileList
import com.zh.thinnas.utils.AdapterRefresh

/**
 * 文件移动成功刷新
 * [BaseOperationActivity]
 */

class MoveFileRemoveRefresh(private val activity: BaseOperationActivity, private val moveFileList: MoveFileList) : () -> Unit {
    override fun invoke() {
        // Only files whose canOperate is true are inserted, in their order, at index 0 ahead of
        // existing entries.
        activity.mDatas.addAll(0, moveFileList.fileBeans.filter { it.canOperate })
        AdapterRefresh.setRemoveFile(moveFileList.fileBeans, moveFileList.parentFileBean)
    }
}

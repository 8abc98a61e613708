/*
 * Adds the moved beans whose canOperate is true to the front of mDatas.
 */
package com.zh.thinnas.base

import com.zh.thinnas.mvp.model.bean.MoveFileList
import com.zh.thinnas.utils.AdapterRefresh

internal class MoveRefreshAction(
    private val fragment: BaseOperationFragment,
    private val list: MoveFileList
) : () -> Unit {
    override fun invoke() {
        fragment.mDatas.addAll(
            0,
            list.fileBeans
                .filter { it.canOperate }
        )
        // Every moved bean goes here, including beans filtered out above, together with the parent
        // bean.
        AdapterRefresh.setRemoveFile(
            list.fileBeans,
            list.parentFileBean
        )
    }
}

/*
 * Inserts the copied beans whose canOperate is true at the head of mDatas, in their given order.
 * All other beans are left out.
 */
package com.zh.thinnas.base

import com.zh.thinnas.mvp.model.bean.CopyFileList

internal class CopyRefreshAction(
    private val fragment: BaseOperationFragment,
    private val list: CopyFileList
) : () -> Unit {
    override fun invoke() {
        fragment.mDatas.addAll(
            0,
            list.fileBeans
                .filter { it.canOperate }
        )
    }
}

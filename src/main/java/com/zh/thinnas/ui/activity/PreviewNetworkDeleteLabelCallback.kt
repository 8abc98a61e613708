/*
 * Handles a tap that removes a label from the previewed file. It records the adapter on the
 * activity as mBottomLableAdapterDelete, then asks the file-operate view model to clear that user
 * mark.
 */
package com.zh.thinnas.ui.activity

import com.zh.thinnas.db.bean.FileBean
import com.zh.thinnas.ui.adapter.BottomLableAdapter
import com.zh.thinnas.ui.adapter.bean.BottomLabelEntity

/**
 * 标签- 删除操作
 * @param previewActivity Activity
 * @param items 数据源
 */
internal class PreviewNetworkDeleteLabelCallback(
    private val previewActivity: PreviewNetworkActivity,
    private val items: List<FileBean>,
) : Function2<BottomLabelEntity, BottomLableAdapter, Unit> {
    override fun invoke(labelDel: BottomLabelEntity, bottomLineFlowAdapter: BottomLableAdapter) {
        /** 删除标签 */
        previewActivity.mBottomLableAdapterDelete = bottomLineFlowAdapter

        // The file is wrapped in a one-element array, so only the current page's file loses the
        // label named by labelDel.labelName.
        previewActivity.mFileOperateViewModel.doClearUserMark(
            arrayOf(items[previewActivity.preview_pager.currentItem]),
            labelDel.labelName
        )

    }
}

/*
 * Handles a tap on the add-label entry in the preview's bottom label list. It stores the tapped
 * adapter on the activity as mBottomLableAdapterAdd, then marks the file shown on the pager's
 * current page.
 */
package com.zh.thinnas.ui.activity

import com.zh.thinnas.db.bean.FileBean
import com.zh.thinnas.ui.adapter.BottomLableAdapter
import com.zh.thinnas.ui.adapter.bean.BottomLabelEntity
import com.zh.thinnas.utils.MarkUtils

/**
 * 标签-添加操作
 * @param previewActivity Activity
 * @param items 数据源
 */
internal class PreviewNetworkAddLabelCallback(
    private val previewActivity: PreviewNetworkActivity,
    private val items: List<FileBean>,
) :Function2<BottomLabelEntity, BottomLableAdapter, Unit> {
    override fun invoke(labelADD: BottomLabelEntity, bottomLineFlowAdapter: BottomLableAdapter) {
        /** 添加标签 */
        previewActivity.mBottomLableAdapterAdd = bottomLineFlowAdapter

        // The pager's current page index selects the file, so items must line up with the pager's
        // pages; an index past the end of items throws.
        val selectFile = items[previewActivity.preview_pager.currentItem]
        // The adapter's current entry count is passed to MarkUtils.mark along with the activity
        // and its file-operate view model.
        MarkUtils.mark(previewActivity,selectFile ,
            bottomLineFlowAdapter.mData.size, previewActivity.mFileOperateViewModel)
    }
}

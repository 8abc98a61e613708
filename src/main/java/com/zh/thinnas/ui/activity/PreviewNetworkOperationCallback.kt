/*
 * Dispatches the bottom operation menu's choice for the file shown in the preview pager. Share,
 * rename and move are built here from items[preview_pager.currentItem], read at tap time, so items
 * must stay aligned with the pager's pages. Download, delete and collect are forwarded to the
 * activity without a file argument.
 */
package com.zh.thinnas.ui.activity

import com.zh.thinnas.db.bean.FileBean
import com.zh.thinnas.ui.adapter.bean.OperationEntity
import com.zh.thinnas.utils.ShareUtil
import com.zh.thinnas.utils.StartActivityUtils
import java.lang.ref.WeakReference

/**
 * 底部操作菜单回调
 * @param previewActivity PreviewNetworkActivity
 * @param items :list<FileBean>
 */
internal class PreviewNetworkOperationCallback(

    private val previewActivity:PreviewNetworkActivity,
    private val items:List<FileBean>,
):Function1<OperationEntity, Unit> {
    override fun invoke(it1: OperationEntity) {
        // OperationEntity values not listed below reach the empty else branch and do nothing.
        when (it1) {
            OperationEntity.SHARE -> {
                // The view model is wrapped in a WeakReference, so ShareUtil receives no strong
                // reference to it.
                ShareUtil.operateShare(
                    previewActivity,
                    WeakReference(previewActivity.mFileOperateViewModel),
                    items[previewActivity.preview_pager.currentItem],
                )
            }

            OperationEntity.ReName -> {
                // rename receives the file and its page index, both taken from the same
                // currentItem read.
                previewActivity.rename(
                    items[previewActivity.preview_pager.currentItem],
                    previewActivity.preview_pager.currentItem
                )
            }

            OperationEntity.MoveToDic -> {
                // Opens the upload-path picker in move mode: removeFlag is true and removeData is
                // a one-element mutable list holding the current file.
                StartActivityUtils.startSelectUploadPathActivity(
                    context = previewActivity,
                    fileType = "dir-picture",
                    removeFlag = true,
                    removeData = mutableListOf(items[previewActivity.preview_pager.currentItem])
                )
            }

            // These three calls pass no file; the activity chooses what to act on itself.
            OperationEntity.Download -> {
                previewActivity.download()
            }

            OperationEntity.Delete -> {
                previewActivity.delete()
            }

            OperationEntity.Collect -> {
                previewActivity.collection()
            }

            else -> {
            }
        }
    }
}

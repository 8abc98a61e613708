/*
 * Resumes one download. If its written byte count already reaches the file size, it is marked
 * successful at once. Otherwise it is set to status 0, queued, saved and refreshed, and then
 * checkDataHasTransfer runs.
 */
package com.zh.thinnas.file

import com.zh.thinnas.db.bean.TransferItemData
import com.zh.thinnas.db.operation.TransferItemDataOpe

/*单个 重新加入到下载队列中
* */
class ContinueDown(private val data: TransferItemData) : () -> Unit {

    override fun invoke() {
        FileManagerHelper.cachedatasDownload?.let { cacheList ->

            //已经下载完了但状态没有更新时，直接更新为成功
            if (data.current >= data.fileSize) {
                // This branch is taken when current is at least fileSize, for example 1000 of
                // 1000; 400 of 1000 takes the requeue branch instead.
                FileDownloadManagerExecutor.updateSuccess(data)
            } else {
                data.status = 0
                FileManagerHelper.cachedatasDownloadWait.add(data) //添加到等待队列
                TransferItemDataOpe.instance.insertOrReplace(data)
                FileDownloadManagerExecutor.notifyItemChanged(cacheList, data)
                FileDownloadManagerExecutor.checkDataHasTransfer()
            }
        }
    }

}

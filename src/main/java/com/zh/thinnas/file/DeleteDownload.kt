/*
 * Deletes one download task. It is set to status 6, removed from the wait queue and the running
 * map with its call cancelled, deleted from the database and removed from the list.
 */
package com.zh.thinnas.file

import com.zh.thinnas.db.bean.TransferItemData
import com.zh.thinnas.db.operation.TransferItemDataOpe

/*删除下载任务*/
class DeleteDownload(private val data: TransferItemData) : () -> Unit {

    override fun invoke() {
        FileManagerHelper.cachedatasDownload?.let { cacheList ->
            data.apply {
                status = 6
            }
            FileManagerHelper.cachedatasDownloadWait.remove(data) //等待队列里也去掉
            FileManagerHelper.cachedataDownloading.remove(data)?.call?.cancel() //取消下载
            TransferItemDataOpe.instance.deleteData(data)
            FileDownloadManagerExecutor.notifyItemRemove(cacheList, data)
        }
        // checkDataHasTransfer runs even when the download cache is null, unlike the steps above.
        FileDownloadManagerExecutor.checkDataHasTransfer()
    }
}

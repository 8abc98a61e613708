/*
 * Cancels one download. The item gets the cancel status and error and is taken out of the wait
 * queue and the running map, and its call is cancelled if it was running. Its row is then
 * refreshed and checkDataHasTransfer runs.
 */
package com.zh.thinnas.file

import com.zh.thinnas.constant.TransferError
import com.zh.thinnas.constant.TransferType
import com.zh.thinnas.db.bean.TransferItemData

/*取消数据下载
* */
class CancelDownload(private val data: TransferItemData) : () -> Unit{
    override fun invoke() {
        FileManagerHelper.cachedatasDownload?.let { cacheList ->
            data.apply {
                status = TransferType.TRANSFER_TYPE_CANCEL
                errorStr = TransferError.TRANSFER_EROOR_CANCLE
            }
            FileManagerHelper.cachedatasDownloadWait.remove(data) //等待队列里也去掉
            // When data is not in the running map, remove returns null and no call is cancelled.
            FileManagerHelper.cachedataDownloading.remove(data)?.call?.cancel() //取消下载
            FileDownloadManagerExecutor.notifyItemChanged(cacheList, data)
            FileDownloadManagerExecutor.checkDataHasTransfer()
        }
    }
}

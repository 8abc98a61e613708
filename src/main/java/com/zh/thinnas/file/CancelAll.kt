/*
 * Cancels every item in status 0, 1 or 4 by moving it to status 5 with the cancel error. It then
 * refreshes and saves the whole cache, empties the wait queue and cancels the call of each running
 * entry.
 */
package com.zh.thinnas.file

import com.zh.thinnas.constant.TransferError
import com.zh.thinnas.db.operation.TransferItemDataOpe

/*取消全部*/
object CancelAll : () -> Unit {
    override fun invoke() {
        FileManagerHelper.cachedatasDownload?.let { cacheList ->
            cacheList.filter { it.status == 0 || it.status == 1 || it.status == 4 }
                .forEach {
                    it.apply {
                        status = 5
                        errorStr = TransferError.TRANSFER_EROOR_CANCLE
                    }
                }
            // The whole cache list is refreshed and saved, not only the items changed above.
            FileDownloadManagerExecutor.notifyItemChangedAll(cacheList)
            TransferItemDataOpe.instance.insertOrReplace(cacheList)
            FileManagerHelper.cachedatasDownloadWait.clear() //等待队列里也去掉
            // Each running entry is removed from the map, and its call, if present, is cancelled.
            FileManagerHelper.cachedataDownloading.forEach {
                FileManagerHelper.cachedataDownloading.remove(it.key)?.call?.cancel()
                //取消下载
            }
        }
    }

}

/*
 * Pauses every download whose status is 0 or 1 in FileManagerHelper's cached list, saves and
 * notifies the whole list, empties the wait queue, then removes each active entry and cancels its
 * call. Nothing happens when the cached list is null.
 */
package com.zh.thinnas.file

import com.zh.thinnas.constant.TransferError
import com.zh.thinnas.db.bean.TransferItemData
import com.zh.thinnas.db.operation.TransferItemDataOpe

object PauseAllLambda : () -> Unit {
    override fun invoke() {
        FileManagerHelper.cachedatasDownload?.run {
            for (data: TransferItemData in this)
            {
                // waiting or downloading items become paused
                if(data.status == 0
                    || data.status == 1)
                {
                    data.status = 4
                    data.errorStr = TransferError.TRANSFER_EROOR_PAUSE
                }
            }
            FileDownloadManagerExecutor.notifyItemChangedAll(this)
            TransferItemDataOpe.getInstance().insertOrReplace(this)
            FileManagerHelper.cachedatasDownloadWait.clear()
            // Statuses change before the calls are cancelled, so a download callback on the same
            // item that fails afterwards sees status 4 and skips its delError report.
            for((key, _) in FileManagerHelper.cachedataDownloading)
            {
                FileManagerHelper.cachedataDownloading.remove(key)?.run {
                    call?.cancel()
                }
            }
        }
    }

}

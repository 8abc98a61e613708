/*
 * Moves every item with status 3 in the cached download list back to status 0 with empty error
 * text and appends it to the wait queue, then notifies, saves and calls checkDataHasTransfer.
 */
package com.zh.thinnas.file

import com.zh.thinnas.db.bean.TransferItemData
import com.zh.thinnas.db.operation.TransferItemDataOpe

object RepeatAllFailLambda : () -> Unit {
    override fun invoke() {
        FileManagerHelper.cachedatasDownload?.run {
            for (data: TransferItemData in this) {
                // failed items are queued again as waiting
                if (data.status == 3) {
                    data.status = 0
                    data.errorStr = ""
                    FileManagerHelper.cachedatasDownloadWait.add(data)
                }
            }
            FileDownloadManagerExecutor.notifyItemChangedAll(this)
            // The whole wait queue is saved, including items that were already waiting.
            TransferItemDataOpe.getInstance().insertOrReplace(FileManagerHelper.cachedatasDownloadWait)
            FileDownloadManagerExecutor.checkDataHasTransfer()
        }
    }

}

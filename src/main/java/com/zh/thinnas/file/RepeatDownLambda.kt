/*
 * Requeues one item with status 0 and empty error text, saves and notifies it, then calls
 * checkDataHasTransfer. Nothing happens when the cached download list is null.
 */
package com.zh.thinnas.file

import com.zh.thinnas.db.bean.TransferItemData
import com.zh.thinnas.db.operation.TransferItemDataOpe

class RepeatDownLambda(private val data: TransferItemData) : () -> Unit {
    override fun invoke() {
        FileManagerHelper.cachedatasDownload?.run {
            // back to waiting
            data.status = 0
            data.errorStr = ""
            FileManagerHelper.cachedatasDownloadWait.add(data)
            TransferItemDataOpe.getInstance().insertOrReplace(data)
            FileDownloadManagerExecutor.notifyItemChanged(this, data)
            FileDownloadManagerExecutor.checkDataHasTransfer()
        }
    }
}

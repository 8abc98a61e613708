/*
 * PauseLambda pauses one download: it takes the item out of the wait queue and the active map,
 * cancels its call, saves it and notifies the change, then calls checkDataHasTransfer.
 * OnFailureDownloadLambda zeroes the item's size and offset and then passes the error to
 * FileManagerHelper.delError.
 */
package com.zh.thinnas.file

import com.zh.thinnas.constant.TransferError
import com.zh.thinnas.constant.TransferType
import com.zh.thinnas.db.bean.TransferItemData
import com.zh.thinnas.db.operation.TransferItemDataOpe
import okhttp3.ResponseBody
import retrofit2.Call

class PauseLambda(private val data: TransferItemData) : () -> Unit {
    override fun invoke() {
        FileManagerHelper.cachedatasDownload?.run {
            // paused
            data.status = TransferType.TRANSFER_TYPE_PAUSE
            data.errorStr = TransferError.TRANSFER_EROOR_PAUSE
            FileManagerHelper.cachedatasDownloadWait.remove(data)
            FileManagerHelper.cachedataDownloading.remove(data)?.run {
                call?.cancel()
            }
            TransferItemDataOpe.getInstance().insertOrReplace(data)
            FileDownloadManagerExecutor.notifyItemChanged(this, data)
            FileDownloadManagerExecutor.checkDataHasTransfer()
        }
    }

}

    /**
     * Zeroing current matters because DownloadResponseCallback seeks to data.current, so a retried
     * item is written again from byte 0.
     */
    class OnFailureDownloadLambda(val data: TransferItemData, val t: Throwable, val call: Call<ResponseBody>) : () -> Unit {
    override fun invoke() {
            data.current = 0
            data.fileSize = 0
            FileManagerHelper.delError(t, data, call)
        }
    }

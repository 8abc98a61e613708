/*
 * Handles a failed download call for one item by recording the parsed error and passing the
 * throwable, item and call to delError.
 */
package com.zh.thinnas.file

import com.zh.thinnas.db.bean.TransferItemData
import com.zh.thinnas.mvvm.parseErrorString
import okhttp3.ResponseBody
import retrofit2.Call

class DownloadFailureAction(
    private val item: TransferItemData,
    private val t: Throwable,
    private val call: Call<ResponseBody>
) : () -> Unit {

    override fun invoke() {
        // Only items in status 0 or 1 are handled, so an item already moved on, for example to 5
        // by CancelAll or 6 by DeleteDownload, keeps its current error text.
        if (item.status == 1 || item.status == 0) {
            item.errorStr = parseErrorString(t)
            FileManagerHelper.delError(t, item, call)
        }
    }
}

/*
 * Asks the system media scanner to index one transfer item's file by broadcasting a file URI. Any
 * Throwable raised along the way is swallowed, so callers get no sign of failure.
 */
package com.zh.thinnas.utils

import android.content.Intent
import android.net.Uri
import com.zh.thinnas.MyApplication
import com.zh.thinnas.db.bean.TransferItemData
import java.io.File

object MediaScanUtils {

    fun scanMedia(data: TransferItemData) {
        try {
            val scannerIntent = Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE)
            val contentUri = Uri.fromFile(File(data.filePath))
            scannerIntent.data = contentUri
            MyApplication.context.sendBroadcast(scannerIntent)
        } catch (e: Throwable) {

        }
    }

}

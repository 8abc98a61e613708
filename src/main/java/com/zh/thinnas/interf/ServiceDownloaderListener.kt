/*
 * Per-item transfer callbacks for progress, success or error, each carrying the TransferItemData
 * and its list position.
 */
package com.zh.thinnas.interf

import com.zh.thinnas.db.bean.TransferItemData
import java.io.Serializable

interface ServiceDownloaderListener : Serializable {
    fun prograss(data: TransferItemData, current: Long, size: Long, position: Int)
    fun success(data: TransferItemData, position: Int)
    fun error(data: TransferItemData, ex: Throwable, position: Int)
}

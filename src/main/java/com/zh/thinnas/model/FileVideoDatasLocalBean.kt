/*
 * Immutable pairing of a nullable TransferItemData list with an Int position.
 */
package com.zh.thinnas.model

import com.zh.thinnas.db.bean.TransferItemData

data class FileVideoDatasLocalBean(
    val mDatas: List<TransferItemData>?, val position: Int
)

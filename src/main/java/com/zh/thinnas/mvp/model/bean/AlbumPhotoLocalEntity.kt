/*
 * Same shape as AlbumPhotoEntity but groups TransferItemData; select defaults to false and visibal
 * to View.GONE.
 */
package com.zh.thinnas.mvp.model.bean

import android.view.View
import com.zh.thinnas.db.bean.TransferItemData

data class AlbumPhotoLocalEntity(

    var title: String,
    var data: MutableList<TransferItemData>?,
    var select: Boolean = false,
    var visibal: Int = View.GONE

)

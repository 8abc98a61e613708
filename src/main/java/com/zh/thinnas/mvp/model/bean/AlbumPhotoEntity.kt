/*
 * Titled group of FileBean items with a selection flag and a visibility state.
 */
package com.zh.thinnas.mvp.model.bean

import android.view.View
import com.zh.thinnas.db.bean.FileBean

data class AlbumPhotoEntity(
    var title: String,
    var data: MutableList<FileBean>?,
    var select: Boolean = false,
    var visibal: Int = View.GONE
)

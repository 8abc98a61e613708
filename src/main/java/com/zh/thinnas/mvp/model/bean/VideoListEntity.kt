/*
 * Pairs a FileBean list with optional Meta, but unlike the photo and movie lists it is not
 * Serializable.
 */
package com.zh.thinnas.mvp.model.bean

import com.zh.thinnas.db.bean.FileBean
import com.zh.thinnas.net.Meta

data class VideoListEntity(
        val item: List<FileBean>,
        val meta: Meta?
)

package com.zh.thinnas.mvp.model.bean

import com.zh.thinnas.db.bean.FileBean
import com.zh.thinnas.net.Meta
import java.io.Serializable

/**
 * Same shape as FileCategoryListEntity: the list and its entries can be null.
 */
data class FileListEntity(val item: List<FileBean?>?, val meta: Meta?) : Serializable

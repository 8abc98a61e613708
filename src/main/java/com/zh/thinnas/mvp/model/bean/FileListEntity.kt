package com.zh.thinnas.mvp.model.bean

import com.zh.thinnas.db.bean.FileBean
import com.zh.thinnas.net.Meta
import java.io.Serializable

/**
 * Same shape as FileCategoryListEntity. The JSON parser fills item with a mutable list; a reply
 * without it leaves item null at run time despite the type.
 */
data class FileListEntity(val item: MutableList<FileBean>, val meta: Meta?) : Serializable

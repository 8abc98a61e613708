/*
 * Holds a mutable list of FileBean items plus optional Meta, serializable.
 */
package com.zh.thinnas.mvp.model.bean

import com.zh.thinnas.db.bean.FileBean
import com.zh.thinnas.net.Meta
import java.io.Serializable

data class RecycleListEntity(val item: MutableList<FileBean>, val meta: Meta?) : Serializable

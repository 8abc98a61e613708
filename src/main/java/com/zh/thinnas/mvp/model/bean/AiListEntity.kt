/*
 * Pairs a list of FileBean items with optional Meta, declared Serializable.
 */
package com.zh.thinnas.mvp.model.bean

import com.zh.thinnas.db.bean.FileBean
import com.zh.thinnas.net.Meta
import java.io.Serializable

data class AiListEntity(val item: List<FileBean>, val meta: Meta?) : Serializable

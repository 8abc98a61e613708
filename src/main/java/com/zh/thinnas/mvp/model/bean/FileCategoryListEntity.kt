/*
 * Both the item list and its entries are nullable, so readers must check both levels.
 */
package com.zh.thinnas.mvp.model.bean

import com.zh.thinnas.db.bean.FileBean
import com.zh.thinnas.net.Meta
import java.io.Serializable

data class FileCategoryListEntity(val item: List<FileBean?>?, val meta: Meta?) : Serializable

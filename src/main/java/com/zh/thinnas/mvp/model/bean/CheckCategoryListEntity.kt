/*
 * Holds a non-null list of dirs whose FileBean entries may be null.
 */
package com.zh.thinnas.mvp.model.bean

import com.zh.thinnas.db.bean.FileBean
import java.io.Serializable

data class CheckCategoryListEntity(val dirs: List<FileBean?>) : Serializable

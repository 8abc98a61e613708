/*
 * Wraps one FileBean under item, which may be null, unlike FileBeanEntity.
 */
package com.zh.thinnas.mvp.model.bean

import com.zh.thinnas.db.bean.FileBean
import java.io.Serializable

data class FileMarkEntity(val item: FileBean?) : Serializable

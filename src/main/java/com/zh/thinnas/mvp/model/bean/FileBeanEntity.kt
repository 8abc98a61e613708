/*
 * Wraps a single FileBean under item, which is never null here.
 */
package com.zh.thinnas.mvp.model.bean

import com.zh.thinnas.db.bean.FileBean
import java.io.Serializable

data class FileBeanEntity(val item: FileBean): Serializable

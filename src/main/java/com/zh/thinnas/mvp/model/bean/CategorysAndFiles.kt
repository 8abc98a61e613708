/*
 * Keeps FileBean entries in two separate lists, categorys and files, declared Serializable.
 */
package com.zh.thinnas.mvp.model.bean

import com.zh.thinnas.db.bean.FileBean
import java.io.Serializable

data class CategorysAndFiles(val categorys: List<FileBean>, val files: List<FileBean>) : Serializable

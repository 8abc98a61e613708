/*
 * Keeps FileBean results in separate photo and video lists, both non-null.
 */
package com.zh.thinnas.mvp.model.bean

import com.zh.thinnas.db.bean.FileBean
import java.io.Serializable

data class FileLatelyEntity(val photo: List<FileBean>, val video: List<FileBean>) : Serializable

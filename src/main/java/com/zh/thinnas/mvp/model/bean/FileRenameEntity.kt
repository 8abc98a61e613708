/*
 * Wraps one FileBean as a Serializable value holding a single file.
 */
package com.zh.thinnas.mvp.model.bean

import com.zh.thinnas.db.bean.FileBean

import java.io.Serializable

data class FileRenameEntity(val item: FileBean) : Serializable{}

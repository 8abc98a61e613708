/*
 * Bundles a list of FileBean items with one parent FileBean for moving.
 */
package com.zh.thinnas.mvp.model.bean

import com.zh.thinnas.db.bean.FileBean

data class MoveFileList(
    val fileBeans: List<FileBean>,
    val parentFileBean: FileBean
)

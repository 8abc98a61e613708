/*
 * Groups a FileBean list with a parentId string; both are required.
 */
package com.zh.thinnas.mvp.model.bean

import com.zh.thinnas.db.bean.FileBean

data class CopyFileList(
    val fileBeans: List<FileBean>, val parentId: String
)

/*
 * Pairs a FileBean list with a deleteAllContentFlag that is a String.
 */
package com.zh.thinnas.mvp.model.bean

import com.zh.thinnas.db.bean.FileBean

data class DeleteCategory(
    val fileBeans: List<FileBean>,
    val deleteAllContentFlag: String
)

/*
 * Labels a FileBean list with a title; both can be reassigned, and the list may be null.
 */
package com.zh.thinnas.mvp.model.bean

import com.zh.thinnas.db.bean.FileBean

data class RecycleBinEntity(
        var title: String,
        var data: MutableList<FileBean>?
)

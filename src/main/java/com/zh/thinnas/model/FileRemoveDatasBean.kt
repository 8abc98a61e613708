/*
 * Immutable value holding a nullable list of FileBean records, compared by content.
 */
package com.zh.thinnas.model

import com.zh.thinnas.db.bean.FileBean

data class FileRemoveDatasBean(val mDatas: List<FileBean>?)

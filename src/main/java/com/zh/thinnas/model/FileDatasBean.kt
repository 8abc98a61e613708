/*
 * Bundles a nullable list of FileBean records with a nullable list of integer positions, so
 * callers must handle either being null.
 */
package com.zh.thinnas.model

import com.zh.thinnas.db.bean.FileBean

data class FileDatasBean(
    val mDatas: ArrayList<FileBean>?,
    val position: ArrayList<Int>?
)

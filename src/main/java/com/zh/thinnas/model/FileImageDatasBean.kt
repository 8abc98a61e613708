/*
 * Pairs a nullable FileBean image list with a position inside it.
 */
package com.zh.thinnas.model

import com.zh.thinnas.db.bean.FileBean

data class FileImageDatasBean(val mDatas: List<FileBean>?, val position: Int)

/*
 * Immutable pairing of a nullable FileBean list with an Int position.
 */
package com.zh.thinnas.model

import com.zh.thinnas.db.bean.FileBean

data class FileVideoDatasBean(val mDatas: List<FileBean>?, val position: Int)

/*
 * Holds a nullable list of FileBean items for batch management.
 */
package com.zh.thinnas.model

import com.zh.thinnas.db.bean.FileBean

data class BatchManagerDatasBean(val mDatas: List<FileBean>?)

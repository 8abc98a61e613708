/*
 * Wraps a read-only FileBean list, the same shape as FileDeleteBusBean.
 */
package com.zh.thinnas.model

import com.zh.thinnas.db.bean.FileBean

data class FileRemoveBusBean(val data: List<FileBean>)

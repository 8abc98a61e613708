/*
 * Pairs search results with optional Meta; the result list itself is non-null.
 */
package com.zh.thinnas.mvp.model.bean

import com.zh.thinnas.db.bean.FileBean
import com.zh.thinnas.net.Meta
import java.io.Serializable

data class FileSearchListEntity(val item: List<FileBean>,val meta: Meta?) : Serializable

/*
 * Pairs a read-only FileBean list with Meta, which may be null.
 */
package com.zh.thinnas.mvp.model.bean

import com.zh.thinnas.db.bean.FileBean
import com.zh.thinnas.net.Meta

data class ShareCardList(val item: List<FileBean>, val meta: Meta?)

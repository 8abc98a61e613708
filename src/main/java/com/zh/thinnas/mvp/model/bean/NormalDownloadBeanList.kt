/*
 * Pairs a nullable FileBean list with nullable Meta, so either may be missing.
 */
package com.zh.thinnas.mvp.model.bean

import com.zh.thinnas.db.bean.FileBean
import com.zh.thinnas.net.Meta

data class NormalDownloadBeanList(val item: List<FileBean>?, val meta: Meta?)

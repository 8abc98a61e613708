/*
 * Pairs a FileBean list with optional Meta as one serializable value.
 */
package com.zh.thinnas.mvp.model.bean

import com.zh.thinnas.db.bean.FileBean
import com.zh.thinnas.net.Meta

import java.io.Serializable

data class PhotoListEntity(val item:List<FileBean>,val meta:Meta?):Serializable

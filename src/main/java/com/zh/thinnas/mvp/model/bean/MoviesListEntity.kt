/*
 * Pairs a list of FileBean items with optional Meta as one serializable value.
 */
package com.zh.thinnas.mvp.model.bean

import com.zh.thinnas.db.bean.FileBean
import com.zh.thinnas.net.Meta

import java.io.Serializable

data class MoviesListEntity(
        val item: List<FileBean>,
        val meta: Meta?
):Serializable

/*
 * Holds a mutable, non-null FileBean list plus nullable Meta, and implements Serializable.
 */
package com.zh.thinnas.mvp.model.bean

import com.zh.thinnas.db.bean.FileBean
import com.zh.thinnas.net.Meta
import java.io.Serializable

data class CollectionListEntity(
    val item: MutableList<FileBean>,
    val meta: Meta?
) : Serializable

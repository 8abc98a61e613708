/*
 * Pairs a nullable list of BtEntity with nullable Meta, and implements Serializable.
 */
package com.zh.thinnas.mvp.model.bean

import com.zh.thinnas.db.bean.BtEntity
import com.zh.thinnas.net.Meta
import java.io.Serializable

data class BtListEntity(
    val item: List<BtEntity>?,
    val meta: Meta?
) :
    Serializable

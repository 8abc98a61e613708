package com.zh.thinnas.db.bean

import java.io.Serializable

/**
 * A browser bookmark of the download tab (the cloud bookMark calls); collection_num counts how many users
 * keep it. Times are in seconds.
 */
data class BookMarkBean(
    val mark_id: String,
    val name: String,
    val url: String,
    val collection_num: Int = 0,
    val created_at: Long = 0,
    val updated_at: Long = 0
) : Serializable

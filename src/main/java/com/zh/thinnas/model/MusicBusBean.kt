/*
 * Immutable value of a nullable fileId, an Int position, a hideAdd flag and an Int status.
 */
package com.zh.thinnas.model

data class MusicBusBean(
    val fileId: String?, val position: Int,
    val hideAdd: Boolean,
    val status: Int
)

/*
 * Carries two non-null strings, a file id and a file snapshot, with value-based equality.
 */
package com.zh.thinnas.model

data class RefreshCoverBusBean(
    val fileId: String,
    val fileSnapshot:String
)

/*
 * Parent id and file ids, each held as a single string.
 */
package com.zh.thinnas.model

data class FileAddBean(
        val parentId: String,
        val fileIds: String
)

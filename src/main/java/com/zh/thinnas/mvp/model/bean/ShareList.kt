package com.zh.thinnas.mvp.model.bean

/**
 * Result of the old share call: the shared entries, each with its download path.
 */
data class ShareList(val item: List<ShareItem>?) {
    data class ShareItem(
        val file_name: String,
        val file_size: String,
        val file_path: String,
        val download_url: String,
        val isFile: Boolean
    )
}

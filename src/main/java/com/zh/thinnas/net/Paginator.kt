/*
 * Holds paging values: total, per_page, current_page and total_pages.
 */
package com.zh.thinnas.net

data class Paginator(
    val total: Int,
    val per_page: Int,
    val current_page: Int,
    val total_pages: Int
)

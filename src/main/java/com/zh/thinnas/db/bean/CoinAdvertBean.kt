package com.zh.thinnas.db.bean

/**
 * One card of the coin page's advert strip: image, title, text and the page it opens.
 */
data class CoinAdvertBean(
    val id: String,
    val title: String,
    val des: String,
    val imgUrl: String,
    val url: String
)

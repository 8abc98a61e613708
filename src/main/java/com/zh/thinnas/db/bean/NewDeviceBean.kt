package com.zh.thinnas.db.bean

/**
 * A product advert on the home page (jqkj/file/getAD): title, picture and the page it opens.
 */
data class NewDeviceBean(
    val title: String,
    val imgurl: String?,
    val adurl: String
)

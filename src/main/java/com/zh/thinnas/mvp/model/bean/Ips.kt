/*
 * Lists URLs and keeps one mutable current_url that callers can reassign after construction.
 */
package com.zh.thinnas.mvp.model.bean

data class Ips(
    val urls: List<String>,
    var current_url: String =""
)

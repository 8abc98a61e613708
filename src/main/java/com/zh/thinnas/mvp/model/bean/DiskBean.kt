package com.zh.thinnas.mvp.model.bean

import java.io.Serializable

//未挂载的磁盘信息
data class DiskBean(
        val description: String,
        val device_name: String,
        //磁盘是否可以使用
        val is_available: Boolean,
        val model: String,
        val size: String,
        val vendor: String,
        var select: Boolean = false): Serializable

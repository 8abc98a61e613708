/*
 * Serializable record of device_id, uid and username, all of them non-null strings.
 */
package com.zh.thinnas.mvp.model.bean

import java.io.Serializable

data class BindDeviceEntity(
    val device_id : String,
    val uid : String,
    val username : String) :Serializable

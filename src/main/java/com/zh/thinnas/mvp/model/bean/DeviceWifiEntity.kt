/*
 * Serializable result carrying DeviceWifi items from the db.bean package, not this package's
 * DeviceWifi, with an Int status and msg.
 */
package com.zh.thinnas.mvp.model.bean

import java.io.Serializable

data class DeviceWifiEntity(
    val items: List<com.zh.thinnas.db.bean.DeviceWifi>,
    val status: Int,
    val msg: String
) : Serializable

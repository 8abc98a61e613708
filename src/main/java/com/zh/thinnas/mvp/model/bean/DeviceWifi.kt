/*
 * Serializable record of an SSID and a reassignable strength, both stored as strings.
 */
package com.zh.thinnas.mvp.model.bean

import java.io.Serializable

data class DeviceWifi(val SSID: String, var strength: String) : Serializable

/*
 * Java-serializable value holding a fixed ssid and a password that can be reassigned after
 * construction.
 */
package com.zh.thinnas.mvp.model.bean

import java.io.Serializable

data class DeviceConfigWifiEntity(val ssid: String, var password: String) : Serializable

/*
 * Carries non-null device_id and mac strings, and is not declared Serializable.
 */
package com.zh.thinnas.mvp.model.bean

data class  DeviceQrcodeInfo(val device_id: String, val mac: String)

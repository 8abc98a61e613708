/*
 * Immutable wrapper around one DeviceBean, equal when the wrapped DeviceBean is equal.
 */
package com.zh.thinnas.model

data class UnBindDeviceStatus(val deviceBean: DeviceBean)

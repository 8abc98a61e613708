/*
 * Wraps exactly one non-null DeviceBeanQrcodeInfo in its item property.
 */
package com.zh.thinnas.model

data class ScanDeviceEntity(
    val item: DeviceBeanQrcodeInfo
)

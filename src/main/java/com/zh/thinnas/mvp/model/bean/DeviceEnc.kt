/*
 * Couples a DeviceEncryTion value with a non-null ip string; neither field can be reassigned.
 */
package com.zh.thinnas.mvp.model.bean

data class DeviceEnc(
    val fileBean: DeviceEncryTion,
    val ip: String
)

/*
 * Pairs one DeviceBean with a nullable spaceId string in an immutable data class.
 */
package com.zh.thinnas.mvp.model.bean

import com.zh.thinnas.model.DeviceBean

data class DeviceBeanDetail(
    val data: DeviceBean,
    val spaceId: String?)

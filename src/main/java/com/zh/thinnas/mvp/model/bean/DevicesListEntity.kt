/*
 * Holds a DeviceBean list and a nullable Meta that has no default, unlike DeviceBeanListDetail.
 */
package com.zh.thinnas.mvp.model.bean

import com.zh.thinnas.model.DeviceBean
import com.zh.thinnas.net.Meta

data class DevicesListEntity(val item: List<DeviceBean>, val meta: Meta?)

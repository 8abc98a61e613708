/*
 * Holds a list of DeviceBean items plus an optional Meta, which defaults to null when omitted.
 */
package com.zh.thinnas.mvp.model.bean

import com.zh.thinnas.model.DeviceBean
import com.zh.thinnas.net.Meta

data class DeviceBeanListDetail(
        val item: List<DeviceBean>,
        val meta: Meta? = null)

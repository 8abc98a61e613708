/*
 * Device space list together with total, available and used space, each kept as a string, plus an
 * optional Meta.
 */
package com.zh.thinnas.model

import com.zh.thinnas.net.Meta

data class DeviceSpaceShareListBean(
        val item: List<DeviceSpaceBean>,
        val total_space:String,
        val available_space:String,
        val used_space:String,
        val meta: Meta?
)

/*
 * List of device spaces under item, with an optional Meta that may be null.
 */
package com.zh.thinnas.model

import com.zh.thinnas.net.Meta

data class DeviceSpaceListBean(
        val item: List<DeviceSpaceBean>,
        val meta: Meta?
)

/*
 * Holds a mutable list of DeviceEncryTion items, so callers can add or remove entries in place,
 * plus a nullable Meta.
 */
package com.zh.thinnas.mvp.model.bean

import com.zh.thinnas.net.Meta

data class DeviceListEncryTion(val item: MutableList<DeviceEncryTion>, val meta: Meta?)

/*
 * Wraps a single DeviceLoginBean under an item field.
 */
package com.zh.thinnas.model

data class DeviceLoginBeanContain(
    val item: DeviceLoginBean
)

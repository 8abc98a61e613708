/*
 * Wraps a single DeviceDisk so it travels as one object.
 */
package com.zh.thinnas.model

data class DeviceDiskInfoBusBean(val data: DeviceDisk)

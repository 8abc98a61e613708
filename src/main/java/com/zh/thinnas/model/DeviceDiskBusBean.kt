/*
 * Wraps a non-null list of DeviceDisk entries as one value.
 */
package com.zh.thinnas.model

data class DeviceDiskBusBean(val data: List<DeviceDisk>)

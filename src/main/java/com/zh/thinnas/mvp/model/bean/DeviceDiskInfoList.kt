/*
 * Wraps a nullable list of ParttionInfo entries, so callers must handle null separately from an
 * empty list.
 */
package com.zh.thinnas.mvp.model.bean

import com.zh.thinnas.model.ParttionInfo

data class DeviceDiskInfoList(val parttions: List<ParttionInfo>?)

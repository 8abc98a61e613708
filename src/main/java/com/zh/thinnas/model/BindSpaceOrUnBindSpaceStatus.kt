/*
 * Pairs an integer bind status with an optional device space, defaulting to null.
 */
package com.zh.thinnas.model

data class BindSpaceOrUnBindSpaceStatus(val status: Int, val deviceSpaceBean: DeviceSpaceBean? = null)

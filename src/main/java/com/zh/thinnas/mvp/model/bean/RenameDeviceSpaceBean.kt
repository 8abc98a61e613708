package com.zh.thinnas.mvp.model.bean

import com.zh.thinnas.model.DeviceSpaceBean

/**
 * 重命名磁盘空间
 */
data class RenameDeviceSpaceBean(val name: String, val deviceSpace: DeviceSpaceBean)

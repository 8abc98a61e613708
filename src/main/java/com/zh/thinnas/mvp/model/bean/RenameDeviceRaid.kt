package com.zh.thinnas.mvp.model.bean

import com.zh.thinnas.model.DeviceBean

/**
 * 重命名RAID
 */
data class RenameDeviceRaid(val name: String, val deviceBean: DeviceBean)

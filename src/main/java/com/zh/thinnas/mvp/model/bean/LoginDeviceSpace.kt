/*
 * Login result for a device space, also flagging whether the space changed.
 */
package com.zh.thinnas.mvp.model.bean

import com.zh.thinnas.model.DeviceSpaceBean

data class LoginDeviceSpace(
    val status: Int,
    val msg: String?,
    val deviceSpaceBean: DeviceSpaceBean,
    val isChangeSpace: Boolean
)

/*
 * Carries a login result's status code, optional message and the DeviceBean.
 */
package com.zh.thinnas.mvp.model.bean

import com.zh.thinnas.model.DeviceBean

data class LoginDevice(
    val status: Int,
    val msg: String?,
    val deviceBean: DeviceBean
)

package com.zh.thinnas.mvp.model.bean

/**
 * NAS login credentials; Base64Utils.loginNasString turns the JSON of this into the "hash" sent to
 * <nas>/majordom/api/v1/login and device/bind_space.
 */
data class EncryPasswordToNAS(val phone: String, val password: String)

/*
 * Wraps one BindDeviceEntity; both types implement Serializable.
 */
package com.zh.thinnas.mvp.model.bean

import java.io.Serializable

data class BindDeviceBean(val item :BindDeviceEntity) :Serializable

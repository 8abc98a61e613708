/*
 * Serializable holder for a read-only string list ct and a nullable ip that can be reassigned.
 */
package com.zh.thinnas.mvp.model.bean

import java.io.Serializable

data class DeviceEncryTion(val ct: List<String>, var ip: String?) : Serializable

/*
 * Serializable login result holding a token string and a Long expire value.
 */
package com.zh.thinnas.model

import java.io.Serializable

data class DeviceLoginBean (
        val token:String,
        val expire:Long
):Serializable

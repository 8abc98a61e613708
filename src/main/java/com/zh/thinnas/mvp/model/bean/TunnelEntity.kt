/*
 * Serializable client and server flags plus a nullable ports string.
 */
package com.zh.thinnas.mvp.model.bean

import java.io.Serializable

data class TunnelEntity(
        val is_client:Boolean,
        val is_server:Boolean,
        val ports:String?
):Serializable{
}

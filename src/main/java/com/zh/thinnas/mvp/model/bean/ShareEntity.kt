/*
 * Holds share url, uri, password and username; isUseUrl defaults to false.
 */
package com.zh.thinnas.mvp.model.bean

data class ShareEntity(val url:String,var uri:String,val password:String,val username:String,var isUseUrl:Boolean=false)

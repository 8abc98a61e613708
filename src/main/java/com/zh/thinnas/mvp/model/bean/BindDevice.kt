/*
 * Pairs a BindDeviceBean with an IP address string; neither may be null.
 */
package com.zh.thinnas.mvp.model.bean

data class BindDevice(val data : BindDeviceBean,
                      val ip : String)

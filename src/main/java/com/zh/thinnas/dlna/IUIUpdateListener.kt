package com.zh.thinnas.dlna

import com.hpplay.sdk.source.browse.api.LelinkServiceInfo

/**
 * 绑定、搜索和连接事件监听器
 */
interface IUIUpdateListener {
    //绑定成功
    fun onBindSuccess()
    //搜索到设备列表
    fun onUpdateDevices(mDevices: List<LelinkServiceInfo>?)
    //设备连接成功
    fun onConnect(info: LelinkServiceInfo)
    //设备连接中断
    fun onDisconnect(info: LelinkServiceInfo?)
    //网络切换
    fun onNetChanged()
    //停止搜索
    fun onSearchStop()
    //连接失败
    fun onConnectFailed(msg: String)
}

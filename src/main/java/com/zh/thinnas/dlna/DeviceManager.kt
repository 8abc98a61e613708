/*
 * Turns Lelink SDK bind, browse and connect callbacks into toasts and into calls on one UI
 * listener held by the shared instance. The three listener fields carry the SDK callback types,
 * and setUIListener picks which UI receives the results. Until a UI listener is set, or after it
 * is set to null, only the toasts appear. selectInfo holds the connected device: it is set on
 * every connect and cleared only by the disconnect state that also notifies the UI.
 */
package com.zh.thinnas.dlna

import android.text.TextUtils
import com.hpplay.sdk.source.api.IBindSdkListener
import com.hpplay.sdk.source.api.IConnectListener
import com.hpplay.sdk.source.browse.api.IBrowseListener
import com.hpplay.sdk.source.browse.api.LelinkServiceInfo
import com.zh.thinnas.utils.ToastUtils

/**
 * 设备管理类，监听设备绑定、搜索和连接事件，并分发给上层UI
 */
class DeviceManager {
    companion object {
        val sInstance = DeviceManager()
    }

    /**
     * Single receiver: setting a new one replaces the old one. Every call site uses ?., so events
     * are dropped silently while this is null.
     */
    private var uiListener: IUIUpdateListener? = null

    /**
     * 已投射过的设备，成功连接的设备
     */
    var selectInfo: LelinkServiceInfo? = null

    /**
     * SDK绑定结果回调，绑定成功时通知UI
     */
    val bindListener = IBindSdkListener { result: Boolean ->
        if (result) {
            // A false result is ignored, with no toast and no UI call.
            uiListener?.onBindSuccess()
        }
    }

    /**
     * 搜索状态：-1 授权失败，2 停止搜索，3 搜索超时
     */
    val browseListener = object : IBrowseListener {
        override fun onBrowse(
            state: Int,
            list: MutableList<out LelinkServiceInfo>
        ) {
            // State -1 returns before the UI update, so no device list is forwarded. States 2 and
            // 3 show a toast and still pass the list on, and any other state passes it on with no
            // toast.
            if (state == -1) {
                ToastUtils.showShortToast("授权失败")
                return
            } else if (state == 2){
                ToastUtils.showShortToast("停止搜索")
            } else if (state == 3) {
                ToastUtils.showShortToast("搜索超时")
            }
            uiListener?.onUpdateDevices(list)
        }

    }

    // 连接断开回调：按状态码和附加码提示对应信息
    val connectListener = object : IConnectListener {
        override fun onConnect(info: LelinkServiceInfo, type: Int) {
            ToastUtils.showShortToast("${info.name}连接成功")
            // Set before the UI is notified, so the listener can already read selectInfo inside
            // onConnect.
            selectInfo = info
            uiListener?.onConnect(info)
        }

        override fun onDisconnect(info: LelinkServiceInfo, state: Int, ret: Int) {
            // Null for any state other than the three handled ones. For example, state 212012
            // gives the waiting text for any ret, while state 212010 with ret 212013 falls through
            // to the generic failure text.
            val errorMsg =
                if (state == 212010) {
                    if (ret == 212018) {
                        "${info.name}不在线"
                    } else {
                        "${info.name}连接失败"
                    }
                }
                else if (state == 212012) "${info.name}等待用户确认"
                else if (state == 212000) {
                    if (ret == 212013) {
                        "${info.name}连接被拒绝"
                    } else if (ret == 212014) {
                        "${info.name}防骚扰响应超时"
                    } else if (ret == 212015) {
                        "${info.name}已被加入投屏黑名单"
                    } else if (ret == 212018) {
                        "${info.name}不在线"
                    } else {
                        "${info.name}连接断开"
                    }
                } else { null }
            // Only this state clears selectInfo and tells the UI. The other states just show a
            // toast.
            if (state == 212000) {
                selectInfo = null
                uiListener?.onDisconnect(info)
            }
            // A null message falls back to the raw codes, so state 5 with ret 7 shows
            // "onDisconnect 5/7".
            ToastUtils.showShortToast(
                if (TextUtils.isEmpty(errorMsg)) "onDisconnect $state/$ret" else errorMsg!!
            )
        }
    }

    fun setUIListener(listener: IUIUpdateListener?) {
        uiListener = listener
    }
}

/*
 * Applies a reachability check to a DeviceBean: on success its current_url is switched to
 * nas_public_url and connectWifiFlag is set before the listener hears true; on failure the device
 * is left unchanged and the listener hears false.
 */
package com.zh.thinnas.mvp.presenter

import com.zh.thinnas.model.DeviceBean
import com.zh.thinnas.model.PingNetBean
import com.zh.thinnas.utils.ToastUtils

internal class CheckDeviceResultHandler(
    private val device: DeviceBean,
    private val listener: (DeviceBean, Boolean, PingNetBean) -> Unit,
    private val isShowToast: Boolean
) : (PingNetBean) -> Unit {

    override fun invoke(pingNetBean: PingNetBean) {
        if (pingNetBean.isResult) {
            device.current_url = device.nas_public_url
            device.connectWifiFlag = true
            listener(device, true, pingNetBean)
        } else {
            if (isShowToast) ToastUtils.showShortToast("请确定访问空间的外网穿透是否成功")
            listener(device, false, pingNetBean)
        }
    }
}

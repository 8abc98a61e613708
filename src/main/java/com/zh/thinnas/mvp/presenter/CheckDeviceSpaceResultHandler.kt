/*
 * Applies a reachability check to a DeviceSpaceBean, marking it connected on success and reporting
 * either outcome to the listener together with the ping result.
 */
package com.zh.thinnas.mvp.presenter

import com.zh.thinnas.model.DeviceSpaceBean
import com.zh.thinnas.model.PingNetBean
import com.zh.thinnas.utils.ToastUtils
import kotlin.jvm.internal.Ref

internal class CheckDeviceSpaceResultHandler(
    private val device: DeviceSpaceBean,
    private val connectUrl: Ref.ObjectRef<String>,
    private val listener: (DeviceSpaceBean, Boolean, PingNetBean) -> Unit,
    private val isShowToast: Boolean

) : (PingNetBean) -> Unit {

    override fun invoke(pingNetBean: PingNetBean) {
        if (pingNetBean.isResult) {
            // connectUrl.element is read when the result arrives, not when this handler is built,
            // so a URL stored into the shared reference afterwards is the one applied.
            device.current_url = connectUrl.element
            device.connectWifiFlag = true
            listener(device, true, pingNetBean)
        } else {
            if (isShowToast) ToastUtils.showShortToast("请确定访问空间的外网穿透是否成功")
            listener(device, false, pingNetBean)
        }
    }
}

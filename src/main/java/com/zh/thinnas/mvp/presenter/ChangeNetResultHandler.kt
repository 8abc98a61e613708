/*
 * On a successful ping, marks the device as connected through the tested URL; otherwise it can
 * show a toast.
 */
package com.zh.thinnas.mvp.presenter

import com.zh.thinnas.model.DeviceSpaceBean
import com.zh.thinnas.model.PingNetBean
import com.zh.thinnas.utils.ToastUtils
import kotlin.jvm.internal.Ref

class ChangeNetResultHandler(private val data: DeviceSpaceBean,connectUrlRef: Ref.ObjectRef<String>,val isShowToast:Boolean) : (PingNetBean) -> Unit {
    private val connectUrl: Ref.ObjectRef<String> = connectUrlRef
    override fun invoke(pingNetBean: PingNetBean) {
        if (pingNetBean.isResult) {
            // The element is read only when the ping finishes, so the latest value written into
            // the shared ref is used.
            data.current_url = connectUrl.element
            data.connectWifiFlag = true
        } else if (isShowToast) {
            ToastUtils.showShortToast("请确定访问空间的外网穿透是否成功")

        }
    }
}

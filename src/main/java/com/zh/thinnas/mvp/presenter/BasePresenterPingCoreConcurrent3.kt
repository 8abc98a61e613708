/*
 * Chooses the first reachable address for a space without telling any caller: a success clears the
 * shared flag and sets current_url and connectWifiFlag, while failures only add to the shared
 * count.
 */
package com.zh.thinnas.mvp.presenter

import com.zh.thinnas.model.DeviceSpaceBean
import com.zh.thinnas.model.PingNetBean
import com.zh.thinnas.utils.ToastUtils
import kotlin.jvm.internal.Ref

/**
 * 备注：
 * 处理单个地址的 ping 结果：第一个连通的地址成为当前地址，不回调
 */
internal class BasePresenterPingCoreConcurrent3(
    private val flag: Ref.BooleanRef,
    private val data: DeviceSpaceBean,
    private val urlList: MutableList<String>,
    private val index: Int,
    private val resultCount: Ref.IntRef,
    private val isShowToast: Boolean
) :
    (PingNetBean) -> Unit {
    override fun invoke(it: PingNetBean) {
        if (flag.element) {
            if (it.isResult) {
                flag.element = false
                data.current_url = urlList[index]
                data.connectWifiFlag = true
            } else {
                resultCount.element++
                if (resultCount.element == urlList.size) {
                    if (isShowToast) {
                        ToastUtils.showShortToast("请检查手机网络是否和访问空间在同一wifi下,或者访问空间是否支持外网访问")
                    }
                }
            }
        }
    }
}

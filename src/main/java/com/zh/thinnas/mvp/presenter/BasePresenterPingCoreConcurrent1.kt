/*
 * Handles the ping result of one address from a list pinged together, sharing flag and resultCount
 * with the handlers for the other addresses. The first success clears flag, makes that address the
 * device's current_url, marks it as on wifi and reports true; once flag is clear, every later
 * result is ignored.
 */
package com.zh.thinnas.mvp.presenter

import com.zh.thinnas.model.DeviceBean
import com.zh.thinnas.model.PingNetBean
import com.zh.thinnas.utils.ToastUtils
import kotlin.jvm.internal.Ref

/**
 * 备注：
 * 处理单个地址的 ping 结果：第一个连通的地址成为当前地址，全部失败时回调 false
 */
internal class BasePresenterPingCoreConcurrent1(
    private val flag: Ref.BooleanRef,
    private val data: DeviceBean,
    private val urlList: MutableList<String>,
    private val index: Int,
    private val listener: (data: DeviceBean, result: Boolean, pingNet: PingNetBean?) -> Unit,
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
                listener(data, true, it)
            } else {
                resultCount.element++
                if (resultCount.element == urlList.size) {
                    if (isShowToast) {
                        ToastUtils.showShortToast("请检查手机网络是否和访问空间在同一wifi下,或者访问空间是否支持外网访问")
                    }
                    listener(data, false, it)
                }
            }
        }
    }
}

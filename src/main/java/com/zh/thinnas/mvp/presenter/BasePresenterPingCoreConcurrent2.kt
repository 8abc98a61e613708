/*
 * Same first-success-wins handling for a space: each address's handler shares flag and
 * resultCount, and the first reachable address becomes current_url with connectWifiFlag set before
 * true is reported.
 */
package com.zh.thinnas.mvp.presenter

import com.zh.thinnas.model.DeviceSpaceBean
import com.zh.thinnas.model.PingNetBean
import com.zh.thinnas.utils.ToastUtils
import kotlin.jvm.internal.Ref

/**
 * 备注：
 * 处理单个地址的 ping 结果：第一个连通的地址成为当前地址，全部失败时回调 false
 */
internal class BasePresenterPingCoreConcurrent2(
    private val flag: Ref.BooleanRef,
    private val data: DeviceSpaceBean,
    private val urlList: MutableList<String>,
    private val index: Int,
    private val listener: (data: DeviceSpaceBean, result: Boolean, pingNet: PingNetBean?) -> Unit,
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
                // Failures are counted across all handlers; only when every address has failed,
                // for example the second of two, is false reported, with a toast if isShowToast is
                // set.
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

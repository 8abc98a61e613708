/*
 * Any response to the ping, whatever its content, marks the given PingNetBean as reachable, passes
 * it to the listener and then logs the response.
 */
package com.zh.thinnas.mvp.presenter

import com.orhanobut.logger.Logger
import com.zh.thinnas.model.PingNetBean
import com.zh.thinnas.net.BaseResponse
import com.zh.thinnas.utils.JsonPrint
import io.reactivex.functions.Consumer

/**
 * 备注：
 * ping 请求有响应即视为连通
 */
internal class BasePresenterPingNetDisposable1(
    private val pingNetBean: PingNetBean,
    private val listener: (pingNet: PingNetBean) -> Unit
) : Consumer<BaseResponse<Any>> {
    override fun accept(t: BaseResponse<Any>) {
        pingNetBean.isResult = true
        listener(pingNetBean)
        Logger.d("pingNet" + JsonPrint.toJsonString(t))
    }
}

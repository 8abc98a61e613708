/*
 * Requests a network tunnel change once a connectivity check passes. The client and server flags
 * and the ports string are sent to the model's doTunnelNet. The inner consumers then give the
 * presenter's view either the parsed tunnel list or an error. Each branch that ends without a
 * reply dismisses the loading indicator when a view is attached.
 */
package com.zh.thinnas.mvp.presenter

import com.alibaba.fastjson.JSON
import com.orhanobut.logger.Logger
import com.zh.thinnas.model.DeviceSpaceBean
import com.zh.thinnas.model.PingNetBean
import com.zh.thinnas.mvp.model.bean.TunnelListEntity
import com.zh.thinnas.net.BaseResponse
import com.zh.thinnas.net.exception.ExceptionHandle
import com.zh.thinnas.utils.JsonPrint
import io.reactivex.functions.Consumer

internal class DoTunnelNetLambda(
    private val presenter: BasePresenter,
    private val isClient: Boolean,
    private val isServer: Boolean,
    private val ports: String
) : Function3<DeviceSpaceBean, Boolean, PingNetBean?, Unit> {

    override fun invoke(data: DeviceSpaceBean, pingResult: Boolean, pingBean: PingNetBean?) {
        if (pingResult) {
            if (pingBean != null && pingBean.isResult) {
                presenter.model.run {
                    val map: MutableMap<String, String> = mutableMapOf()
                    // Booleans are sent in text form, so isClient true becomes "true"; ports is
                    // sent as given.
                    map["is_client"] = isClient.toString()
                    map["is_server"] = isServer.toString()
                    map["ports"] = ports
                    val subscribe =
                        doTunnelNet(map).subscribe(
                            OnSuccess(), OnError()
                        )
                    presenter.addSubscription(subscribe)
                }
            } else {
                presenter.mRootView?.run {
                    dismissLoading()
                }
                Logger.d("doTunnelNet $pingBean")
            }
        } else {
            presenter.mRootView?.run {
                dismissLoading()
            }
            Logger.d("doTunnelNet result false")
        }
    }

    inner class OnSuccess : Consumer<BaseResponse<Any>> {
        override fun accept(it: BaseResponse<Any>) {
            presenter.mRootView?.run {
                dismissLoading()
                // Status 0 is success; any other status shows msg with that status and skips the
                // parsing below.
                if (it.status != 0) {
                    showError(it.msg, it.status)
                } else {
                    // Because data arrives untyped, fastjson serializes it back to JSON text and
                    // parses that as TunnelListEntity. Only its item field reaches setTunnelNet.
                    setTunnelNet(
                        JSON.parseObject(JSON.toJSONString(it.data),
                            TunnelListEntity::class.java).item
                    )
                }
                Logger.d("doTunnelNet" + JsonPrint.toJsonString(it))
            }
        }
    }

    inner class OnError : Consumer<Throwable> {
        override fun accept(error: Throwable) {
            presenter.mRootView?.run {
                dismissLoading()
                // handleException runs before errorCode is read, by left-to-right argument order.
                showError(ExceptionHandle.handleException(error),
                    ExceptionHandle.errorCode)
            }
        }
    }

}

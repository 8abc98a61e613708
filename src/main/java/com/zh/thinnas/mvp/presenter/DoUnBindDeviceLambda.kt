/*
 * Unbinds a device after a connectivity check. On a positive ping it sends the current user's uid
 * and a delete flag to the device's own unbind endpoint, with the device's space token. It reports
 * the outcome to the presenter's view through the inner OnSuccess and OnError consumers. Both the
 * request and the success callback use the deviceBean given at construction.
 */
package com.zh.thinnas.mvp.presenter

import com.orhanobut.logger.Logger
import com.zh.thinnas.MyApplication
import com.zh.thinnas.model.DeviceBean
import com.zh.thinnas.model.PingNetBean
import com.zh.thinnas.net.BaseResponse
import com.zh.thinnas.net.exception.ExceptionHandle
import io.reactivex.functions.Consumer

internal class DoUnBindDeviceLambda(
    private val presenter: BasePresenter,
    private val deleteData: Boolean,
    private val deviceBean: DeviceBean
) : Function3<DeviceBean, Boolean, PingNetBean?, Unit> {

    override fun invoke(data: DeviceBean, pingResult: Boolean, pingBean: PingNetBean?) {
        if (pingResult) {
            if (pingBean != null && pingBean.isResult) {
                // MyApplication.user must hold a value at this point; the !! throws when it does
                // not.
                MyApplication.user.value!!.uid.run {
                    mapOf(
                        "uid" to this,
                        "is_del" to if (deleteData) "1" else "0"
                    ).run {
                        val subscribe =
                            presenter.model.doUnBindDevice(
                                this,
                                deviceBean.current_url + "/api/v1/device/unbind_device",
                                "Bearer " + deviceBean.space_token)
                                .subscribe(OnSuccess(), OnError()
                                )
                        presenter.addSubscription(subscribe)
                    }
                }
            } else {
                presenter.mRootView?.run {
                    dismissLoading()
                }
                Logger.d("doUnBindDevice $pingBean")
            }
        } else {
            presenter.mRootView?.run {
                dismissLoading()
            }
            Logger.d("doUnBindDevice result false")
        }
    }

    inner class OnSuccess : Consumer<BaseResponse<Any>> {
        override fun accept(it: BaseResponse<Any>) {
            presenter.mRootView?.run {
                dismissLoading()
                if (it.status != 0) {
                    showError(it.msg, it.status)
                } else {
                    // On status 0, the view receives the same deviceBean that was used to build
                    // the request.
                    setUnBindDevice(deviceBean)
                }
                Logger.d("doUnBindDevice")
            }
        }
    }

    inner class OnError : Consumer<Throwable> {
        override fun accept(error: Throwable) {
            presenter.mRootView?.run {
                dismissLoading()
                showError(ExceptionHandle.handleException(error),
                    ExceptionHandle.errorCode)
            }
        }
    }

}

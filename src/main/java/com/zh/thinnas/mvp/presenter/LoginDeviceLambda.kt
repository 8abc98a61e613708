/*
 * Logs in to a device once a connectivity check has reported back through invoke, sending the
 * stored hash to that device's login endpoint. The request runs only when the success flag and the
 * ping's isResult are both true. Otherwise it closes loading and logs. Its handlers update
 * deviceBean, not the device passed to invoke.
 */
package com.zh.thinnas.mvp.presenter

import com.orhanobut.logger.Logger
import com.zh.thinnas.model.DeviceBean
import com.zh.thinnas.model.PingNetBean

class LoginDeviceLambda(val presenter: BasePresenter, val hash: String, val deviceBean: DeviceBean) : ((DeviceBean, Boolean, PingNetBean?) -> Unit) {
    override operator fun invoke(device: DeviceBean, result: Boolean, bean: PingNetBean?) {
        if (result) {
            if (bean?.isResult == true) {
                val map = mapOf("hash" to hash)
                // The endpoint is the invoked device's current_url with "/api/v1/login" appended.
                presenter.addSubscription(presenter.model.doLoginDevice(map, device.current_url + "/api/v1/login")
                        .subscribe(LoginDeviceResponseConsumer(this), LoginDeviceErrorConsumer(this)))
            } else {
                presenter.mRootView?.dismissLoading()
                Logger.d("doLoginDevice $bean")
            }
        } else {
            presenter.mRootView?.dismissLoading()
            Logger.d("doLoginDevice result false")
        }
    }

}

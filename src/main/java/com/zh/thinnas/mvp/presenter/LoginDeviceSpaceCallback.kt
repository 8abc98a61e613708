/*
 * Checks the outcome of a device-space ping and, if it succeeded, logs in to that space's server.
 * With a true result and a successful ping, it posts the hash to the space's current_url plus
 * "/api/v1/login". The reply goes to LoginDeviceSpaceResponseConsumer or LoginDeviceSpaceError,
 * which read presenter, deviceSpace and isChangeSpace back from this object. A false result
 * reports ErrorStatus.PING_ERROR to the view instead.
 */
package com.zh.thinnas.mvp.presenter

import com.orhanobut.logger.Logger
import com.zh.thinnas.model.DeviceSpaceBean
import com.zh.thinnas.model.PingNetBean
import com.zh.thinnas.net.exception.ErrorStatus

class LoginDeviceSpaceCallback internal constructor(
    val presenter: BasePresenter,
    private val hash: String,
    val deviceSpace: DeviceSpaceBean,
    val isChangeSpace: Boolean
) : Function3<DeviceSpaceBean, Boolean, PingNetBean?, Unit> {
    override fun invoke(resultData: DeviceSpaceBean, result: Boolean, pingNet: PingNetBean?) {
        if (result) {
            // A true result with a missing or failed ping only clears the loading state and logs,
            // and the view gets no error callback.
            if (pingNet == null || !pingNet.isResult) {
                presenter.mRootView?.dismissLoading()
                Logger.d("doLoginDeviceSpace $pingNet")
            } else {
                val disposable = presenter.model.doLoginDevice(
                        mapOf("hash" to hash),  resultData.current_url + "/api/v1/login")
                        .subscribe(
                            LoginDeviceSpaceResponseConsumer(this),
                            LoginDeviceSpaceError(this)
                        )
                presenter.addSubscription(disposable)
            }
            return  }
        // When result is false, the view receives the original deviceSpace and isChangeSpace along
        // with the ping error.
        val mView = presenter.mRootView
        if (mView != null) {
            mView.dismissLoading()
            Logger.d("doLoginDeviceSpace result false")
            mView.setLoginDeviceSpace(
                ErrorStatus.PING_ERROR,
                "请检查服务器是否外网能访问",
                deviceSpace, isChangeSpace
            )
        }
    }


}

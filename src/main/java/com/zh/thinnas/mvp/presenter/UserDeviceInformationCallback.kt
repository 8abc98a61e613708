/*
 * Fills a caller-supplied map with uid and device_id once the earlier check passes, then sends it
 * through presenter.model.doBindDeviceGoBack. The reply goes to UserDeviceInformationSuccess or
 * UserDeviceInformationError. The map is written in place, so the caller's map gains these keys
 * and loses any earlier values for them. Failed checks only dismiss loading and log.
 */
package com.zh.thinnas.mvp.presenter

import com.orhanobut.logger.Logger
import com.zh.thinnas.MyApplication
import com.zh.thinnas.constant.UrlConstant
import com.zh.thinnas.model.DeviceSpaceBean
import com.zh.thinnas.model.PingNetBean

internal class UserDeviceInformationCallback(
    internal val presenter: BasePresenter,
    internal val map: MutableMap<String, String>
) : (DeviceSpaceBean, Boolean, PingNetBean?) -> Unit {
    override fun invoke(resultData: DeviceSpaceBean, result: Boolean, bean: PingNetBean?) {
        if (result) {
            if (null != bean && bean.isResult) {
                // Unlike the unbind callback, a missing user or NAS device gives an empty string
                // rather than an exception.
                map["uid"] = if (null != MyApplication.user.value) MyApplication.user.value!!.uid else ""
                map["device_id"] = UrlConstant.deviceSpaceNas.value?.device_id ?: ""
                presenter.addSubscription(
                    presenter.model.doBindDeviceGoBack(map)
                        .subscribe(
                            UserDeviceInformationSuccess(this),
                            UserDeviceInformationError(this)
                        )
                )
            } else {
                presenter.mRootView?.dismissLoading()
                Logger.d("doUserDeviceInformation " + bean)
            }
        } else {
            presenter.mRootView?.dismissLoading()
            Logger.d("doUserDeviceInformation result false")
        }
    }
}

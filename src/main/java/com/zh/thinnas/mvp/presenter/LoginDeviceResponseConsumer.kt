/*
 * Success path for device login: it writes the outcome into the owner's deviceBean and reports it
 * through setLoginDevice. A status other than 0 clears the token and expiry and marks the login as
 * failed, while status 0 copies the token and expiry from the parsed reply and marks it as logged
 * in. The view gets the same bean in both cases, and the response is logged afterwards.
 */
package com.zh.thinnas.mvp.presenter

import com.alibaba.fastjson.JSON
import com.orhanobut.logger.Logger
import com.zh.thinnas.model.DeviceLoginBeanContain
import com.zh.thinnas.net.BaseResponse
import com.zh.thinnas.utils.JsonPrint
import io.reactivex.functions.Consumer

class LoginDeviceResponseConsumer(val owner: LoginDeviceLambda) : Consumer<BaseResponse<Any>> {
    override fun accept(t: BaseResponse<Any>) {
        owner.presenter.mRootView?.apply {
            dismissLoading()
            // Fields are set before setLoginDevice is called, so the view always receives the
            // updated bean.
            if (t.status != 0) {
                owner.deviceBean.space_token = ""
                owner.deviceBean.space_token_expire = 0
                // 3: login failed
                owner.deviceBean.space_token_login_status = 3
                setLoginDevice(t.status, t.msg, owner.deviceBean)
            } else {
                // The data goes through a JSON round-trip to become a DeviceLoginBeanContain, and
                // item is read without a null check.
                val contain = JSON.parseObject(JSON.toJSONString(t.data), DeviceLoginBeanContain::class.java)
                owner.deviceBean.space_token = contain.item.token
                owner.deviceBean.space_token_expire = contain.item.expire
                // 1: logged in
                owner.deviceBean.space_token_login_status = 1
                setLoginDevice(t.status, t.msg, owner.deviceBean)
            }
            Logger.d("doLoginDevice" + JsonPrint.toJsonString(t))
        }
    }

}

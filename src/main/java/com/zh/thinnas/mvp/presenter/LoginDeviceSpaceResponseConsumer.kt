/*
 * Success path for logging in to a device space: it writes the outcome into the callback's
 * deviceSpace, then calls setLoginDeviceSpace with the status, message, that space and the
 * callback's isChangeSpace flag. A status other than 0 clears the token and expiry and sets status
 * 3, while status 0 copies them from the parsed reply and sets status 1. The response is logged at
 * the end.
 */
package com.zh.thinnas.mvp.presenter

import com.alibaba.fastjson.JSON
import com.orhanobut.logger.Logger
import com.zh.thinnas.model.DeviceLoginBeanContain
import com.zh.thinnas.net.BaseResponse
import com.zh.thinnas.utils.JsonPrint
import io.reactivex.functions.Consumer

class LoginDeviceSpaceResponseConsumer(val owner: LoginDeviceSpaceCallback) : Consumer<BaseResponse<Any>> {
    override fun accept(t: BaseResponse<Any>) {
        owner.presenter.mRootView?.apply {
            dismissLoading()
            if (t.status != 0) {
                owner.deviceSpace.space_token = ""
                owner.deviceSpace.space_token_expire = 0
                // 3: login failed
                owner.deviceSpace.space_token_login_status = 3
                setLoginDeviceSpace(t.status, t.msg, owner.deviceSpace, owner.isChangeSpace)
            } else {
                val contain = JSON.parseObject(JSON.toJSONString(t.data), DeviceLoginBeanContain::class.java)
                // A null parsed object or item falls back to an empty token and an expiry of 0,
                // but the status is still set to 1.
                owner.deviceSpace.space_token = contain?.item?.token ?: ""
                owner.deviceSpace.space_token_expire = contain?.item?.expire ?: 0
                // 1: logged in
                owner.deviceSpace.space_token_login_status = 1
                setLoginDeviceSpace(t.status, t.msg, owner.deviceSpace, owner.isChangeSpace)
            }
            Logger.d("doLoginDeviceSpace" + JsonPrint.toJsonString(t))
        }
    }

}

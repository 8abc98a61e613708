/*
 * Handles the device-information reply by reparsing response.data into a DeviceSpaceBean and
 * handing it to the view. The log line is written only when the view exists.
 */
package com.zh.thinnas.mvp.presenter

import com.alibaba.fastjson.JSON
import com.orhanobut.logger.Logger
import com.zh.thinnas.model.DeviceSpaceBean
import com.zh.thinnas.net.BaseResponse
import com.zh.thinnas.utils.JsonPrint
import io.reactivex.functions.Consumer

internal class UserDeviceInformationSuccess(
    private val callback: UserDeviceInformationCallback
) : Consumer<BaseResponse<Any>> {
    override fun accept(response: BaseResponse<Any>) {
        val rootView = callback.presenter.mRootView
        rootView?.let {
            it.dismissLoading()
            when(response.status) {
                // Here both status 0 and status 1 count as success, while the other consumers
                // accept only 0. Any other status shows response.msg.
                0, 1 -> {
                    val userDeviceBean = JSON.parseObject(JSON.toJSONString(response.data), DeviceSpaceBean::class.java)
                    it.setUserDeviceInformation(userDeviceBean)
                }
                else -> it.showError(response.msg, response.status)
            }
            Logger.d("doUserDeviceInformation" + JsonPrint.toJsonString(response))
        }
    }
}

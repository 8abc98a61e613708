/*
 * Handles the rename response once a view is attached, after first dismissing the loading view.
 * Status 0 reports the callback's new name and device through setRenameDevice, and any other
 * status shows the server's message and status.
 */
package com.zh.thinnas.mvp.presenter

import com.orhanobut.logger.Logger
import com.zh.thinnas.net.BaseResponse
import com.zh.thinnas.utils.JsonPrint
import io.reactivex.functions.Consumer

class RenameDeviceSuccess(private val callback: RenameDeviceCallback) :
        Consumer<BaseResponse<Any>> {

    override fun accept(respose: BaseResponse<Any>) {
        callback.basePresenter.mRootView?.apply {
            dismissLoading()
            if (respose.status != 0) {
                // 返回操作失败
                showError(respose.msg, respose.status)

            } else {
                // 重命名设备成功，返回结果
                setRenameDevice(callback.name, callback.deviceBean)
            }
            // The log line runs for every status, but only while mRootView is non-null.
            Logger.d("doRenameDevice" + JsonPrint.toJsonString(respose))
        }

    }
}

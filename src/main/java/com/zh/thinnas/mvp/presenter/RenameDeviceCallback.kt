/*
 * Runs after an earlier check and sends a rename request for a device when both the result flag
 * and the ping result report success. The request carries the user id, the new name and the
 * device's raid_id, and is sent to the given url with the device's space token as a Bearer header.
 * Its success and error consumers read the presenter, name and device from this callback. If
 * either check fails, the loading view is dismissed and the case is logged.
 */
package com.zh.thinnas.mvp.presenter

import com.orhanobut.logger.Logger
import com.zh.thinnas.MyApplication
import com.zh.thinnas.model.DeviceBean
import com.zh.thinnas.model.DeviceSpaceBean
import com.zh.thinnas.model.PingNetBean

class RenameDeviceCallback(val basePresenter: BasePresenter,
                           val name: String,
                           val deviceBean: DeviceBean,
                           val url: String) :
        Function3<DeviceSpaceBean, Boolean, PingNetBean?, Unit> {

    override fun invoke(resultData: DeviceSpaceBean, result: Boolean, data: PingNetBean?) {
        if (result) {
            if (null != data && data.isResult) {
                // When no user is set, or the user has no uid, an empty uid is sent in its place.
                val uid = MyApplication.user.value?.uid ?: ""
                /** 重命名设备 */
                val params = mutableMapOf("uid" to uid, "new_name" to name,
                        "raid_id" to deviceBean.raid_id)
                // The Authorization value is built as "Bearer " followed by the device's
                // space_token.
                basePresenter.addSubscription(basePresenter.model
                        .doRenameDevice(params, url, "Bearer " + deviceBean.space_token)
                        .subscribe(RenameDeviceSuccess(this),
                                RenameDeviceError(this)))

            } else {
                basePresenter.mRootView?.dismissLoading()
                Logger.d("doRenameDevice " + data)
            }
        } else {
            basePresenter.mRootView?.dismissLoading()
            Logger.d("doRenameDevice result false")
        }
    }
}

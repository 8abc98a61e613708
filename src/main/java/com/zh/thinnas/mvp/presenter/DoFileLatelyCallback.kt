/*
 * Requests the recent-files list only when the space check passed and the ping's isResult is true.
 * It then subscribes DoFileLatelyResponseConsumer and DoFileLatelyErrorConsumer, which both hold
 * this callback to reach owner's view. The subscription is handed to owner through
 * addSubscription. If either check fails, loading is dismissed, the reason is logged and nothing
 * is sent.
 */
package com.zh.thinnas.mvp.presenter

import com.orhanobut.logger.Logger
import com.zh.thinnas.model.DeviceSpaceBean
import com.zh.thinnas.model.PingNetBean

/**
 * Requests the recently used files. The request is sent only after the device-space check succeeds
 * and the ping reports success.
 */
class DoFileLatelyCallback(val owner: BasePresenter) : Function3<DeviceSpaceBean, Boolean, PingNetBean?, Unit> {

    override fun invoke(resultData: DeviceSpaceBean, result: Boolean, pingNet: PingNetBean?) {
        if (result) {
            if (pingNet != null && pingNet.isResult) {
                // Starts empty, and owner fills it in before the request is built.
                val params: MutableMap<String, String> = mutableMapOf()
                owner.addSpaceIdAndParentId(params)
                val subscription = owner.model.doFileLately(params).subscribe(DoFileLatelyResponseConsumer(this), DoFileLatelyErrorConsumer(this))
                owner.addSubscription(subscription)
            } else {
                owner.mRootView?.dismissLoading()
                Logger.d("doFileLately $pingNet")
            }
        } else {
            owner.mRootView?.dismissLoading()
            Logger.d("doFileLately result false")
        }
    }

}

package com.zh.thinnas.mvp.presenter

import com.orhanobut.logger.Logger
import com.zh.thinnas.model.DeviceSpaceBean
import com.zh.thinnas.model.PingNetBean

/**
 * Unlike the other callbacks, neither failure branch dismisses loading, so any indicator shown
 * stays up.
 */
class DoFileLatelyCallback(val owner: BasePresenter) : Function3<DeviceSpaceBean, Boolean, PingNetBean?, Unit> {

    override fun invoke(resultData: DeviceSpaceBean, result: Boolean, pingNet: PingNetBean?) {
        if (result) {
            if (pingNet != null && pingNet.isResult) {
                // No request-specific keys. Only what addSpaceIdAndParentId adds is sent.
                val params: MutableMap<String, String> = mutableMapOf()
                owner.addSpaceIdAndParentId(params)
                val subscription = owner.model.doFileLately(params).subscribe(DoFileLatelyResponseConsumer(this), DoFileLatelyErrorConsumer(this))
                owner.addSubscription(subscription)
            } else {
                Logger.d("doFileLately $pingNet")
            }
        } else {
            Logger.d("doFileLately result false")
        }
    }

}

/*
 * Runs as a three-argument function. Only a true success flag together with a true PingNetBean
 * result starts the RAID progress request for the stored url and registers its subscription. Any
 * other combination hides the loading indicator and logs why.
 */
package com.zh.thinnas.mvp.presenter

import com.orhanobut.logger.Logger
import com.zh.thinnas.model.DeviceSpaceBean
import com.zh.thinnas.model.PingNetBean

class RaidProgressCallback(
        val presenter: BasePresenter,
        private val url: String?) : Function3<DeviceSpaceBean, Boolean, PingNetBean?, Unit> {
    override fun invoke(resultData: DeviceSpaceBean, success: Boolean, netBean: PingNetBean?) {
        if (success) {
            // A null netBean is handled the same as a false result, because null == true evaluates
            // to false.
            if (netBean?.isResult == true) {
                val raidProgress1 = presenter.model
                        .doRaidProgress(url)
                        .subscribe(
                                RaidProgressSuccess(this),
                                RaidProgressError(this)
                        )
                presenter.addSubscription(raidProgress1)
            } else {
                (presenter.mRootView)?.dismissLoading()
                Logger.d("doRaidProgress $netBean")
            }
        } else {
            (presenter.mRootView)?.dismissLoading()
            Logger.d("doRaidProgress result false")
        }
    }
}

/*
 * Requests one page of BT seed entries filtered by status after a device-space check. With a true
 * result and a successful ping, it sends page and status to doQueryBtSeed and routes the reply to
 * QueryBtSeedSuccess or QueryBtSeedError. Otherwise it only clears loading and logs.
 */
package com.zh.thinnas.mvp.presenter

import com.orhanobut.logger.Logger
import com.zh.thinnas.model.DeviceSpaceBean
import com.zh.thinnas.model.PingNetBean

class QueryBtSeedCallback(
    val presenter: BasePresenter,
    val currentPage: Int,
    val status: String
) : Function3<DeviceSpaceBean, Boolean, PingNetBean?, Unit> {

    override fun invoke(resultData: DeviceSpaceBean, result: Boolean, pingNet: PingNetBean?) {
        if (result) {
            if (pingNet == null || !pingNet.isResult) {
                presenter.mRootView?.dismissLoading()
                Logger.d("doQueryBtSeed $pingNet")
            } else {
                // Unlike the movie and move requests, this map gets no space or parent id from the
                // presenter.
                val map: MutableMap<String, String> = mutableMapOf()
                map["page"] = currentPage.toString()
                map["status"] = status

                val disposable = presenter.model.doQueryBtSeed(map).subscribe(
                    QueryBtSeedSuccess(this),
                    QueryBtSeedError(this)
                )
                presenter.addSubscription(disposable)
            }
        } else {
            presenter.mRootView?.dismissLoading()
            Logger.d("doQueryBtSeed result false")
        }
    }
}

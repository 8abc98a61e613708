/*
 * Runs after a space's reachability check; only when both the result flag and the ping result
 * succeed does it send an add-space request with size, name and RAID id, with the response going
 * to consumers that read the view back through this handler.
 */
package com.zh.thinnas.mvp.presenter

import com.orhanobut.logger.Logger
import com.zh.thinnas.model.DeviceBean
import com.zh.thinnas.model.DeviceSpaceBean
import com.zh.thinnas.model.PingNetBean

internal class DoAddSpaceResultHandler(
    val owner: BasePresenter,
    val spaceSize: String,
    val name: String,
    val raidId: String,
    val url: String,
    val deviceBean: DeviceBean
) : (DeviceSpaceBean, Boolean, PingNetBean?) -> Unit {


    override fun invoke(resultData: DeviceSpaceBean, result: Boolean, bean: PingNetBean?) {
        if (result) {
            // A null ping bean counts as failure, because null == true is false.
            if (bean?.isResult == true) {
                val queryMap = mutableMapOf(
                    "space_size" to spaceSize,
                    "name" to name,
                    "raid_id" to raidId
                )
                // This runs before the request is built, so whatever it puts into the mutable map
                // is sent.
                owner.addSpaceIdAndParentId(queryMap)
                // The token is sent as a bearer header, so a space_token of abc becomes "Bearer
                // abc".
                val subscription = owner.model.doAddSpace(queryMap, url,"Bearer ${deviceBean.space_token}")
                    .subscribe(DoAddSpaceSuccessConsumer(this), DoAddSpaceErrorConsumer(this))
                owner.addSubscription(subscription)
            } else {
                owner.mRootView?.dismissLoading()
                Logger.d("doAddSpace $bean")
            }
        } else {
            owner.mRootView?.dismissLoading()
            Logger.d("doAddSpace result false")
        }
    }
}

/*
 * Runs after a space's reachability check and, when both results succeed, requests one page of an
 * album's data. The fileId stays in this handler so the success consumer can pass it on to the
 * view.
 */
package com.zh.thinnas.mvp.presenter

import com.orhanobut.logger.Logger
import com.zh.thinnas.model.DeviceSpaceBean
import com.zh.thinnas.model.PingNetBean

internal class DoAlbumDataResultHandler(
    val owner: BasePresenter,
    val currentPage: Int,
    val fileId: String
) : (DeviceSpaceBean, Boolean, PingNetBean?) -> Unit {


    override fun invoke(resultData: DeviceSpaceBean, result: Boolean, bean: PingNetBean?) {
        if (result) {
            if (bean?.isResult == true) {
                val queryMap = mutableMapOf(
                    "page" to currentPage.toString()
                )
                // fileId goes in with the mutable query map, which already holds the page, before
                // the request is built from that map.
                owner.addSpaceIdAndParentId(queryMap, fileId)
                val subscription = owner.model.doAlbumData(queryMap)
                    .subscribe(DoAlbumDataSuccessConsumer(this), DoAlbumDataErrorConsumer(this))
                owner.addSubscription(subscription)
            } else {
                owner.mRootView?.dismissLoading()
                Logger.d("doAlbumData $bean")
            }
        } else {
            owner.mRootView?.dismissLoading()
            Logger.d("doAlbumData result false")
        }
    }
}

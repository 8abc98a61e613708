/*
 * Runs after a space's reachability check and, when both results succeed, requests one page of AI
 * search results of the given type, sending the response to the AI success and error consumers.
 */
package com.zh.thinnas.mvp.presenter

import com.orhanobut.logger.Logger
import com.zh.thinnas.MyApplication
import com.zh.thinnas.model.DeviceSpaceBean
import com.zh.thinnas.model.PingNetBean

internal class DoAiResultHandler(
    val owner: BasePresenter,
    val currentPage: Int,
    val aiFlag: String
) : (DeviceSpaceBean, Boolean, PingNetBean?) -> Unit {

    override fun invoke(resultData: DeviceSpaceBean, result: Boolean, bean: PingNetBean?) {
        if (result) {
            if (bean?.isResult == true) {
                // With no logged-in user the request still goes out, carrying an empty uid.
                var uid = ""
                if (MyApplication.user.value != null) {
                    uid = MyApplication.user.value!!.uid
                }
                // fn and class are the same on every call; only uid, page and type vary, and the
                // page is sent as text, so a currentPage of 2 goes out as "2".
                val subscription = owner.model.doAI(
                    mapOf(
                        "uid" to uid,
                        "fn" to "aisearch",
                        "class" to "Vfsys",
                        "page" to currentPage.toString(),
                        "type" to aiFlag
                    )
                )
                    .subscribe(DoAiSuccessConsumer(this), DoAiErrorConsumer(this))
                owner.addSubscription(subscription)
            } else {
                owner.mRootView?.dismissLoading()
                Logger.d("doAI $bean")
            }
        } else {
            owner.mRootView?.dismissLoading()
            Logger.d("doAI result false")
        }
    }
}

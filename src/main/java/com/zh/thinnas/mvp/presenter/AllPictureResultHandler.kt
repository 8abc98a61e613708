/*
 * Runs after a device check: when the check succeeded and the ping reports a result, it requests
 * one page of all pictures for the current user and passes the reply to separate success and error
 * consumers. Otherwise it only hides the loading indicator and logs. resultData is never read.
 */
package com.zh.thinnas.mvp.presenter

import com.orhanobut.logger.Logger
import com.zh.thinnas.MyApplication
import com.zh.thinnas.model.DeviceSpaceBean
import com.zh.thinnas.model.PingNetBean

class AllPictureResultHandler(val presenter: BasePresenter, private val currentPage: Int) :
        (DeviceSpaceBean, Boolean, PingNetBean?) -> Unit {
    override fun invoke(resultData: DeviceSpaceBean, success: Boolean, pingNetBean: PingNetBean?) {
        if (success) {
            // A null ping result is treated the same as a failed one.
            if (pingNetBean != null && pingNetBean.isResult) {
                val map = mapOf("uid" to (if (MyApplication.user.value != null) MyApplication.user.value!!.uid else ""),
                        "fn" to "allpictures",
                        "class" to "Vfsys", "page" to currentPage.toString())
                val subscription = presenter.model.doAllPicture(map)
                        .subscribe(DoAllPictureSuccessConsumer(this), DoAllPictureErrorConsumer(this))
                presenter.addSubscription(subscription)
            } else {
                presenter.mRootView?.dismissLoading()
                Logger.d("doAllPicture $pingNetBean")
            }
        } else {
            presenter.mRootView?.dismissLoading()
            Logger.d("doAllPicture result false")
        }
    }
}

/*
 * Deletes BT seed entries on the server once the device check passes, sending the ids string as
 * the only request field. A reply with status 0 makes the view drop btEntitys, and any other
 * status shows the server message and code instead. A failed check or a bean without isResult only
 * dismisses loading and logs.
 */
package com.zh.thinnas.mvp.presenter

import com.orhanobut.logger.Logger
import com.zh.thinnas.model.DeviceSpaceBean
import com.zh.thinnas.model.PingNetBean
import com.zh.thinnas.net.exception.ExceptionHandle
import com.zh.thinnas.utils.JsonPrint

internal class DoDeleteBtSeedCallback(
        private val presenter: BasePresenter,
        private val ids: String,
        private val btEntitys: List<Any>
) : ((DeviceSpaceBean, Boolean, PingNetBean?) -> Unit) {

    override operator fun invoke(resultData: DeviceSpaceBean, result: Boolean, bean: PingNetBean?) {
        if (result) {
            if (bean != null && bean.isResult) {
                val map: MutableMap<String, String> = mutableMapOf("ids" to ids)
                // The returned Disposable is handed to the presenter through addSubscription
                // below, alongside its other subscriptions.
                val disposable = presenter.model.doDeleteBtSeed(map)
                        .subscribe({ response ->
                            presenter.mRootView?.run {
                                dismissLoading()
                                if (response.status != 0) showError(response.msg, response.status)
                                else setDeleteBtSeed(btEntitys)
                                Logger.d("doDeleteBtSeed" + JsonPrint.toJsonString(response))
                            }
                        }, { e ->
                            presenter.mRootView?.run {
                                dismissLoading()
                                // errorCode is read after handleException(e) has run, because
                                // Kotlin evaluates arguments left to right.
                                showError(ExceptionHandle.handleException(e), ExceptionHandle.errorCode)
                            }
                        })
                presenter.addSubscription(disposable)
            } else {
                presenter.mRootView?.dismissLoading()
                Logger.d("doDeleteBtSeed $bean")
            }
        } else {
            presenter.mRootView?.dismissLoading()
            Logger.d("doDeleteBtSeed result false")
        }
    }
}

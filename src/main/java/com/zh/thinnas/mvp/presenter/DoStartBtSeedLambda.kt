/*
 * Runs after a device connectivity check: if the ping succeeded and reported a positive result, it
 * asks the presenter's model to start the given seed ids and passes the reply to the presenter's
 * view. Otherwise it only dismisses the loading indicator and logs. The request's subscription is
 * handed to the presenter through addSubscription. Each branch calls dismissLoading on the view
 * whenever a view is attached.
 */
package com.zh.thinnas.mvp.presenter

import com.orhanobut.logger.Logger
import com.zh.thinnas.model.DeviceSpaceBean
import com.zh.thinnas.model.PingNetBean
import com.zh.thinnas.net.exception.ExceptionHandle
import com.zh.thinnas.utils.JsonPrint

internal class DoStartBtSeedLambda(
    private val presenter: BasePresenter,
    private val ids: String,
    private val btEntitys: List<*>
) : Function3<DeviceSpaceBean, Boolean, PingNetBean?, Unit> {

    /**
     * A false pingResult and a null or negative pingBean lead to the same result: no request is
     * sent.
     */
    override fun invoke(data: DeviceSpaceBean, pingResult: Boolean, pingBean: PingNetBean?) {
        if (pingResult) {
            if (pingBean != null && pingBean.isResult) {
                presenter.model.run {
                    val map: MutableMap<String, String> = mutableMapOf()
                    map["ids"] = ids
                    val subscribe =
                        doStartBtSeed(map).subscribe(
                            { it ->
                                presenter.mRootView?.run {
                                    dismissLoading()
                                    // A status of 0 counts as success; any other status goes to
                                    // showError with its msg, and setStartBtSeed is not called.
                                    if (it.status != 0) {
                                        showError(it.msg, it.status)
                                    } else {
                                        setStartBtSeed(btEntitys)
                                    }
                                    // The log call sits inside the run block, so with no attached
                                    // view the reply is neither applied nor logged.
                                    Logger.d("doStartBtSeed" + JsonPrint.toJsonString(it))
                                }
                            },
                            { error: Throwable ->
                                presenter.mRootView?.run {
                                    dismissLoading()
                                    // Arguments are evaluated left to right, so errorCode is read
                                    // after handleException has run.
                                    showError(ExceptionHandle.handleException(error),
                                        ExceptionHandle.errorCode)
                                }
                            }
                        )
                    presenter.addSubscription(subscribe)
                }
            } else {
                presenter.mRootView?.run {
                    dismissLoading()
                }
                Logger.d("doStartBtSeed $pingBean")
            }
        } else {
            presenter.mRootView?.run {
                dismissLoading()
            }
            Logger.d("doStartBtSeed result false")
        }
    }
}

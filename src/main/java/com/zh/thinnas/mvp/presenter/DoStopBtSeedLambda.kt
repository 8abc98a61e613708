/*
 * Follows the start flow, but for stopping seeds. After a connectivity check, a positive ping
 * sends the ids to the model's doStopBtSeed. The inner OnSuccess and OnError consumers then route
 * the reply or the failure to the presenter's view. Because they are inner classes, they read
 * presenter and btEntitys from the enclosing instance, so each pair is tied to one stop request.
 */
package com.zh.thinnas.mvp.presenter

import com.orhanobut.logger.Logger
import com.zh.thinnas.model.DeviceSpaceBean
import com.zh.thinnas.model.PingNetBean
import com.zh.thinnas.net.BaseResponse
import com.zh.thinnas.net.exception.ExceptionHandle
import com.zh.thinnas.utils.JsonPrint
import io.reactivex.functions.Consumer

internal class DoStopBtSeedLambda(
    private val presenter: BasePresenter,
    private val ids: String,
    private val btEntitys: List<*>
) : Function3<DeviceSpaceBean, Boolean, PingNetBean?, Unit> {

    override fun invoke(data: DeviceSpaceBean, pingResult: Boolean, pingBean: PingNetBean?) {
        // The request is sent only when the check succeeded and pingBean reports isResult; the two
        // other branches differ only in their log line.
        if (pingResult) {
            if (pingBean != null && pingBean.isResult) {
                presenter.model.run {
                    val map: MutableMap<String, String> = mutableMapOf()
                    map["ids"] = ids
                    val subscribe =
                        doStopBtSeed(map).subscribe(
                            OnSuccess(), OnError()
                        )
                    presenter.addSubscription(subscribe)
                }
            } else {
                presenter.mRootView?.run {
                    dismissLoading()
                }
                Logger.d("doStopBtSeed $pingBean")
            }
        } else {
            presenter.mRootView?.run {
                dismissLoading()
            }
            Logger.d("doStopBtSeed result false")
        }
    }

    inner class OnSuccess : Consumer<BaseResponse<Any>> {
        override fun accept(it: BaseResponse<Any>) {
            presenter.mRootView?.run {
                dismissLoading()
                // A non-zero status is an error. On 0, the btEntitys list given at construction is
                // passed to setStopBtSeed.
                if (it.status != 0) {
                    showError(it.msg, it.status)
                } else {
                    setStopBtSeed(btEntitys)
                }
                Logger.d("doStopBtSeed" + JsonPrint.toJsonString(it))
            }
        }
    }

    inner class OnError : Consumer<Throwable> {
        override fun accept(error: Throwable) {
            presenter.mRootView?.run {
                dismissLoading()
                // By left-to-right argument order, errorCode is read after handleException
                // returns.
                showError(ExceptionHandle.handleException(error),
                    ExceptionHandle.errorCode)
            }
        }
    }

}

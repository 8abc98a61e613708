/*
 * Runs after a device and network check, and asks the model to split off a partition of a given
 * size and name. It proceeds only when the check's flag is true and the ping result has isResult
 * set. It then builds a fixed map from the current user's uid, the size, the name and the function
 * "partition", and subscribes to doSpaceSplit. A status 1 reply calls the view's setSpaceSplit.
 * Any other status, or a thrown error, goes to showError.
 */
package com.zh.thinnas.mvp.presenter

import com.orhanobut.logger.Logger
import com.zh.thinnas.MyApplication
import com.zh.thinnas.model.DeviceSpaceBean
import com.zh.thinnas.model.PingNetBean
import com.zh.thinnas.net.exception.ExceptionHandle

internal class DoSpaceSplitCallback(
    private val presenter: BasePresenter,
    private val spsize: String?,
    private val name: String?,
) : Function3<DeviceSpaceBean, Boolean, PingNetBean?, Unit> {

    override fun invoke(
        resultData: DeviceSpaceBean,
        result: Boolean,
        bean: PingNetBean?
    ) {
        if (result) {
            if (bean != null && bean.isResult) {
                // The !! throws a NullPointerException if no user value is set at this point.
                val user = MyApplication.user.value!!
                // This map is read-only and never passed to addSpaceIdAndParentId, so no space or
                // parent ids are added here.
                val map = mapOf(
                    "uid" to user.uid,
                    "spSize" to spsize,
                    "fn" to "partition",
                    "name" to name
                )
                presenter.addSubscription(presenter.model.doSpaceSplit(map)
                    .subscribe(
                        {//请求成功
                            presenter.mRootView?.run {
                                dismissLoading()
                                // Here success is status 1, not 0 as in the other callbacks, so
                                // only 1 leads to setSpaceSplit.
                                if (it.status != 1) {
                                    showError(it.msg, it.status)
                                } else {
                                    setSpaceSplit()

                                }
                                // Like the rest of the handler, this log is skipped when the view
                                // is null.
                                Logger.d("spaceSplit") }
                        },
                        {//请求失败
                            presenter.mRootView?.run {
                                dismissLoading()
                                showError(
                                    ExceptionHandle.handleException(it),
                                    ExceptionHandle.errorCode
                                )
                            }
                        }
                    ))
            } else {
                presenter.mRootView?.dismissLoading()
                Logger.d("doSpaceSplit $bean")
            }
        } else {
            presenter.mRootView?.dismissLoading()
            Logger.d("doSpaceSplit result false")
        }
    }
}

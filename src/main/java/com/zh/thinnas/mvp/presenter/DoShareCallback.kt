/*
 * Runs after a device and network check reports back, and asks the model to share one file if that
 * check passed. The check hands over a space bean, a success flag and a ping result. Only a true
 * flag together with a non-null ping result whose isResult is true leads to a doShare request.
 * That subscription is handed to the presenter. Every path dismisses the loading indicator, and
 * failures reach the view through showError.
 */
package com.zh.thinnas.mvp.presenter

import com.orhanobut.logger.Logger
import com.zh.thinnas.db.bean.FileBean
import com.zh.thinnas.model.DeviceSpaceBean
import com.zh.thinnas.model.PingNetBean
import com.zh.thinnas.net.exception.ExceptionHandle
import com.zh.thinnas.utils.JsonPrint

internal class DoShareCallback(
    private val presenter: BasePresenter,
    private val fileId: String?,
    private val fileBean: FileBean?,
    private val flag: String?,
    private val isShowBottom: Boolean
) : Function3<DeviceSpaceBean, Boolean, PingNetBean?, Unit> {

    override fun invoke(
        resultData: DeviceSpaceBean,
        result: Boolean,
        bean: PingNetBean?
    ) {
        // A false flag means the check failed, so no request is sent; the loading indicator is
        // dismissed and the outcome is only logged.
        if (result) {
            // A null ping result, or one whose isResult is false, also ends without a request.
            if (bean != null && bean.isResult) {
                // A null fileId is sent as an empty "id" value rather than being left out of the
                // map.
                val map = mutableMapOf<String, String>("id" to (fileId ?: ""))
                // The map must be mutable because the presenter adds its space and parent ids into
                // it before it is sent.
                presenter.addSpaceIdAndParentId(map)
                presenter.addSubscription(presenter.model.doShare(map)
                    .subscribe(
                        {//请求成功
                            presenter.mRootView?.dismissLoading()
                            // Only a non-zero status is reported to the user; status 0 leaves
                            // nothing on screen beyond the dismissed loading indicator.
                            if (it.status != 0) {
                                presenter.mRootView?.showError(it.msg, it.status)
                            }
                            Logger.d("doShare result: true ${JsonPrint.toJsonString(it)}")
                        },
                        {//请求失败
                            presenter.mRootView?.dismissLoading()
                            // Kotlin evaluates arguments left to right, so handleException(it)
                            // runs before ExceptionHandle.errorCode is read.
                            presenter.mRootView?.showError(
                                ExceptionHandle.handleException(it),
                                ExceptionHandle.errorCode
                            )
                        }
                    ))
            } else {
                presenter.mRootView?.dismissLoading()
                Logger.d("doShare $bean")
            }
        } else {
            presenter.mRootView?.dismissLoading()
            Logger.d("doShare result false")
        }
    }
}

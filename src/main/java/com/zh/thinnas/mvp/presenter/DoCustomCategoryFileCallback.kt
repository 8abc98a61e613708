/*
 * Acts as the callback run after a device check: when the check succeeded and the PingNetBean
 * reports isResult, it requests one page of a custom category listing for fileId and passes the
 * response to the attached view. Requests go out only through the three-argument invoke, and
 * resultData is not read. A failed check, a null bean or a false isResult only dismisses loading
 * and writes a debug log, so each branch clears the loading indicator.
 */
package com.zh.thinnas.mvp.presenter

import com.orhanobut.logger.Logger
import com.zh.thinnas.MyApplication
import com.zh.thinnas.model.DeviceSpaceBean
import com.zh.thinnas.model.PingNetBean
import com.zh.thinnas.net.exception.ExceptionHandle
import com.zh.thinnas.utils.JsonPrint

internal class DoCustomCategoryFileCallback(
        val presenter: BasePresenter,
        private val updateTimestamp: Long,
        private val fileId: String,
        private val currentPage: Int
) : ((DeviceSpaceBean, Boolean, PingNetBean?) -> Unit) {

    override operator fun invoke(resultData: DeviceSpaceBean, result: Boolean, bean: PingNetBean?) {
        if (result) {
            if (bean != null && bean.isResult) {
                // The uid entry falls back to an empty string when no user is set; updateTimestamp
                // and currentPage are sent as decimal strings, so page 3 becomes "3".
                val map: Map<String, String> = mapOf(
                        "uid" to if (MyApplication.user.value != null) MyApplication.user.value!!.uid else "",
                        "updateTimestamp" to updateTimestamp.toString(),
                        "fn" to "lsdirpictures",
                        "fileId" to fileId,
                        "class" to "Vfsys",
                        "page" to currentPage.toString()
                )
                // Unlike the delete callbacks, the response goes to setCustomCategoryFile without
                // a status check; if mRootView is null when the reply arrives, nothing in the run
                // block executes.
                val disposable = presenter.model.doCustomCategoryFile(map)
                        .subscribe({ response ->
                            presenter.mRootView?.run {
                                dismissLoading()
                                setCustomCategoryFile(response)
                                Logger.d("doCustomCategoryFile" + JsonPrint.toJsonString(response))
                            }
                        }, { e ->
                            presenter.mRootView?.run {
                                dismissLoading()
                                showError(ExceptionHandle.handleException(e), ExceptionHandle.errorCode)
                            }
                        })
                presenter.addSubscription(disposable)
            } else {
                presenter.mRootView?.dismissLoading()
                Logger.d("doCustomCategoryFile $bean")
            }
        } else {
            presenter.mRootView?.dismissLoading()
            Logger.d("doCustomCategoryFile result false")
        }
    }
}

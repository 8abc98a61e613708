/*
 * Deletes categories once the device check succeeds: the fileIds of fileBeans are joined into one
 * comma-separated id, the presenter adds its space and parent ids to the same map, and
 * doDeleteCategory is called. A zero status gives the view the removed beans together with
 * deleteAllContentFlag, while a non-zero status shows the server message. Each branch, including
 * thrown errors and a failed check, calls dismissLoading.
 */
package com.zh.thinnas.mvp.presenter

import com.orhanobut.logger.Logger
import com.zh.thinnas.db.bean.FileBean
import com.zh.thinnas.model.DeviceSpaceBean
import com.zh.thinnas.model.PingNetBean
import com.zh.thinnas.net.exception.ExceptionHandle
import com.zh.thinnas.utils.JsonPrint

internal class DoDeleteCategoryCallback(
        private val presenter: BasePresenter,
        private val fileBeans: Array<FileBean>,
        private val deleteAllContentFlag: String
) : ((DeviceSpaceBean, Boolean, PingNetBean?) -> Unit) {

    override operator fun invoke(resultData: DeviceSpaceBean, result: Boolean, bean: PingNetBean?) {
        if (result) {
            if (bean != null && bean.isResult) {
                val idStringBuffer = StringBuilder()
                // Each id is prefixed with a comma, so fileIds "a" and "b" build ",a,b", and
                // substring(1) then yields "a,b". An empty fileBeans array leaves an empty
                // builder, and substring(1) throws on it.
                for (fileBean in fileBeans) idStringBuffer.run { append(",");append(fileBean.fileId) }
                // drop the leading comma
                val map: MutableMap<String, String> = mutableMapOf("id" to idStringBuffer.substring(1))
                // Runs before the request so the extra fields are sent in the same map.
                presenter.addSpaceIdAndParentId(map)
                val disposable = presenter.model.doDeleteCategory(map)
                        .subscribe({ response ->
                            presenter.mRootView?.run {
                                dismissLoading()
                                if (response.status != 0) showError(response.msg, response.status)
                                else setDeleteCategory(fileBeans.asList(), deleteAllContentFlag)
                                Logger.d("doDeleteCategory" + JsonPrint.toJsonString(response))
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
                Logger.d("doDeleteCategory $bean")
            }
        } else {
            presenter.mRootView?.dismissLoading()
            Logger.d("doDeleteCategory result false")
        }
    }
}

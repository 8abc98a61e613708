/*
 * Follows the same flow as category deletion, but for files: after a successful device check it
 * sends the joined fileIds under "ids" to doDeleteFile, with the presenter first adding its space
 * and parent ids. On status 0 the view receives fileBeans as a list. Other statuses and thrown
 * errors show an error, and a failed check or a bean without isResult only dismisses loading and
 * logs.
 */
package com.zh.thinnas.mvp.presenter

import com.orhanobut.logger.Logger
import com.zh.thinnas.db.bean.FileBean
import com.zh.thinnas.model.DeviceSpaceBean
import com.zh.thinnas.model.PingNetBean
import com.zh.thinnas.net.exception.ExceptionHandle
import com.zh.thinnas.utils.JsonPrint

internal class DoDeleteFileCallback(
        private val presenter: BasePresenter,
        private val fileBeans: Array<FileBean>
) : ((DeviceSpaceBean, Boolean, PingNetBean?) -> Unit) {

    override operator fun invoke(resultData: DeviceSpaceBean, result: Boolean, bean: PingNetBean?) {
        if (result) {
            if (bean != null && bean.isResult) {
                val idStringBuffer = StringBuilder()
                // With fileIds "7" and "9" the builder holds ",7,9" and the value sent is "7,9".
                // The array must be non-empty, or substring(1) throws.
                for (fileBean in fileBeans) idStringBuffer.run { append(",");append(fileBean.fileId) }
                // drop the leading comma
                val map: MutableMap<String, String> = mutableMapOf("ids" to idStringBuffer.substring(1))
                presenter.addSpaceIdAndParentId(map)
                val disposable = presenter.model.doDeleteFile(map)
                        .subscribe({ response ->
                            presenter.mRootView?.run {
                                dismissLoading()
                                // Only status 0 counts as success; otherwise the server's msg and
                                // status are shown.
                                if (response.status != 0) showError(response.msg, response.status)
                                else setDeleteFile(fileBeans.asList())
                                Logger.d("doDeleteFile" + JsonPrint.toJsonString(response))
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
                Logger.d("doDeleteFile $bean")
            }
        } else {
            presenter.mRootView?.dismissLoading()
            Logger.d("doDeleteFile result false")
        }
    }
}

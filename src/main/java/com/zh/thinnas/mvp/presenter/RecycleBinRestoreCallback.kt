/*
 * Restores recycle-bin items when the success flag and the PingNetBean result are both true. The
 * FileBean ids are joined into one ids parameter, the presenter adds its own entries, and the
 * restore request is subscribed and registered. On a reply the view hides loading, then shows the
 * server error or receives the restored files. A false flag or result only hides loading and logs.
 */
package com.zh.thinnas.mvp.presenter

import com.orhanobut.logger.Logger
import com.zh.thinnas.db.bean.FileBean
import com.zh.thinnas.model.DeviceSpaceBean
import com.zh.thinnas.model.PingNetBean
import com.zh.thinnas.net.exception.ExceptionHandle
import com.zh.thinnas.utils.JsonPrint
import io.reactivex.functions.Consumer

class RecycleBinRestoreCallback(
        private val presenter: BasePresenter,
        private val fileBeans: Array<out FileBean>) : Function3<DeviceSpaceBean, Boolean, PingNetBean?, Unit> {
    override fun invoke(resultData: DeviceSpaceBean, success: Boolean, netBean: PingNetBean?) {
        if (success) {
            if (netBean?.isResult == true) {
                val builder = StringBuilder()
                // For fileIds 12, 5 and 9 the builder holds ",12,5,9", and substring(1) sends
                // "12,5,9".
                for (bean in fileBeans) {
                    builder.append(",").append(bean.fileId)
                }
                val map = mutableMapOf(
                        Pair("ids", builder.substring(1))
                )
                presenter.addSpaceIdAndParentId(map)
                val recycleBinRestore = presenter.model
                        .doRecycleBinRestore(map)
                        .subscribe(Consumer { result ->
                            presenter.mRootView?.let {
                                it.dismissLoading()
                                if (result.status != 0) {
                                    it.showError(result.msg, result.status)
                                } else {
                                    // asList wraps the array as a List for setRecycleBinRestore.
                                    it.setRecycleBinRestore(fileBeans.asList())
                                }
                                Logger.d("doRecycleBinRestore${JsonPrint.toJsonString(result)}")
                            }

                        }, Consumer { throwable ->
                            presenter.mRootView?.let {
                                it.dismissLoading()
                                it.showError(ExceptionHandle.handleException(throwable), ExceptionHandle.errorCode)
                            }
                        })
                // The Disposable returned by subscribe is handed to the presenter through
                // addSubscription.
                presenter.addSubscription(recycleBinRestore)
            } else {
                presenter.mRootView?.dismissLoading()
                Logger.d("doRecycleBinRestore $netBean")
            }
        } else {
            presenter.mRootView?.dismissLoading()
            Logger.d("doRecycleBinRestore result false")
        }
    }
}

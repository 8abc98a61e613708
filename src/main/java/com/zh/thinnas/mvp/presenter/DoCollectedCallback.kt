/*
 * Sends a collect request for the given files when the invoking check succeeds and the ping
 * result's isResult is true. DoCollectedSuccessConsumer or DoCollectedErrorConsumer handles the
 * reply. Otherwise it only dismisses the loading view and logs.
 */
package com.zh.thinnas.mvp.presenter

import com.orhanobut.logger.Logger
import com.zh.thinnas.db.bean.FileBean
import com.zh.thinnas.model.DeviceSpaceBean
import com.zh.thinnas.model.PingNetBean
import kotlin.collections.mutableMapOf

class DoCollectedCallback(val presenter: BasePresenter, val fileBeans: Array<FileBean>) : (DeviceSpaceBean, Boolean, PingNetBean?) -> Unit {

    override fun invoke(deviceBean: DeviceSpaceBean, isSuccess: Boolean, pingNetBean: PingNetBean?) {
        if (isSuccess) {
            if (pingNetBean != null && pingNetBean.isResult) {
                val sb = StringBuilder()
                fileBeans.forEach {
                    sb.append(",").append(it.fileId)
                }
                // Ids are joined with commas, so a and b give "a,b"; with no files, substring(1)
                // throws on the empty builder.
                val map = mutableMapOf("id" to sb.substring(1))
                presenter.addSpaceIdAndParentId(map)
                presenter.addSubscription(
                    presenter.model.doCollected(map)
                        .subscribe(
                            DoCollectedSuccessConsumer(this),
                            DoCollectedErrorConsumer(this)
                        )
                )
            } else {
                presenter.mRootView?.dismissLoading()
                Logger.d("doCollected ${pingNetBean}")
            }
        } else {
            presenter.mRootView?.dismissLoading()
            Logger.d("doCollected result false")
        }
    }

}

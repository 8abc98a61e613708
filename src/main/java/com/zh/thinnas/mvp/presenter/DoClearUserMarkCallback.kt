/*
 * Sends a clear-mark request for the given files once the invoking check reports success and a
 * ping result whose isResult is true. The reply goes to ClearUserMarkConsumer, or to
 * DoClearUserMarkErrorConsumer on error. Any other outcome dismisses the loading view and logs.
 */
package com.zh.thinnas.mvp.presenter

import com.orhanobut.logger.Logger
import com.zh.thinnas.db.bean.FileBean
import com.zh.thinnas.model.DeviceSpaceBean
import com.zh.thinnas.model.PingNetBean
import kotlin.collections.mutableMapOf

class DoClearUserMarkCallback(val presenter: BasePresenter, private val fileBeans: Array<FileBean>, private val mark: String) : (DeviceSpaceBean, Boolean, PingNetBean?) -> Unit {

    override fun invoke(deviceBean: DeviceSpaceBean, isSuccess: Boolean, pingNetBean: PingNetBean?) {
        if (isSuccess) {
            if (pingNetBean != null && pingNetBean.isResult) {
                val sb = StringBuilder()
                fileBeans.forEach {
                    sb.append(",").append(it.fileId)
                }
                // Each id is prefixed with a comma and the first comma is dropped, so ids a and b
                // give "a,b"; an empty fileBeans leaves the builder empty and substring(1) throws.
                val map = mutableMapOf("id" to sb.substring(1), "mark" to mark)
                presenter.addSpaceIdAndParentId(map)
                presenter.addSubscription(
                    presenter.model.doClearUserMark(map)
                        .subscribe(
                            ClearUserMarkConsumer(presenter, fileBeans, mark),
                            DoClearUserMarkErrorConsumer(this)
                        )
                )
            } else {
                presenter.mRootView?.dismissLoading()
                Logger.d("doClearUserMark ${pingNetBean}")
            }
        } else {
            presenter.mRootView?.dismissLoading()
            Logger.d("doClearUserMark result false")
        }
    }

}

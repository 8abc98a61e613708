/*
 * Sends a mark value for a set of files through presenter.model.doUserMark once the earlier check
 * passes. UserMarkSuccess and UserMarkError read the files and the mark back from this callback.
 * Failed checks only dismiss loading and log.
 */
package com.zh.thinnas.mvp.presenter

import com.orhanobut.logger.Logger
import com.zh.thinnas.db.bean.FileBean
import com.zh.thinnas.model.DeviceSpaceBean
import com.zh.thinnas.model.PingNetBean

internal class UserMarkCallback(
    internal val presenter: BasePresenter,
    internal val fileBeans: Array<FileBean>,
    internal val mark: String
) : (DeviceSpaceBean, Boolean, PingNetBean?) -> Unit {
    override fun invoke(resultData: DeviceSpaceBean, result: Boolean, bean: PingNetBean?) {
        if (result) {
            if (null != bean && bean.isResult) {
                // Joins fileIds with commas: each id gets a leading comma and substring(1) drops
                // the first one, so ids a and b give ",a,b" and then "a,b". An empty fileBeans
                // array makes substring(1) throw, so callers must pass at least one file.
                val builder = StringBuilder()
                for (bean in fileBeans) {
                    builder.append(",").append(bean.fileId)
                }
                val map = mutableMapOf(
                    "id" to builder.substring(1),
                    "mark" to mark
                )
                presenter.addSpaceIdAndParentId(map)
                Logger.d("提交mark值为: $mark")
                presenter.addSubscription(
                    presenter.model.doUserMark(map)
                        .subscribe(
                            UserMarkSuccess(this),
                            UserMarkError(this)
                        )
                )
            } else {
                presenter.mRootView?.dismissLoading()
                Logger.d("doUserMark " + bean)
            }
        } else {
            presenter.mRootView?.dismissLoading()
            Logger.d("doUserMark result false")
        }
    }
}

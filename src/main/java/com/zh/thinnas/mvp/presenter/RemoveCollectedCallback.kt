/*
 * Receives the outcome of an earlier check (a result flag plus an optional ping result) and sends
 * one request to remove the given files from the collected list, but only when both the flag and
 * the ping result report success. The request's success and error consumers each hold this
 * callback and read its presenter and file array from it. If either check fails, the loading view
 * is dismissed and the case is logged.
 */
package com.zh.thinnas.mvp.presenter

import com.orhanobut.logger.Logger
import com.zh.thinnas.db.bean.FileBean
import com.zh.thinnas.model.DeviceSpaceBean
import com.zh.thinnas.model.PingNetBean

class RemoveCollectedCallback(val basePresenter: BasePresenter,
                              val fileBeans: Array<FileBean>) :
        Function3<DeviceSpaceBean, Boolean, PingNetBean?, Unit> {

    override fun invoke(resultData: DeviceSpaceBean, result: Boolean, data: PingNetBean?) {
        if(result){
            if (null != data && data.isResult) {
                val builder = StringBuilder()
                // Each id gets a comma in front of it, so ids 3 and 7 build ",3,7", and
                // substring(1) turns that into "3,7". fileBeans needs at least one entry, because
                // substring(1) needs at least one character.
                for (item in fileBeans) {
                    builder.append(",")
                    builder.append(item.fileId)
                }
                /** 取消收藏文件 */
                val params = mutableMapOf("id" to builder.substring(1))
                basePresenter.addSpaceIdAndParentId(params)
                // The subscription is handed to the presenter through addSubscription, and the
                // request goes out with params after addSpaceIdAndParentId has been given them.
                basePresenter.addSubscription(basePresenter.model
                        .doRemoveCollected(params)
                        .subscribe(RemoveCollectedSuccess(this),
                                RemoveCollectedError(this)))

            } else {
                basePresenter.mRootView?.dismissLoading()
                Logger.d("doRemoveCollected " + data)
            }
        } else {
            basePresenter.mRootView?.dismissLoading()
            Logger.d("doRemoveCollected result false")
        }
    }
}

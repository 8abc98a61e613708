/*
 * Gates a paged file listing on the space check and the ping. When both pass, it sends page, lets
 * owner add to params with fileId, and subscribes DoFilesDataResponseConsumer and
 * DoFilesDataErrorConsumer. If either check fails, loading is only dismissed and the reason
 * logged.
 */
package com.zh.thinnas.mvp.presenter

import com.orhanobut.logger.Logger
import com.zh.thinnas.model.DeviceSpaceBean
import com.zh.thinnas.model.PingNetBean

class DoFilesDataCallback(val owner: BasePresenter, val currentPage: Int, val fileId: String) : Function3<DeviceSpaceBean, Boolean, PingNetBean?, Unit> {

    override fun invoke(resultData: DeviceSpaceBean, result: Boolean, pingNet: PingNetBean?) {
        if (result) {
            // A null pingNet counts as a failed ping, and the log line then shows null.
            if (pingNet != null && pingNet.isResult) {
                val params: MutableMap<String, String> = mutableMapOf("page" to currentPage.toString())
                owner.addSpaceIdAndParentId(params, fileId)
                val subscription = owner.model.doFilesData(params).subscribe(DoFilesDataResponseConsumer(this), DoFilesDataErrorConsumer(this))
                owner.addSubscription(subscription)
            } else {
                owner.mRootView?.dismissLoading()
                Logger.d("doFilesData $pingNet")
            }
        } else {
            owner.mRootView?.dismissLoading()
            Logger.d("doFilesData result false")
        }
    }
}

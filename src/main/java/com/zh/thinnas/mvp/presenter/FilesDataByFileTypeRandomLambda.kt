/*
 * Runs a random file-type listing query once a connectivity check has reported back through
 * invoke. Only when the success flag is true and the ping result's isResult is true does it build
 * the query and subscribe. Its handlers hold this instance to reach the presenter. Any other
 * outcome just closes loading and logs.
 */
package com.zh.thinnas.mvp.presenter

import com.orhanobut.logger.Logger
import com.zh.thinnas.model.DeviceSpaceBean
import com.zh.thinnas.model.PingNetBean

class FilesDataByFileTypeRandomLambda(val presenter: BasePresenter, val type: String, val currentPage: Int, val key: Int) : ((DeviceSpaceBean, Boolean, PingNetBean?) -> Unit) {
    override operator fun invoke(space: DeviceSpaceBean, result: Boolean, bean: PingNetBean?) {
        if (result) {
            if (bean?.isResult == true) {
                // Page and key are sent as strings beside the file type, so key 5 and page 1
                // become "5" and "1".
                val map = mutableMapOf("file_type" to type, "page" to currentPage.toString(), "key" to key.toString())
                presenter.addSpaceId(map)
                presenter.addSubscription(presenter.model.doFilesDataByFileTypeRandom(map)
                        .subscribe(FilesDataByFileTypeRandomResponseConsumer(this), FilesDataByFileTypeRandomErrorConsumer(this)))
            } else {
                presenter.mRootView?.dismissLoading()
                Logger.d("doFilesDataByFileTypeRandom $bean")
            }
        } else {
            presenter.mRootView?.dismissLoading()
            Logger.d("doFilesDataByFileTypeRandom result false")
        }
    }

}

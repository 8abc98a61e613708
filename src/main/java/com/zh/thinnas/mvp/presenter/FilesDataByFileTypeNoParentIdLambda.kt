/*
 * Runs a file-type listing query without a parent id once a connectivity check has reported back
 * through invoke. The request is built and subscribed only when the success flag is true and the
 * ping result's isResult is true; in every other case it only closes the loading state and logs.
 * Its subscribe call passes this instance to both handlers.
 */
package com.zh.thinnas.mvp.presenter

import com.orhanobut.logger.Logger
import com.zh.thinnas.model.DeviceSpaceBean
import com.zh.thinnas.model.PingNetBean

class FilesDataByFileTypeNoParentIdLambda(val presenter: BasePresenter, val type: String, val currentPage: Int) : ((DeviceSpaceBean, Boolean, PingNetBean?) -> Unit) {
    override operator fun invoke(space: DeviceSpaceBean, result: Boolean, bean: PingNetBean?) {
        if (result) {
            // A null ping result counts as failure here, because null == true is false.
            if (bean?.isResult == true) {
                // The page number is sent as text, so a currentPage of 2 becomes "2".
                val map = mutableMapOf("file_type" to type, "page" to currentPage.toString())
                presenter.addSpaceId(map)
                presenter.addSubscription(presenter.model.doFilesDataByFileTypeNoParentId(map)
                        .subscribe(FilesDataByFileTypeNoParentIdResponseConsumer(this), FilesDataByFileTypeNoParentIdErrorConsumer(this)))
            } else {
                presenter.mRootView?.dismissLoading()
                Logger.d("doFilesDataByFileTypeNoParentId $bean")
            }
        } else {
            presenter.mRootView?.dismissLoading()
            Logger.d("doFilesDataByFileTypeNoParentId result false")
        }
    }

}

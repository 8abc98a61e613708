/*
 * Requests one page of collection data when the invoking check succeeds and the ping result's
 * isResult is true. The reply goes to DoCollectionDataSuccessConsumer or
 * DoCollectionDataErrorConsumer. Any other outcome dismisses loading and logs.
 */
package com.zh.thinnas.mvp.presenter

import com.orhanobut.logger.Logger
import com.zh.thinnas.model.DeviceSpaceBean
import com.zh.thinnas.model.PingNetBean
import kotlin.collections.mutableMapOf

class DoCollectionDataCallback(val presenter: BasePresenter, private val currentPage: Int, private val fileId: String?) : (DeviceSpaceBean, Boolean, PingNetBean?) -> Unit {

    override fun invoke(deviceBean: DeviceSpaceBean, isSuccess: Boolean, pingNetBean: PingNetBean?) {
        if (isSuccess) {
            if (pingNetBean != null && pingNetBean.isResult) {
                // The page goes as a string, so currentPage 3 is sent as "3".
                val map = mutableMapOf("page" to "$currentPage")
                // fileId may be null and is passed through unchanged.
                presenter.addSpaceIdAndParentId(map, fileId)
                presenter.addSubscription(
                    presenter.model.doCollectionData(map)
                        .subscribe(
                            DoCollectionDataSuccessConsumer(this),
                            DoCollectionDataErrorConsumer(this)
                        )
                )
            } else {
                presenter.mRootView?.dismissLoading()
                Logger.d("doCollectionData ${pingNetBean}")
            }
        } else {
            presenter.mRootView?.dismissLoading()
            Logger.d("doCollectionData result false")
        }
    }

}

/*
 * Creates a category from a file type and name under parentid, once the invoking check succeeds
 * and the ping result's isResult is true. The reply goes to DoCreateCategorySuccessConsumer or
 * DoCreateCategoryErrorConsumer. Otherwise loading is dismissed and the case is logged.
 */
package com.zh.thinnas.mvp.presenter

import com.orhanobut.logger.Logger
import com.zh.thinnas.model.DeviceSpaceBean
import com.zh.thinnas.model.PingNetBean
import kotlin.collections.mutableMapOf

class DoCreateCategoryCallback(val presenter: BasePresenter, private val filetype: String, private val filename: String, private val parentid: String) : (DeviceSpaceBean, Boolean, PingNetBean?) -> Unit {

    override fun invoke(deviceBean: DeviceSpaceBean, isSuccess: Boolean, pingNetBean: PingNetBean?) {
        if (isSuccess) {
            if (pingNetBean != null && pingNetBean.isResult) {
                // The request keys are file_type and name, and parentid is passed separately to
                // addSpaceIdAndParentId.
                val map = mutableMapOf("file_type" to filetype, "name" to filename)
                presenter.addSpaceIdAndParentId(map, parentid)
                presenter.addSubscription(
                    presenter.model.doCreateCategory(map)
                        .subscribe(
                            DoCreateCategorySuccessConsumer(this),
                            DoCreateCategoryErrorConsumer(this)
                        )
                )
            } else {
                presenter.mRootView?.dismissLoading()
                Logger.d("doCreateCategory ${pingNetBean}")
            }
        } else {
            presenter.mRootView?.dismissLoading()
            Logger.d("doCreateCategory result false")
        }
    }

}

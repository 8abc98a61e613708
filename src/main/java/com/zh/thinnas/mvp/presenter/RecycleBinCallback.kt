/*
 * Loads one page of the recycle bin after a check has passed. A true success flag and a true
 * PingNetBean result send a request whose map carries the page number plus whatever the presenter
 * adds, and the reply goes to the view. Both reply paths hide the loading indicator first. A
 * failed check only hides it and logs.
 */
package com.zh.thinnas.mvp.presenter

import com.alibaba.fastjson.JSON
import com.orhanobut.logger.Logger
import com.zh.thinnas.model.DeviceSpaceBean
import com.zh.thinnas.model.PingNetBean
import com.zh.thinnas.mvp.model.bean.RecycleListEntity
import com.zh.thinnas.net.exception.ExceptionHandle
import com.zh.thinnas.utils.JsonPrint
import io.reactivex.functions.Consumer

class RecycleBinCallback(
        private val presenter: BasePresenter,
        private val currentPage: Int) : Function3<DeviceSpaceBean, Boolean, PingNetBean?, Unit> {
    override fun invoke(resultData: DeviceSpaceBean, success: Boolean, netBean: PingNetBean?) {
        if (success) {
            if (netBean?.isResult == true) {
                // currentPage is sent as a string, so page 2 becomes "2" under the key page.
                val map = mutableMapOf(
                        Pair("page", currentPage.toString())
                )
                presenter.addSpaceIdAndParentId(map)
                val recycleBin = presenter.model
                        .doRecycleBin(map)
                        .subscribe(Consumer { result ->
                            presenter.mRootView?.let {
                                it.dismissLoading()
                                if (result.status != 0) {
                                    it.showError(result.msg, result.status)
                                } else {
                                    // result.data is serialized to JSON and parsed back, which
                                    // turns the untyped payload into a RecycleListEntity.
                                    val data = JSON.parseObject(JSON.toJSONString(result.data), RecycleListEntity::class.java)
                                    it.setRecycleBin(data)
                                }
                                Logger.d("doRecycleBin${JsonPrint.toJsonString(result)}")
                            }
                        }, Consumer { throwable ->
                            presenter.mRootView?.let {
                                it.dismissLoading()
                                it.showError(ExceptionHandle.handleException(throwable), ExceptionHandle.errorCode)
                            }
                        })
                presenter.addSubscription(recycleBin)
            } else {
                presenter.mRootView?.dismissLoading()
                Logger.d("doRecycleBin $netBean")
            }
        } else {
            presenter.mRootView?.dismissLoading()
            Logger.d("doRecycleBin result false")
        }
    }
}

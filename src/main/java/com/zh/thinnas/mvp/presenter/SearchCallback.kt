/*
 * Runs after an earlier check and sends a keyword search for one page of files when both the
 * result flag and the ping result report success. The isAddHistory flag is not part of the
 * request; SearchSuccess passes it on to the view. If either check fails, the loading view is
 * dismissed and the case is logged.
 */
package com.zh.thinnas.mvp.presenter

import com.orhanobut.logger.Logger
import com.zh.thinnas.model.DeviceSpaceBean
import com.zh.thinnas.model.PingNetBean

class SearchCallback(val basePresenter: BasePresenter,
                     val words: String,
                     val currentPage: Int,
                     val isAddHistory: Boolean) :
        Function3<DeviceSpaceBean, Boolean, PingNetBean?, Unit> {

    override fun invoke(resultData: DeviceSpaceBean, result: Boolean, data: PingNetBean?) {
        if (result) {
            if (null != data && data.isResult) {
                /** 搜索文件列表 */
                val params = mutableMapOf("keyword" to words, "page" to currentPage.toString())
                basePresenter.addSpaceIdAndParentId(params)
                basePresenter.addSubscription(basePresenter.model
                        .doSearch(params)
                        .subscribe(SearchSuccess(this),
                                SearchError(this)))
            } else {

                basePresenter.mRootView?.dismissLoading()
                Logger.d("doSearch " + data)
            }
        } else {
            basePresenter.mRootView?.dismissLoading()
            Logger.d("doSearch result false")
        }
    }
}

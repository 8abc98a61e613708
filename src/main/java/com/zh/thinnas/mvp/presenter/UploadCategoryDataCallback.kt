/*
 * Loads one page of files of a given type once the earlier check passes. The query goes to
 * presenter.model.doFilesDataByFileType, and the reply is handled by UploadCategoryDataSuccess or
 * UploadCategoryDataError. Those read presenter, parentFile and parentPosition back from this
 * callback. If the Boolean is false, or the PingNetBean is null or not isResult, loading is
 * dismissed and the case is only logged.
 */
package com.zh.thinnas.mvp.presenter

import com.orhanobut.logger.Logger
import com.zh.thinnas.db.bean.FileBean
import com.zh.thinnas.model.DeviceSpaceBean
import com.zh.thinnas.model.PingNetBean

internal class UploadCategoryDataCallback(
    internal val presenter: BasePresenter,
    internal val type: String,
    internal val currentPage: Int,
    internal val fileId: String,
    internal val parentFile: FileBean,
    internal val parentPosition: Int
) : (DeviceSpaceBean, Boolean, PingNetBean?) -> Unit {
    override fun invoke(resultData: DeviceSpaceBean, result: Boolean, bean: PingNetBean?) {
        if (result) {
            if (null != bean && bean.isResult) {
                // The map is mutable because addSpaceIdQuery receives it with fileId before the
                // request is built. currentPage is sent as text, so 2 becomes "2".
                val map = mutableMapOf(
                    "file_type" to type,
                    "page" to currentPage.toString()
                )
                presenter.addSpaceIdQuery(map, fileId)
                presenter.addSubscription(
                    presenter.model.doFilesDataByFileType(map)
                        .subscribe(
                            UploadCategoryDataSuccess(this),
                            UploadCategoryDataError(this)
                        )
                )
            } else {
                presenter.mRootView?.dismissLoading()
                Logger.d("doUploadCategoryData " + bean)
            }
        } else {
            presenter.mRootView?.dismissLoading()
            Logger.d("doUploadCategoryData result false")
        }
    }
}

/*
 * Runs after a connectivity check and, only when the check passed and the ping result reports
 * success, requests one page of video files under fileId. Results go to VideoItemsSuccess, which
 * is given this object; stream errors dismiss loading and show the error from ExceptionHandle if a
 * view is attached. Any other outcome just dismisses loading and logs.
 */
package com.zh.thinnas.mvp.presenter

import com.orhanobut.logger.Logger
import com.zh.thinnas.model.DeviceSpaceBean
import com.zh.thinnas.model.PingNetBean
import com.zh.thinnas.net.exception.ExceptionHandle
import io.reactivex.functions.Consumer

/**
 * 备注：
 * 连通检测成功后按页请求视频文件列表
 */
internal class BasePresenterDoVideoItems1(
    val presenter: BasePresenter,
    private val currentPage: Int,
    private val fileId: String
) :
    Function3<DeviceSpaceBean, Boolean, PingNetBean?, Unit> {
    override fun invoke(data: DeviceSpaceBean, result: Boolean, pingNet: PingNetBean?) {
        if (result) {
            // A null ping result is treated the same as a failed one.
            if (pingNet != null && pingNet.isResult) {
                val map = mutableMapOf<String, String>()
                map["page"] = currentPage.toString()
                // Plain videos and video directories are asked for together in one comma-separated
                // value.
                map["file_type"] = "video,dir-video"
                presenter.addSpaceIdAndParentId(map,fileId)
                val disposable =
                    presenter.model.doVideoItems(map)
                        .subscribe(VideoItemsSuccess(this),
                            Consumer { throwable: Throwable ->
                                presenter.mRootView?.let {
                                    it.dismissLoading()
                                    val handleException = ExceptionHandle.handleException(throwable)
                                    it.showError(handleException, ExceptionHandle.errorCode)
                                }
                            })
                presenter.addSubscription(disposable)
            } else {
                presenter.mRootView?.dismissLoading()
                Logger.d("doVideoItems $pingNet")
            }
        } else {
            presenter.mRootView?.dismissLoading()
            Logger.d("doVideoItems result false")
        }
    }
}

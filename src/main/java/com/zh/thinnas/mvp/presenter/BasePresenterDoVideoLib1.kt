/*
 * Runs after a connectivity check and, only when both the result flag and the ping result succeed,
 * requests one page of the video library. A nonzero response status is shown as an error with its
 * message; status 0 turns the data into a VideoListEntity for the view. Stream errors go through
 * ExceptionHandle, and all view calls are skipped while mRootView is null.
 */
package com.zh.thinnas.mvp.presenter

import com.alibaba.fastjson.JSON
import com.orhanobut.logger.Logger
import com.zh.thinnas.model.DeviceSpaceBean
import com.zh.thinnas.model.PingNetBean
import com.zh.thinnas.mvp.model.bean.VideoListEntity
import com.zh.thinnas.net.exception.ExceptionHandle
import com.zh.thinnas.utils.JsonPrint
import io.reactivex.functions.Consumer

/**
 * 备注：
 * 连通检测成功后按页请求视频库
 */
internal class BasePresenterDoVideoLib1(
    private val presenter: BasePresenter,
    private val currentPage: Int
) :
    Function3<DeviceSpaceBean, Boolean, PingNetBean?, Unit> {
    override fun invoke(data: DeviceSpaceBean, result: Boolean, pingNet: PingNetBean?) {
        if (result) {
            if (pingNet != null && pingNet.isResult) {
                val map = mutableMapOf<String, String>()
                map["page"] = currentPage.toString()
                // No fileId is passed here, unlike the video item request.
                presenter.addSpaceIdAndParentId(map)
                val disposable =
                    presenter.model.doVideoLib(map)
                        .subscribe(Consumer { t ->
                            presenter.mRootView?.let {
                                it.dismissLoading()
                                if (t.status != 0) {
                                    it.showError(t.msg,t.status)
                                } else {
                                    // The untyped data is written back to JSON text and parsed
                                    // again to get a typed VideoListEntity.
                                    val videoListEntity = JSON.parseObject(
                                        JSON.toJSONString(t.data),
                                        VideoListEntity::class.java
                                    )
                                    it.setVideoLib(videoListEntity)
                                }
                                // The full response is logged for both statuses, but only when a
                                // view is attached.
                                Logger.d("doVideoLib${JsonPrint.toJsonString(t)}")
                            }
                        },
                            Consumer { throwable: Throwable ->
                                presenter.mRootView?.let {
                                    it.dismissLoading()
                                    val handleException = ExceptionHandle.handleException(throwable)
                                    it.showError(handleException, ExceptionHandle.errorCode)
                                }
                            })
                // The disposable is kept by the presenter instead of being held here.
                presenter.addSubscription(disposable)
            } else {
                presenter.mRootView?.dismissLoading()
                Logger.d("doVideoLib $pingNet")
            }
        } else {
            presenter.mRootView?.dismissLoading()
            Logger.d("doVideoLib result false")
        }
    }
}

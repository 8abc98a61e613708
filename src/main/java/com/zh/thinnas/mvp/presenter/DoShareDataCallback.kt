/*
 * Runs after a device and network check, and loads one page of share data. When the check's flag
 * is true and the ping result has isResult set, it builds a page map and lets the presenter add
 * space and parent ids using fileId. It then subscribes to the model's doShareData call. A reply
 * with status 0 has its untyped data converted into a ShareListEntity and passed to the view's
 * setShareData. Any other status, or a thrown error, goes to showError. Every path dismisses the
 * loading indicator.
 */
package com.zh.thinnas.mvp.presenter

import com.alibaba.fastjson.JSON
import com.orhanobut.logger.Logger
import com.zh.thinnas.model.DeviceSpaceBean
import com.zh.thinnas.model.PingNetBean
import com.zh.thinnas.mvp.model.bean.ShareListEntity
import com.zh.thinnas.net.exception.ExceptionHandle
import com.zh.thinnas.utils.JsonPrint

internal class DoShareDataCallback(
    private val presenter: BasePresenter,
    private val currentPage: Int,
    private val fileId: String?,
) : Function3<DeviceSpaceBean, Boolean, PingNetBean?, Unit> {

    override fun invoke(
        resultData: DeviceSpaceBean,
        result: Boolean,
        bean: PingNetBean?
    ) {
        if (result) {
            if (bean != null && bean.isResult) {
                // The page number is sent as a string, so page 2 becomes "2".
                val map = mutableMapOf("page" to currentPage.toString())
                // Unlike the share request, fileId is passed to addSpaceIdAndParentId separately
                // instead of being put into the map.
                presenter.addSpaceIdAndParentId(map, fileId)
                presenter.addSubscription(presenter.model.doShareData(map)
                    .subscribe(
                        {//请求成功
                            // All handling sits inside run on the nullable view, so if the view is
                            // gone the reply is dropped without logging.
                            presenter.mRootView?.run {
                                dismissLoading()
                                if (it.status != 0) {
                                    showError(
                                        it.msg,
                                        it.status
                                    )
                                } else {
                                    // The data field is serialized back to JSON text and parsed
                                    // again, which turns the loosely typed payload into a
                                    // ShareListEntity.
                                    val entity = JSON.parseObject(
                                        JSON.toJSONString(it.data),
                                        ShareListEntity::class.java
                                    )
                                    setShareData(entity)
                                }
                                Logger.d("doShareData${JsonPrint.toJsonString(it)}")
                            }

                        },
                        {//请求失败
                            // The failure path also does nothing when the view is null.
                            presenter.mRootView?.run {
                                dismissLoading()
                                showError(
                                    ExceptionHandle.handleException(it),
                                    ExceptionHandle.errorCode
                                )
                            }
                        }
                    ))
            } else {
                presenter.mRootView?.dismissLoading()
                Logger.d("doShareData $bean")
            }
        } else {
            presenter.mRootView?.dismissLoading()
            Logger.d("doShareData result false")
        }
    }
}

/*
 * Runs after a device and network check, and requests one page of space management data from the
 * given url. It authorizes the call with the device's space token. When the check's flag is true
 * and the ping result has isResult set, it builds a map holding the page and an optional raid_id.
 * It lets the presenter add space and parent ids, then subscribes to the model's doSpaceManager
 * call. A status 0 reply is converted into a SpaceManageEntity and only its item list reaches the
 * view. Other statuses and thrown errors go to showError, and every path dismisses the loading
 * indicator.
 */
package com.zh.thinnas.mvp.presenter

import com.alibaba.fastjson.JSON
import com.orhanobut.logger.Logger
import com.zh.thinnas.model.DeviceBean
import com.zh.thinnas.model.DeviceSpaceBean
import com.zh.thinnas.model.PingNetBean
import com.zh.thinnas.mvp.model.bean.SpaceManageEntity
import com.zh.thinnas.net.exception.ExceptionHandle
import com.zh.thinnas.utils.JsonPrint

internal class DoSpaceManagerDataCallback(
    private val presenter: BasePresenter,
    private val currentPage: Int,
    private val raidId: String?,
    private val url: String?,
    private val deviceBean: DeviceBean,
) : Function3<DeviceSpaceBean, Boolean, PingNetBean?, Unit> {

    override fun invoke(
        resultData: DeviceSpaceBean,
        result: Boolean,
        bean: PingNetBean?
    ) {
        if (result) {
            if (bean != null && bean.isResult) {
                // The values are nullable because raidId itself may be null.
                val map = mutableMapOf<String, String?>("page" to currentPage.toString())
                // Only the literal text "null" is filtered out; a real null raidId fails this
                // equals test, so "raid_id" is added with a null value.
                if (!"null".equals(raidId)){
                    map["raid_id"] = raidId
                }
                presenter.addSpaceIdAndParentId(map)
                // The header is "Bearer " followed by space_token, so a token "abc" gives "Bearer
                // abc".
                presenter.addSubscription(presenter.model.doSpaceManager(
                    map,
                    url,
                    "Bearer ${deviceBean.space_token}"
                )
                    .subscribe(
                        {//请求成功
                            presenter.mRootView?.run {
                                dismissLoading()
                                if (it.status != 0) {
                                    showError(it.msg, it.status)
                                } else {
                                    // The data is re-serialized and parsed into SpaceManageEntity
                                    // to get a typed object from the untyped payload.
                                    val entity = JSON.parseObject(
                                        JSON.toJSONString(it.data),
                                        SpaceManageEntity::class.java
                                    )
                                    // Only entity.item is handed to the view, not the whole
                                    // entity.
                                    setSpaceManagerData(entity.item)
                                }
                                Logger.d("doSpaceManagerData${JsonPrint.toJsonString(it)}")
                            }

                        },
                        {//请求失败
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
                Logger.d("doSpaceManagerData $bean")
            }
        } else {
            presenter.mRootView?.dismissLoading()
            Logger.d("doSpaceManagerData result false")
        }
    }
}

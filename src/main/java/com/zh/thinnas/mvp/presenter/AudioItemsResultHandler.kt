/*
 * Requests one page of audio entries, tagged with file_type audio, once a device check and its
 * ping have both succeeded. It passes the parsed list or an error to the view. The response is
 * decoded into VideoListEntity and given to setAudioItems. When the check fails or the ping is
 * null or negative, no request is made: the loading indicator is hidden and the case is logged.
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

class AudioItemsResultHandler(private val presenter: BasePresenter, private val currentPage: Int, private val fileId:String) :
        (DeviceSpaceBean, Boolean, PingNetBean?) -> Unit {
    override fun invoke(resultData: DeviceSpaceBean, success: Boolean, pingNetBean: PingNetBean?) {
        if (success) {
            if (pingNetBean != null && pingNetBean.isResult) {
                // Both keys are set before the presenter extends the map using fileId.
                val map = mutableMapOf("page" to currentPage.toString(), "file_type" to "audio")
                presenter.addSpaceIdAndParentId(map, fileId)
                val subscription = presenter.model.doAudioItems(map)
                        .subscribe(Consumer { response ->
                            presenter.mRootView?.let {
                                it.dismissLoading()
                                if (response.status != 0) {
                                    it.showError(response.msg, response.status)
                                } else {
                                    // The untyped data is turned back into JSON text and parsed
                                    // again into the entity type.
                                    val type = JSON.toJSONString(response.data)
                                    val javaType = JSON.parseObject(type, VideoListEntity::class.java)

                                    it.setAudioItems(javaType)
                                }
                                // The full response is logged for either status, but only while a
                                // view is attached.
                                Logger.d("doAudioItems${JsonPrint.toJsonString(response)}")
                            }
                        }, Consumer { t ->
                            presenter.mRootView?.let {
                                it.dismissLoading()
                                it.showError(ExceptionHandle.handleException(t), ExceptionHandle.errorCode)
                            }
                        })
                presenter.addSubscription(subscription)
            } else {
                presenter.mRootView?.dismissLoading()
                Logger.d("doAudioItems $pingNetBean")
            }
        } else {
            presenter.mRootView?.dismissLoading()
            Logger.d("doAudioItems result false")
        }

    }
}

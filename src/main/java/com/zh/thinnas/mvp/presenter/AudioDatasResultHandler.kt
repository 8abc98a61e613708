/*
 * Loads one page of audio library data once a device check and its ping have both succeeded, then
 * sends the parsed result or an error message to the view. The request map starts with the page
 * number and is extended by the presenter using fileId. Each branch hides the loading indicator,
 * and every view call is skipped while mRootView is null.
 */
package com.zh.thinnas.mvp.presenter

import com.alibaba.fastjson.JSON
import com.orhanobut.logger.Logger
import com.zh.thinnas.model.DeviceSpaceBean
import com.zh.thinnas.model.PingNetBean
import com.zh.thinnas.mvp.model.bean.AudioLibEntity
import com.zh.thinnas.net.exception.ExceptionHandle
import com.zh.thinnas.utils.JsonPrint
import io.reactivex.functions.Consumer

class AudioDatasResultHandler(private val presenter: BasePresenter, private val currentPage: Int, private val fileId:String) :
        (DeviceSpaceBean, Boolean, PingNetBean?) -> Unit {
    override fun invoke(resultData: DeviceSpaceBean, success: Boolean, pingNetBean: PingNetBean?) {
        if (success) {
            if (pingNetBean != null && pingNetBean.isResult) {
                val map = mutableMapOf("page" to currentPage.toString())
                presenter.addSpaceIdAndParentId(map, fileId)
                val subscription = presenter.model.doAudioDatas(map)
                        .subscribe(Consumer { response ->
                            presenter.mRootView?.let {
                                it.dismissLoading()
                                // Any nonzero status is shown as an error with the server's
                                // message and code.
                                if (response.status != 0) {
                                    it.showError(response.msg, response.status)
                                } else {
                                    // The data is serialized to JSON and parsed again so that
                                    // fastjson can map the untyped payload onto AudioLibEntity.
                                    val type = JSON.toJSONString(response.data)
                                    val javaType = JSON.parseObject(type, AudioLibEntity::class.java)
                                    it.setAudioLib(javaType)
                                }
                                Logger.d("doAudioDatas${JsonPrint.toJsonString(response)}")
                            }
                        }, Consumer { t ->
                            presenter.mRootView?.let {
                                it.dismissLoading()
                                // Kotlin evaluates arguments left to right, so errorCode is read
                                // only after handleException(t) has run.
                                it.showError(ExceptionHandle.handleException(t), ExceptionHandle.errorCode)
                            }
                        })
                presenter.addSubscription(subscription)
            } else {
                presenter.mRootView?.dismissLoading()
                Logger.d("doAudioDatas $pingNetBean")
            }
        } else {
            presenter.mRootView?.dismissLoading()
            Logger.d("doAudioDatas result false")
        }

    }
}

/*
 * Asks the server whether a directory named fileName exists for the current user, once a device
 * check and its ping have both succeeded. It reports either the found entry or the missing name to
 * the view. The request goes through doCreateCategory with fn set to getdirid. A failure before
 * the request only hides loading and logs, while a request error shows a message with
 * ExceptionHandle's code.
 */
package com.zh.thinnas.mvp.presenter

import com.alibaba.fastjson.JSON
import com.orhanobut.logger.Logger
import com.zh.thinnas.MyApplication
import com.zh.thinnas.model.DeviceSpaceBean
import com.zh.thinnas.model.PingNetBean
import com.zh.thinnas.mvp.model.bean.CheckCategoryListEntity
import com.zh.thinnas.net.exception.ExceptionHandle
import com.zh.thinnas.utils.JsonPrint
import io.reactivex.functions.Consumer

class CheckCategoryResultHandler(private val presenter: BasePresenter, private val fileName:String) :
        (DeviceSpaceBean, Boolean, PingNetBean?) -> Unit {
    override fun invoke(resultData: DeviceSpaceBean, success: Boolean, pingNetBean: PingNetBean?) {
        if (success) {
            if (pingNetBean != null && pingNetBean.isResult) {
                // The uid comes from the signed-in user held in MyApplication.user, or is left
                // blank when that value is null.
                val map = mapOf("uid" to (if (MyApplication.user.value != null) MyApplication.user.value!!.uid else ""),
                        "fileName" to fileName,
                        "fn" to "getdirid",
                        "class" to "Vfsys")
                val subscription = presenter.model.doCreateCategory(map)
                        .subscribe(Consumer { response ->
                            presenter.mRootView?.let {
                                it.dismissLoading()
                                // Unlike the audio handlers, status 1 marks success here. Any
                                // other status, including error codes, is treated as the name not
                                // existing and is not shown as an error.
                                if (response.status != 1) {
                                    it.setCheckCategoryNoExit(fileName)
                                } else {
                                    val type = JSON.toJSONString(response.data)
                                    val javaType = JSON.parseObject(type, CheckCategoryListEntity::class.java)
                                    it.setCheckCategoryExit(javaType)
                                }
                                Logger.d("doCheckCategory${JsonPrint.toJsonString(response)}")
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
                Logger.d("doCheckCategory $pingNetBean")
            }
        } else {
            presenter.mRootView?.dismissLoading()
            Logger.d("doCheckCategory result false")
        }
    }
}

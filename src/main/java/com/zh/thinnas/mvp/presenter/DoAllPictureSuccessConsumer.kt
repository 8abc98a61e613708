/*
 * Handles the all-picture response, reaching the view through the handler's presenter. Status 1 is
 * success and its data becomes a PhotoListEntity for setAllPicture, while any other status is
 * shown as an error.
 */
package com.zh.thinnas.mvp.presenter

import com.alibaba.fastjson.JSON
import com.orhanobut.logger.Logger
import com.zh.thinnas.mvp.model.bean.PhotoListEntity
import com.zh.thinnas.net.BaseResponse
import com.zh.thinnas.utils.JsonPrint
import io.reactivex.functions.Consumer

internal class DoAllPictureSuccessConsumer(
    val handler: AllPictureResultHandler
) : Consumer<BaseResponse<Any>> {

    override fun accept(response: BaseResponse<Any>) {
        handler.presenter.mRootView?.let {
            it.dismissLoading()
            if (response.status != 1)
                it.showError(response.msg, response.status)
            else {
                // The typed PhotoListEntity comes from a fastjson round trip: the untyped data is
                // written to JSON text and parsed back.
                val listEntity = JSON.parseObject(
                    JSON.toJSONString(
                        response.data
                    ), PhotoListEntity::class.java
                )
                it.setAllPicture(listEntity)
            }
            Logger.d(
                "doAllPicture" + JsonPrint.toJsonString(
                    response
                )
            )
        }
    }
}

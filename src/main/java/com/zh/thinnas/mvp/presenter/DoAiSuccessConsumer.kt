/*
 * Handles the AI search response. Status 1 is success here, unlike the add-space and album
 * responses, which succeed on 0; any other status is shown as an error.
 */
package com.zh.thinnas.mvp.presenter

import com.alibaba.fastjson.JSON
import com.orhanobut.logger.Logger
import com.zh.thinnas.mvp.model.bean.AiListEntity
import com.zh.thinnas.net.BaseResponse
import com.zh.thinnas.utils.JsonPrint
import io.reactivex.functions.Consumer

internal class DoAiSuccessConsumer(
    val handler: DoAiResultHandler
) : Consumer<BaseResponse<Any>> {

    override fun accept(response: BaseResponse<Any>) {
        handler.owner.mRootView?.let { rootView ->
            rootView.dismissLoading()
            if (response.status != 1)
                rootView.showError(response.msg, response.status)
            else {
                // data is typed only as Any, so fastjson writes it back to a JSON string and
                // parses it again to get an AiListEntity for setAI.
                val listEntity = JSON.parseObject(
                    JSON.toJSONString(
                        response.data
                    ), AiListEntity::class.java
                )
                rootView.setAI(listEntity)
            }
            Logger.d(
                "doAI" + JsonPrint.toJsonString(
                    response
                )
            )
        }
    }
}

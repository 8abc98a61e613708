/*
 * Handles the album data response: on status 0 the data is re-serialized and parsed into an
 * AlbumListEntity, then given to setAlbumData with the fileId held by the result handler.
 */
package com.zh.thinnas.mvp.presenter

import com.alibaba.fastjson.JSON
import com.orhanobut.logger.Logger
import com.zh.thinnas.mvp.model.bean.AlbumListEntity
import com.zh.thinnas.net.BaseResponse
import com.zh.thinnas.utils.JsonPrint
import io.reactivex.functions.Consumer

internal class DoAlbumDataSuccessConsumer(
    val handler: DoAlbumDataResultHandler
) : Consumer<BaseResponse<Any>> {

    override fun accept(response: BaseResponse<Any>) {
        handler.owner.mRootView?.let {
            it.dismissLoading()
            // Any status other than 0, including 1, goes to showError with the server's message
            // and code.
            if (response.status != 0)
                it.showError(response.msg, response.status)
            else {
                val listEntity = JSON.parseObject(
                    JSON.toJSONString(
                        response.data
                    ), AlbumListEntity::class.java
                )
                it.setAlbumData(handler.fileId,listEntity)
            }
            Logger.d(
                "doAlbumData" + JsonPrint.toJsonString(
                    response
                )
            )
        }
    }
}

/*
 * Handles a video-list reply for BasePresenterDoVideoItems1, reaching the view through its
 * presenter. Status 0 is reparsed from response.data into a VideoListEntity and shown. Any other
 * status shows the server message, and nothing happens without a view.
 */
package com.zh.thinnas.mvp.presenter

import com.alibaba.fastjson.JSON
import com.orhanobut.logger.Logger
import com.zh.thinnas.mvp.model.bean.VideoListEntity
import com.zh.thinnas.net.BaseResponse
import com.zh.thinnas.utils.JsonPrint
import io.reactivex.functions.Consumer

internal class VideoItemsSuccess(
    val callback: BasePresenterDoVideoItems1
) : Consumer<BaseResponse<Any>> {
    override fun accept(response: BaseResponse<Any>) {
        val rootView = callback.presenter.mRootView
        rootView?.let {
            it.dismissLoading()
            if (response.status != 0) {
                it.showError(response.msg, response.status)
            } else {
                val videoListEntity = JSON.parseObject(JSON.toJSONString(response.data), VideoListEntity::class.java)
                it.setVideoItems(videoListEntity)
            }
            Logger.d("doVideoItems" + JsonPrint.toJsonString(response))
        }
    }
}

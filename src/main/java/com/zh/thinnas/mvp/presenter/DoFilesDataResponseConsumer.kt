/*
 * Delivers the paged file-listing reply, parsed as FileListEntity, to owner's view along with the
 * callback's fileId. A null view drops the reply unlogged.
 */
package com.zh.thinnas.mvp.presenter

import com.alibaba.fastjson.JSON
import com.orhanobut.logger.Logger
import com.zh.thinnas.mvp.model.bean.FileListEntity
import com.zh.thinnas.net.BaseResponse
import com.zh.thinnas.utils.JsonPrint
import io.reactivex.functions.Consumer

class DoFilesDataResponseConsumer(private val outer: DoFilesDataCallback) : Consumer<BaseResponse<Any>> {

    override fun accept(response: BaseResponse<Any>?) {
        val rootView = outer.owner.mRootView
        rootView?.let {
            rootView.dismissLoading()
            // Only status 0 reaches the parsing branch, and any other status is shown with the
            // reply's msg.
            if (response!!.status != 0) {
                rootView.showError(response.msg, response.status)
            } else {
                // data is typed Any, so it is serialized and reparsed into FileListEntity.
                val jsonObject = JSON.parseObject(JSON.toJSONString(response.data), FileListEntity::class.java)
                rootView.setFilesData(outer.fileId, jsonObject)
            }
            Logger.d("doFilesData" + JsonPrint.toJsonString(response))
        }
    }
}

/*
 * Turns the reply to the no-parent-id file-type request into a FileListEntity for owner's view. A
 * null view means the reply is ignored and not logged.
 */
package com.zh.thinnas.mvp.presenter

import com.alibaba.fastjson.JSON
import com.orhanobut.logger.Logger
import com.zh.thinnas.mvp.model.bean.FileListEntity
import com.zh.thinnas.net.BaseResponse
import com.zh.thinnas.utils.JsonPrint
import io.reactivex.functions.Consumer

class DoFilesDataByFileTypeNoParentIdResponseConsumer(private val outer: DoFilesDataByFileTypeNoParentIdCallback) : Consumer<BaseResponse<Any?>> {

    override fun accept(response: BaseResponse<Any?>?) {
        val rootView = outer.owner.mRootView
        rootView?.let {
            rootView.dismissLoading()
            // A non-zero status counts as failure and is shown with the reply's msg.
            if (response!!.status != 0) {
                rootView.showError(response.msg, response.status)
            } else {
                // The untyped data is serialized and reparsed into FileListEntity, and no fileId
                // is passed along with it.
                val jsonObject = JSON.parseObject(JSON.toJSONString(response.data), FileListEntity::class.java)
                rootView.setFilesDataByFileTypeNoParentId(jsonObject)
            }
            Logger.d("doFilesDataByFileTypeNoParentId" + JsonPrint.toJsonString(response))
        }
    }
}

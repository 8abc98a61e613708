/*
 * Turns the file-type listing reply into a FileListEntity and hands it to the view together with
 * the fileId the request used. A null view drops the reply without logging.
 */
package com.zh.thinnas.mvp.presenter

import com.alibaba.fastjson.JSON
import com.orhanobut.logger.Logger
import com.zh.thinnas.mvp.model.bean.FileListEntity
import com.zh.thinnas.net.BaseResponse
import com.zh.thinnas.utils.JsonPrint
import io.reactivex.functions.Consumer

class DoFilesDataByFileTypeResponseConsumer(private val outer: DoFilesDataByFileTypeCallback) : Consumer<BaseResponse<Any>> {

    override fun accept(response: BaseResponse<Any>?) {
        val rootView = outer.owner.mRootView
        rootView?.let {
            rootView.dismissLoading()
            if (response!!.status != 0) {
                rootView.showError(response.msg, response.status)
            } else {
                // A round trip through JSON text converts the untyped data into FileListEntity.
                val jsonObject = JSON.parseObject(JSON.toJSONString(response.data), FileListEntity::class.java)
                rootView.setFilesDataByFileType(outer.fileId, jsonObject)
            }
            Logger.d("doFilesDataByFileType" + JsonPrint.toJsonString(response))
        }
    }
}

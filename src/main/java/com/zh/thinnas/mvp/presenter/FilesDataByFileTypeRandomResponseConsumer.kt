/*
 * Success path for the random file-type query: with a view attached, it closes loading and then
 * either shows the server's error or hands over the parsed file list, and in both cases logs the
 * whole response.
 */
package com.zh.thinnas.mvp.presenter

import com.alibaba.fastjson.JSON
import com.orhanobut.logger.Logger
import com.zh.thinnas.mvp.model.bean.FileListEntity
import com.zh.thinnas.net.BaseResponse
import com.zh.thinnas.utils.JsonPrint
import io.reactivex.functions.Consumer

class FilesDataByFileTypeRandomResponseConsumer(val owner: FilesDataByFileTypeRandomLambda) : Consumer<BaseResponse<Any>> {
    override fun accept(t: BaseResponse<Any>) {
        owner.presenter.mRootView?.apply {
            dismissLoading()
            // Any status other than 0 is an error, and the server's own message and status are
            // shown.
            if (t.status != 0) {
                showError(t.msg, t.status)
            } else {
                // Turns the untyped data into JSON text and parses it back with fastjson to get a
                // FileListEntity.
                val listBean = JSON.parseObject(JSON.toJSONString(t.data), FileListEntity::class.java)
                setFilesDataByFileTypeRandom(listBean)
            }
            Logger.d("doFilesDataByFileTypeRandom" + JsonPrint.toJsonString(t))
        }
    }
}

/*
 * Handles a category-page reply. Status 0 is converted to FileCategoryListEntity and passed to the
 * view with the parent file and position kept by the callback. Other statuses show the server
 * message. Nothing runs, not even the log, when the view is null.
 */
package com.zh.thinnas.mvp.presenter

import com.alibaba.fastjson.JSON
import com.orhanobut.logger.Logger
import com.zh.thinnas.mvp.model.bean.FileCategoryListEntity
import com.zh.thinnas.net.BaseResponse
import com.zh.thinnas.utils.JsonPrint
import io.reactivex.functions.Consumer

internal class UploadCategoryDataSuccess(
    private val callback: UploadCategoryDataCallback
) : Consumer<BaseResponse<Any>> {
    override fun accept(response: BaseResponse<Any>) {
        val rootView = callback.presenter.mRootView
        rootView?.let {
            it.dismissLoading()
            if (response.status != 0) {
                it.showError(response.msg, response.status)
            } else {
                // response.data is typed Any, so it is written back to JSON and reparsed into the
                // entity.
                val bean = JSON.parseObject(JSON.toJSONString(response.data), FileCategoryListEntity::class.java)
                it.setUploadCategoryData(callback.parentFile, callback.parentPosition, bean)
            }
            Logger.d("doUploadCategoryData" + JsonPrint.toJsonString(response))
        }
    }
}

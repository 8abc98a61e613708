package com.zh.thinnas.mvp.presenter

import com.alibaba.fastjson.JSON
import com.orhanobut.logger.Logger
import com.zh.thinnas.mvp.model.bean.AlbumCustomPhotoListEntity
import com.zh.thinnas.net.BaseResponse
import com.zh.thinnas.utils.JsonPrint
import io.reactivex.functions.Consumer

/**
 * Handles a custom-category-file reply: status 1 gives the view a parsed
 * AlbumCustomPhotoListEntity, and any other status is shown as an error.
 */
internal class DoCustomCategoryFileSuccessConsumer(private val callback: DoCustomCategoryFileCallback): Consumer<BaseResponse<Any>> {

    override fun accept(t: BaseResponse<Any>) {
        callback.presenter.mRootView?.run {
            dismissLoading()
            // Success here is status 1, so a status of 0 goes to showError.
            if (t.status != 1)  //错误
                showError(t.msg, t.status)
            else {
                // Data is serialized back to JSON text and parsed as AlbumCustomPhotoListEntity.
                setCustomCategoryFile(JSON.parseObject(
                    JSON.toJSONString(t.data),
                    AlbumCustomPhotoListEntity::class.java))
            }
            Logger.d("doCustomCategoryFile" + JsonPrint.toJsonString(t))
        }
    }

}

package com.zh.thinnas.mvp.presenter

import com.alibaba.fastjson.JSON
import com.orhanobut.logger.Logger
import com.zh.thinnas.mvp.model.bean.CollectionListEntity
import com.zh.thinnas.net.BaseResponse
import com.zh.thinnas.utils.JsonPrint
import io.reactivex.functions.Consumer

/**
 * Handles a collection-data reply: status 0 gives the view a parsed CollectionListEntity, and any
 * other status is shown as an error.
 */
class DoCollectionDataSuccessConsumer(private val callback: DoCollectionDataCallback): Consumer<BaseResponse<Any>> {

    override fun accept(t: BaseResponse<Any>) {
        callback.presenter.mRootView?.run {
            dismissLoading()
            if (t.status != 0)  //错误
                showError(t.msg, t.status)
            else {
                // t.data has no static type, so fastjson writes it back to JSON text and parses
                // that into CollectionListEntity.
                setCollectionData(JSON.parseObject(
                    JSON.toJSONString(t.data),
                    CollectionListEntity::class.java))
            }
            // The log sits inside run, so it is skipped when mRootView is null.
            Logger.d("doCollectionData" + JsonPrint.toJsonString(t))
        }
    }

}

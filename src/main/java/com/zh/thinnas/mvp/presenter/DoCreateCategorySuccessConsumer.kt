package com.zh.thinnas.mvp.presenter

import com.alibaba.fastjson.JSON
import com.orhanobut.logger.Logger
import com.zh.thinnas.mvp.model.bean.FileBeanEntity
import com.zh.thinnas.net.BaseResponse
import com.zh.thinnas.utils.JsonPrint
import io.reactivex.functions.Consumer

/**
 * Handles a create-category reply: status 0 hands the created item to the view, and any other
 * status is shown as an error.
 */
class DoCreateCategorySuccessConsumer(private val callback: DoCreateCategoryCallback): Consumer<BaseResponse<Any>> {

    override fun accept(t: BaseResponse<Any>) {
        callback.presenter.mRootView?.run {
            dismissLoading()
            if (t.status != 0)  //错误
                showError(t.msg, t.status)
            else {
                // The untyped data is round-tripped through JSON text into FileBeanEntity, and
                // only its item field reaches the view.
                setCreateCategory(JSON.parseObject(
                    JSON.toJSONString(t.data),
                    FileBeanEntity::class.java).item
                )
            }
            Logger.d("doCreateCategory" + JsonPrint.toJsonString(t))
        }
    }

}

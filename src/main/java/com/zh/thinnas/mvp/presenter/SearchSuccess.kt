/*
 * Handles the search response once a view is attached, after first dismissing the loading view. On
 * status 0 it converts the untyped data into a FileSearchListEntity and passes it to setSearch
 * along with the callback's isAddHistory flag. Any other status shows the error centred.
 */
package com.zh.thinnas.mvp.presenter

import android.view.Gravity
import com.alibaba.fastjson.JSON
import com.orhanobut.logger.Logger
import com.zh.thinnas.mvp.model.bean.FileSearchListEntity
import com.zh.thinnas.net.BaseResponse
import com.zh.thinnas.utils.JsonPrint
import io.reactivex.functions.Consumer

class SearchSuccess(private val callback: SearchCallback) : Consumer<BaseResponse<Any>> {

    override fun accept(respose: BaseResponse<Any>) {
        callback.basePresenter.mRootView?.apply {
            dismissLoading()
            if (respose.status != 0) {
                // 返回操作失败
                showError(respose.msg, respose.status, Gravity.CENTER, 0)
            } else {
                // data is typed as Any, so it is written back to JSON text and then parsed as
                // FileSearchListEntity to get a typed object.
                val member = JSON.parseObject(JSON.toJSONString(respose.data),
                        FileSearchListEntity::class.java)
                setSearch(member, callback.isAddHistory)
            }
            Logger.d("doSearch" + JsonPrint.toJsonString(respose))
        }

    }
}

/*
 * Delivers the recent-files reply to owner's view. When that view is null, the reply is ignored
 * and not logged.
 */
package com.zh.thinnas.mvp.presenter

import com.alibaba.fastjson.JSON
import com.orhanobut.logger.Logger
import com.zh.thinnas.mvp.model.bean.FileLatelyList
import com.zh.thinnas.net.BaseResponse
import com.zh.thinnas.utils.JsonPrint
import io.reactivex.functions.Consumer

class DoFileLatelyResponseConsumer(private val outer: DoFileLatelyCallback) : Consumer<BaseResponse<Any>> {

    override fun accept(response: BaseResponse<Any>?) {
        val rootView = outer.owner.mRootView
        rootView?.let {
            rootView.dismissLoading()
            // Status 0 is the success case, and any other status is shown with the reply's msg.
            if (response!!.status != 0) {
                rootView.showError(response.msg, response.status)
            } else {
                // data is typed Any, so it is written back to JSON text and reparsed as
                // FileLatelyList to reach its items.
                val jsonObject = JSON.parseObject(JSON.toJSONString(response.data), FileLatelyList::class.java)
                rootView.setFileLately(jsonObject.item)
            }
            Logger.d("doFileLately" + JsonPrint.toJsonString(response))
        }
    }
}

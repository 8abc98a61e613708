/*
 * Handles the reply to a RAID progress request. The presenter is reached through a safe call, so
 * nothing happens when either the presenter or the view is null. With a view, a nonzero status
 * shows the server message, and status 0 delivers the parsed list.
 */
package com.zh.thinnas.mvp.presenter

import com.alibaba.fastjson.JSON
import com.orhanobut.logger.Logger
import com.zh.thinnas.model.RaidProgressList
import com.zh.thinnas.net.BaseResponse
import com.zh.thinnas.utils.JsonPrint
import io.reactivex.functions.Consumer

class RaidProgressSuccess(private val callback: RaidProgressCallback) :
    Consumer<BaseResponse<Any>> {
    override fun accept(baseResponse: BaseResponse<Any>) {
        val presenter = callback.presenter
        val mView = presenter?.mRootView
        if (mView != null) {
            mView.dismissLoading()
            if (baseResponse.status != 0) {
                mView.showError(baseResponse.msg, baseResponse.status)
            } else {
                // The untyped data is serialised to JSON text and then parsed into
                // RaidProgressList, and the result goes to setRaidProgress.
                val respon = JSON.toJSONString(baseResponse.data)
                val raidProgressList: RaidProgressList =
                    JSON.parseObject(respon, RaidProgressList::class.java)
                mView.setRaidProgress(raidProgressList)
            }
            Logger.d("doRaidProgress" + JsonPrint.toJsonString(baseResponse))
        }
    }
}

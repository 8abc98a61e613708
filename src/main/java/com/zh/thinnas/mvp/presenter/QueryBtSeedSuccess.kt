/*
 * Handles the reply to a BT seed query while a view is attached. A nonzero status shows the server
 * message. Status 0 converts the data into a BtListEntity for setQueryBtSeed.
 */
package com.zh.thinnas.mvp.presenter

import com.alibaba.fastjson.JSON
import com.orhanobut.logger.Logger
import com.zh.thinnas.mvp.model.bean.BtListEntity
import com.zh.thinnas.net.BaseResponse
import com.zh.thinnas.utils.JsonPrint
import io.reactivex.functions.Consumer

class QueryBtSeedSuccess(private val callback: QueryBtSeedCallback) : Consumer<BaseResponse<Any>> {

    override fun accept(baseResponse: BaseResponse<Any>) {
        val mView = callback.presenter.mRootView
        if (mView != null) {
            mView.dismissLoading()
            if (baseResponse.status != 0) {
                mView.showError(baseResponse.msg, baseResponse.status)
            } else {
                // The untyped data is written back to JSON text so fastjson can parse it into
                // BtListEntity.
                val respon = JSON.toJSONString(baseResponse.data)
                val btListEntity: BtListEntity = JSON.parseObject(respon, BtListEntity::class.java)
                mView.setQueryBtSeed(btListEntity)
            }
            Logger.d("doQueryBtSeed" + JsonPrint.toJsonString(baseResponse))
        }
    }
}

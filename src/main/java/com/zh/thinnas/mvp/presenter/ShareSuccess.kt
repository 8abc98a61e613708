/*
 * Handles the share response once a view is attached, after first dismissing the loading view. On
 * status 0 it turns the untyped data into a ShareBeanEntity, rewrites the item's uri through
 * URLUtils.getNasShare, and passes the item to setShare together with the callback's file, flag
 * and isShowBottom values. Any other status shows the server's message and status.
 */
package com.zh.thinnas.mvp.presenter

import com.alibaba.fastjson.JSON
import com.orhanobut.logger.Logger
import com.zh.thinnas.mvp.model.bean.ShareBeanEntity
import com.zh.thinnas.net.BaseResponse
import com.zh.thinnas.utils.JsonPrint
import com.zh.thinnas.utils.URLUtils
import io.reactivex.functions.Consumer

class ShareSuccess(private val callback: ShareCallback) : Consumer<BaseResponse<Any>> {
    
    override fun accept(respose: BaseResponse<Any>) {
        callback.basePresenter.mRootView?.apply {

            dismissLoading()
            if (respose.status != 0) {
                // 返回操作失败
                showError(respose.msg, respose.status)
            } else {
                // The untyped data is written back to JSON text and then parsed, so that item and
                // uri can be reached as typed fields.
                val shareData = JSON.parseObject(JSON.toJSONString(respose.data),
                        ShareBeanEntity::class.java)
                // The uri is replaced on the item itself, so both the log line below and setShare
                // receive the converted address.
                shareData.item.uri = URLUtils.getNasShare(shareData.item.uri)
                Logger.d("doShare分享地址：" + shareData.item.uri)
                setShare(shareData.item, callback.fileBean, callback.flag,
                        callback.isShowBottom)
            }
            Logger.d("doShare" + JsonPrint.toJsonString(respose))
        }

    }

}

/*
 * Success consumer paired with DoDeleteFileCallback2: loading is dismissed first, then status 0
 * passes that object's fileBeans to setDeleteFile and any other status shows the server message.
 */
package com.zh.thinnas.mvp.presenter

import com.orhanobut.logger.Logger
import com.zh.thinnas.net.BaseResponse
import com.zh.thinnas.utils.JsonPrint
import io.reactivex.functions.Consumer

internal class DoDeleteFileCallback2Response(private val outer: DoDeleteFileCallback2) : Consumer<BaseResponse<Any>?> {

    override fun accept(response: BaseResponse<Any>?) {
        outer.owner.mRootView?.run {
            dismissLoading()
            if (response!!.status != 0) showError(response.msg, response.status)
            else setDeleteFile(outer.fileBeans)
            Logger.d("doDeleteFile" + JsonPrint.toJsonString(response))
        }
    }
}

/*
 * Handles the server reply to clearing a mark on files. On status 0 it tells the view which files
 * and which mark were affected; otherwise it shows the server's error.
 */
package com.zh.thinnas.mvp.presenter

import com.orhanobut.logger.Logger
import com.zh.thinnas.db.bean.FileBean
import com.zh.thinnas.net.BaseResponse
import com.zh.thinnas.utils.JsonPrint
import io.reactivex.functions.Consumer

class ClearUserMarkConsumer(private val presenter: BasePresenter, private val fileBeans: Array<out FileBean>, private val mark: String) : Consumer<BaseResponse<Any>> {
    override fun accept(response: BaseResponse<Any>) {
        presenter.mRootView?.let {
            it.dismissLoading()
            if (response.status != 0) {
                it.showError(response.msg, response.status)
            } else {
                // The array is wrapped as a list for the view.
                it.setClearUserMark(fileBeans.asList(), mark)
            }
            Logger.d("doClearUserMark${JsonPrint.toJsonString(response)}")
        }
    }

}

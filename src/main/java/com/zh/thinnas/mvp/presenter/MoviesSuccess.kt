/*
 * Handles the reply to a movie page request, acting only while a view is attached. A nonzero
 * status shows the server message. Status 0 turns the untyped data into a MoviesListEntity and
 * passes it to setMovies.
 */
package com.zh.thinnas.mvp.presenter

import com.alibaba.fastjson.JSON
import com.orhanobut.logger.Logger
import com.zh.thinnas.mvp.model.bean.MoviesListEntity
import com.zh.thinnas.net.BaseResponse
import com.zh.thinnas.utils.JsonPrint
import io.reactivex.functions.Consumer

class MoviesSuccess(private val callback: MoviesCallback) :
    Consumer<BaseResponse<Any>> {
    @Throws(Exception::class)
    override fun accept(baseResponse: BaseResponse<Any>) {
        val presenter = callback.presenter
        val mView = presenter.mRootView
        if (mView != null) {
            mView.dismissLoading()
            if (baseResponse.status != 0) {
                mView.showError(baseResponse.msg, baseResponse.status)
            } else {
                // data arrives as a generic object, so fastjson writes it back out as JSON text
                // and then parses that text into the target type.
                val respon = JSON.toJSONString(baseResponse.data)
                val moviesListEntity: MoviesListEntity =
                    JSON.parseObject(respon, MoviesListEntity::class.java)
                mView.setMovies(moviesListEntity)
            }
            Logger.d("doMovies" + JsonPrint.toJsonString(baseResponse))
        }
    }
}

/*
 * Supplies a new BaseModel on each call, as a no-argument function.
 */
package com.zh.thinnas.mvp.presenter

import com.zh.thinnas.mvp.model.BaseModel

internal object BasePresenterModel2:()->BaseModel {
    override fun invoke(): BaseModel {
        return BaseModel()
    }

}

/*
 * Second block run after removing favourites: calls operateAttribute on the activity, then shows
 * the removal-succeeded toast.
 */
package com.zh.thinnas.base

import com.zh.thinnas.extension.showToast

internal class BaseOperationActivityRemoveCollectSuccessAction(
    private val operationActivity: BaseOperationActivity
) : Function0<Unit> {

    override fun invoke() {
        operationActivity.operateAttribute()
        showToast(operationActivity, "移除收藏成功")
    }
}

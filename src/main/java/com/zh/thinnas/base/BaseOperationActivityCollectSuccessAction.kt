/*
 * This is the second action handed to coroutineHandData by the collect observer: it calls
 * operateAttribute on the activity, then toasts 收藏成功.
 */
package com.zh.thinnas.base

import com.zh.thinnas.extension.showToast

internal class BaseOperationActivityCollectSuccessAction(
    private val operationActivity: BaseOperationActivity
) : Function0<Unit> {

    override fun invoke() {
        operationActivity.operateAttribute()
        showToast(operationActivity, "收藏成功")
    }
}

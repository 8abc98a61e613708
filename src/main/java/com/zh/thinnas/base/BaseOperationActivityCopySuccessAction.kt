/*
 * This is the second action handed to coroutineHandData by the copy observer: it calls
 * operateAttribute on the activity, then toasts 复制成功.
 */
package com.zh.thinnas.base

import com.zh.thinnas.extension.showToast

internal class BaseOperationActivityCopySuccessAction(
    private val operationActivity: BaseOperationActivity
) : Function0<Unit> {

    override fun invoke() {
        operationActivity.operateAttribute()
        showToast(operationActivity, "复制成功")
    }
}

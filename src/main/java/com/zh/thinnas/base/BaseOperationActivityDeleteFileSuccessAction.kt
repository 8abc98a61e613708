/*
 * Success step for a file delete: it calls operateAttribute on the activity, then toasts 删除成功.
 */
package com.zh.thinnas.base

import com.zh.thinnas.extension.showToast

internal class BaseOperationActivityDeleteFileSuccessAction(
    private val operationActivity: BaseOperationActivity
) : Function0<Unit> {

    override fun invoke() {
        operationActivity.operateAttribute()
        showToast(operationActivity, "删除成功")
    }
}

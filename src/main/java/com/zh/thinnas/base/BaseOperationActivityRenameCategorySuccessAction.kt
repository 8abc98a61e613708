/*
 * Follow-up step after a category rename: calls operateAttribute on the activity, then shows the
 * rename-succeeded toast.
 */
package com.zh.thinnas.base

import com.zh.thinnas.extension.showToast

internal class BaseOperationActivityRenameCategorySuccessAction(
    private val operationActivity: BaseOperationActivity
) : Function0<Unit> {

    override fun invoke() {
        operationActivity.operateAttribute()
        showToast(operationActivity, "重命名成功")
    }
}

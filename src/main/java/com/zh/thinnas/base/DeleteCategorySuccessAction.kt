/*
 * Runs the fragment's operateAttribute, then shows a toast saying that deleting succeeded.
 */
package com.zh.thinnas.base

import com.zh.thinnas.extension.showToast

internal class DeleteCategorySuccessAction(
    private val fragment: BaseOperationFragment
) : () -> Unit {

    override fun invoke() {
        fragment.operateAttribute()
        fragment.showToast("删除成功")
    }
}

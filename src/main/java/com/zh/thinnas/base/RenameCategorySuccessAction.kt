/*
 * Runs the fragment's operateAttribute, then shows a toast saying that renaming succeeded.
 */
package com.zh.thinnas.base

import com.zh.thinnas.extension.showToast

internal class RenameCategorySuccessAction(
    private val fragment: BaseOperationFragment
) : () -> Unit {
    override fun invoke() {
        fragment.operateAttribute()
        fragment.showToast("重命名成功")
    }
}

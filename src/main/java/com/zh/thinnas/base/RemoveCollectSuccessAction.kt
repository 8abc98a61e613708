/*
 * Runs the fragment's operateAttribute, then shows a toast saying that removing from collection
 * succeeded.
 */
package com.zh.thinnas.base

import com.zh.thinnas.extension.showToast

internal class RemoveCollectSuccessAction(
    private val fragment: BaseOperationFragment
) : () -> Unit {
    override fun invoke() {
        fragment.operateAttribute()
        fragment.showToast("移除收藏成功")
    }
}

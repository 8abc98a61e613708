/*
 * Runs the fragment's operateAttribute, then shows a toast saying that collecting succeeded.
 */
package com.zh.thinnas.base

import com.zh.thinnas.extension.showToast

internal class CollectSuccessAction(
    private val fragment: BaseOperationFragment
) : () -> Unit {
    override fun invoke() {
        fragment.operateAttribute()
        fragment.showToast("收藏成功")
    }
}

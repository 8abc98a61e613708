/*
 * Runs the fragment's operateAttribute, then shows a toast saying that copying succeeded.
 */
package com.zh.thinnas.base

import com.zh.thinnas.extension.showToast

internal class CopySuccessAction(
    private val fragment: BaseOperationFragment
) : () -> Unit {
    override fun invoke() {
        fragment.operateAttribute()
        fragment.showToast("复制成功")
    }
}

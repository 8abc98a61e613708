package com.zh.thinnas.base

import com.zh.thinnas.extension.showToast

internal class RenameSuccessAction(
    private val fragment: BaseOperationFragment
) : () -> Unit {
    /**
     * Same as RenameCategorySuccessAction; both show the same rename message.
     */
    override fun invoke() {
        fragment.operateAttribute()
        fragment.showToast("重命名成功")
    }
}

/*
 * Callable that refreshes the activity's operation state, then shows a move-success toast.
 */
package com.zh.thinnas.base

import com.zh.thinnas.extension.showToast

/**
 * 文件移动成功刷新
 * [BaseOperationActivity]
 */

class MoveSuccessRefresh(private val activity: BaseOperationActivity) : () -> Unit {
    override fun invoke() {
        activity.operateAttribute()
        activity.showToast("移动成功")
    }
}

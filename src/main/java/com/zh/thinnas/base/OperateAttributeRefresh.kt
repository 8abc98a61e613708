/*
 * Callable that redraws the delete-label adapter, if present, then refreshes the activity's
 * operation state.
 */
package com.zh.thinnas.base

/**
 * 操作状态全局更新
 * [BaseOperationActivity]
 */
class OperateAttributeRefresh(private val activity: BaseOperationActivity) : () -> Unit {
    override fun invoke() {
        activity.mBottomLabelAdapterDelete?.notifyDataSetChanged()
        activity.operateAttribute()
    }
}

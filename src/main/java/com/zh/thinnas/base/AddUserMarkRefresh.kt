/*
 * Callable that appends the mark to the add-label adapter, redraws that adapter if it exists, then
 * has the activity refresh its operation state.
 */
package com.zh.thinnas.base

import com.zh.thinnas.mvp.model.bean.UserMark

/**
 * 添加标签刷新
 * [BaseOperationActivity]
 */
class AddUserMarkRefresh(private val activity: BaseOperationActivity,private val mark: UserMark) : () -> Unit {
    override fun invoke() {
        activity.mBottomLabelAdapterAdd?.addData(mark.mark)
        activity.mBottomLabelAdapterAdd?.notifyDataSetChanged()
        activity.operateAttribute()
    }
}

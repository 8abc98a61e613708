/*
 * Callable that shows the empty view when mDatasRandom has no groups and the content otherwise,
 * then redraws the random adapter.
 */
package com.zh.thinnas.base

/**
 * 全部视图状态
 * [BaseOperationActivity]
 */
class RandomStatusRefresh(private val activity: BaseOperationActivity) : () -> Unit {
    override fun invoke() {
        if (activity.mDatasRandom.size == 0) {
            activity.mLayoutStatusView?.showEmpty()
        } else {
            activity.mLayoutStatusView?.showContent()
        }
        activity.mCommonRandomAdapter?.notifyDataSetChanged()
    }
}

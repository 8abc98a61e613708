package com.zh.thinnas.base

/**
 * Shows the empty state when mDatasRandom holds no groups and the content otherwise, then notifies
 * the random adapter. A null status view or adapter is skipped.
 */
internal class ShowRandomStatusAction(
    private val fragment: BaseOperationFragment
) : () -> Unit {

    override fun invoke() {
        if (fragment.mDatasRandom.size == 0) {
            fragment.mLayoutStatusView?.showEmpty()
        } else {
            fragment.mLayoutStatusView?.showContent()
        }
        fragment.mCommonRandomAdapter?.notifyDataSetChanged()
    }
}

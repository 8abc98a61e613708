/*
 * Removes deleted file beans from the fragment's data through AdapterRefresh, choosing the call by
 * the kind of page.
 */
package com.zh.thinnas.base

import com.zh.thinnas.mvp.model.bean.FileList
import com.zh.thinnas.utils.AdapterRefresh

internal class DeleteRefreshAction(
    private val fragment: BaseOperationFragment,
    private val list: FileList
) : () -> Unit {
    override fun invoke() {
        // On the random fragment or the page named HomeFragment, only mDatasRandom is passed on.
        // Every other page has all three data sets passed on.
        if (fragment.mIsRandomFragment || fragment.mCurrentPageName == "HomeFragment") {
            AdapterRefresh.setDeleteFileRandom(fragment.mDatasRandom, list.fileBeans)
        } else {
            AdapterRefresh.setDeleteFile(fragment.mDatas, fragment.mDatasTime, fragment.mDatasRandom, list.fileBeans)
        }
    }
}

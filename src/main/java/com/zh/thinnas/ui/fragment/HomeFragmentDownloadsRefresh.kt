/*
 * Redraws the download list by notifying its adapter, if one is attached.
 */
package com.zh.thinnas.ui.fragment

internal class HomeFragmentDownloadsRefresh(private val fragment: HomeFragment) : () -> Unit {
    override fun invoke() {
        fragment.mLookDownloadAdapter?.notifyDataSetChanged()
    }

}

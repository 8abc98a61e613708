/*
 * Function object that shows space_download only while HomeFragment's download list has entries,
 * then refreshes the download adapter if it exists. For example, an empty list sets the view to
 * GONE.
 */
package com.zh.thinnas.ui.fragment

import android.view.View

class DownloadEmptyUpdate(private val homeFragment: HomeFragment) : ()->Unit {

    override fun invoke() {
        if (homeFragment.mDatasDownload.size == 0) {
            homeFragment.space_download.setVisibility(View.GONE);
        } else {
            homeFragment.space_download.setVisibility(View.VISIBLE);
        }
        if (homeFragment.mLookDownloadAdapter != null) {
            homeFragment.mLookDownloadAdapter!!.notifyDataSetChanged();
        }
    }
}

/*
 * Hides the upload section when the upload list is empty and shows it otherwise, then redraws it
 * through the adapter if one is set.
 */
package com.zh.thinnas.ui.fragment

import android.view.View

internal class HomeFragmentUploadRefresh(private val fragment: HomeFragment) : () -> Unit {
    override fun invoke() {
        if (fragment.mDatasUpload.size == 0) {
            fragment.space_upload.visibility = View.GONE
        } else {
            fragment.space_upload.visibility = View.VISIBLE
        }
        fragment.mLookUploadAdapter?.notifyDataSetChanged()
    }

}

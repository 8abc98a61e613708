/*
 * Function object that attaches share details to HomeFragment's share entries by matching each
 * entry's fileId against a detail's fileid.
 */
package com.zh.thinnas.ui.fragment

import com.zh.thinnas.mvp.model.bean.ShareInfoList

class ShareInfoMerge(private val data: ShareInfoList, private val homeFragment: HomeFragment) : ()->Unit {

    override fun invoke() {
        val item = data.item
        if (item != null) {
            // Every pair is compared, so several entries with the same id all get the detail, and
            // a later detail with that id overwrites an earlier one; a null list changes nothing.
            for (addInfo in item) {
                for (shareBean in homeFragment.mDatasShare) {
                    if (shareBean.fileId == addInfo.fileid) {
                        shareBean.info = addInfo;
                    }
                }
            }
        }
    }

}

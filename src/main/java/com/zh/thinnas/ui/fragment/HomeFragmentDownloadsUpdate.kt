/*
 * Attaches each share record from a ShareInfoList to every download entry whose share_id equals
 * that record's fileid. A null item list changes nothing.
 */
package com.zh.thinnas.ui.fragment

import com.zh.thinnas.mvp.model.bean.ShareInfoList

internal class HomeFragmentDownloadsUpdate(private val list: ShareInfoList, private val fragment: HomeFragment) : () -> Unit {
    override fun invoke() {
        list.item?.let {
            for (info in it) {
                for (file in fragment.mDatasDownload) {
                    // When several records share a fileid, the last one in the list wins.
                    if (file.share_id == info.fileid) file.info = info
                }
            }
        }
    }

}

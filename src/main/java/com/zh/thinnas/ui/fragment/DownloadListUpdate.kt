/*
 * Function object that replaces HomeFragment's download list with the entity's items and requests
 * share details for them under the "download" tag.
 */
package com.zh.thinnas.ui.fragment

import com.zh.thinnas.mvp.model.bean.FileListEntity

class DownloadListUpdate(private val entity: FileListEntity, private val homeFragment: HomeFragment) : () -> Unit {

    override fun invoke() {
        val item = entity.item
        // A null list leaves the current downloads untouched, and an empty one clears them without
        // sending a request.
        if (item != null) {
            homeFragment.mDatasDownload.clear();
            homeFragment.mDatasDownload.addAll(item);
            if (item.size > 0) {
                homeFragment.mShareInfoViewModel.doShareDownInfoList(item, "download");
            }
        }
    }
}

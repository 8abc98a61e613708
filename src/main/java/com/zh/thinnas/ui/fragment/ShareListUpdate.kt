/*
 * Function object that replaces HomeFragment's share list with the entity's items and, when there
 * are any, requests their details under the "share" tag.
 */
package com.zh.thinnas.ui.fragment

import com.zh.thinnas.mvp.model.bean.ShareListEntity

class ShareListUpdate(private val entity: ShareListEntity, private val homeFragment: HomeFragment) : () -> Unit {

    override fun invoke() {
        val item = entity.item
        // A null list keeps the current entries, and an empty one clears them without sending a
        // request.
        if (item != null) {
            homeFragment.mDatasShare.clear();
            homeFragment.mDatasShare.addAll(item);
            if (item.size > 0) {
                homeFragment.mShareInfoViewModel.doShareInfoList(item, "share");
            }
        }
    }
}

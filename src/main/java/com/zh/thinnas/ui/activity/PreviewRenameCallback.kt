/*
 * When invoked, hands the activity's data list and the renamed file to AdapterRefresh.setRename,
 * which carries all of the effect.
 */
package com.zh.thinnas.ui.activity

import com.zh.thinnas.db.bean.FileBean
import com.zh.thinnas.utils.AdapterRefresh

class PreviewRenameCallback(
    private val activity: PreviewNetworkActivity,
    private val fileBean: FileBean
) : () -> Unit {
    override fun invoke() {
        AdapterRefresh.setRename(activity.mDatas, fileBean)
    }
}

/*
 * When invoked, shows the collection-removed toast and switches iv_collection back to the plain
 * collect icon.
 */
package com.zh.thinnas.ui.activity

import com.zh.thinnas.R
import com.zh.thinnas.extension.showToast

class RemoveCollectSuccessAction(
    private val activity: PreviewNetworkActivity
) : () -> Unit {
    override fun invoke() {
        activity.showToast("移除收藏成功")
        activity.iv_collection.setImageResource(R.mipmap.icon_collect)
    }

}

/*
 * When invoked, shows the collect-success toast and switches iv_collection to the collected icon.
 */
package com.zh.thinnas.ui.activity

import com.zh.thinnas.R
import com.zh.thinnas.extension.showToast

class CollectSuccessAction(
    private val activity: PreviewNetworkActivity
) : () -> Unit {
    override fun invoke() {
        activity.showToast("收藏成功")
        activity.iv_collection.setImageResource(R.mipmap.icon_collectied)
    }

}

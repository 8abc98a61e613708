/*
 * Receives ShareSDK share results for the preview activity. Success and cancel are only logged,
 * while an error both toasts on the activity and logs. The platform, action code and result
 * arguments are never read.
 */
package com.zh.thinnas.ui.activity

import cn.sharesdk.framework.Platform
import cn.sharesdk.framework.PlatformActionListener

import com.zh.thinnas.extension.showToast
import com.zh.thinnas.utils.LoggerUtils

class PreviewShareListener(
    private val activity: PreviewNetworkActivity
) : PlatformActionListener {

    override fun onComplete(p0: Platform?, p1: Int, p2: HashMap<String, Any>?) {
        LoggerUtils.d("分享成功")
    }

    override fun onCancel(p0: Platform?, p1: Int) {
        LoggerUtils.d("分享取消")
    }

    override fun onError(p0: Platform?, p1: Int, p2: Throwable?) {
        activity.showToast("失败")
        LoggerUtils.d("分享失败")
    }

}

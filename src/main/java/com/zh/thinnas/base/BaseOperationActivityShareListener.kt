/*
 * Receives the share SDK's platform callbacks for a share started from the operation activity:
 * completion and cancel are only logged, while an error also shows a failure toast on that
 * activity.
 */
package com.zh.thinnas.base

import cn.sharesdk.framework.Platform
import cn.sharesdk.framework.PlatformActionListener
import com.zh.thinnas.extension.showToast
import com.zh.thinnas.utils.LoggerUtils

class BaseOperationActivityShareListener(
    private val operationActivity: BaseOperationActivity
) : PlatformActionListener {

    override fun onComplete(platform: Platform?, action: Int, data: HashMap<String, Any>?) {
        LoggerUtils.d("分享成功")
    }

    override fun onCancel(platform: Platform?, action: Int) {
        LoggerUtils.d("分享取消")
    }

    override fun onError(platform: Platform?, action: Int, throwable: Throwable?) {
        showToast(operationActivity, "失败")
        LoggerUtils.d("分享失败")
    }
}

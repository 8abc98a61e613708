/*
 * Receives the outcome of a ShareSDK platform action for the video detail screen. Completion and
 * cancellation are only logged, while an error also shows a toast on the activity before it is
 * logged.
 */
package com.zh.thinnas.ui.activity.second

import cn.sharesdk.framework.Platform
import cn.sharesdk.framework.PlatformActionListener
import com.zh.thinnas.extension.showToast
import com.zh.thinnas.utils.LoggerUtils
import java.util.HashMap

class ShareListener internal constructor(private val activity: AVVideoDetailActivity) : PlatformActionListener {

    override fun onComplete(platform: Platform?, action: Int, result: HashMap<String, Any>?) {
        LoggerUtils.d("\u5206\u4eab\u6210\u529f")
    }

    override fun onCancel(platform: Platform?, action: Int) {
        LoggerUtils.d("\u5206\u4eab\u53d6\u6d88")
    }

    /**
     * This is the only callback that uses the activity, and it uses it to show the toast.
     */
    override fun onError(platform: Platform?, action: Int, throwable: Throwable?) {
        activity.showToast("\u5931\u8d25")
        LoggerUtils.d("\u5206\u4eab\u5931\u8d25")
    }
}

/*
 * Receives ShareSDK platform share results. Success and cancel are only logged. An error shows a
 * failure toast on the given activity and then logs it. None of the callbacks read their platform,
 * action code, result map or throwable.
 */
package com.zh.thinnas.base

import androidx.fragment.app.FragmentActivity

import cn.sharesdk.framework.Platform
import cn.sharesdk.framework.PlatformActionListener

import com.zh.thinnas.extension.showToast
import com.zh.thinnas.utils.LoggerUtils

class ShareCallback(private val activity: FragmentActivity) : PlatformActionListener {
    // 分享成功
    override fun onComplete(platform: Platform, i: Int, hashMap: HashMap<String, Any?>) {
        LoggerUtils.d("分享成功")
    }

    // 分享取消
    override fun onCancel(platform: Platform, i: Int) {
        LoggerUtils.d("分享取消")
    }

    // 分享失败
    override fun onError(platform: Platform, i: Int, throwable: Throwable) {
        activity.showToast("失败")
        LoggerUtils.d("分享失败")
    }

}

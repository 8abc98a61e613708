/*
 * Handles the reply to a free-space request. With status 0 and non-null data, it passes the data
 * to pingCloudSpace. Otherwise it sets the stored NAS device space to login status 3, shows an
 * error text, toast and fail icon, and runs loginErrorFirst. The status is written only if
 * deviceSpaceNas currently holds a value.
 */
package com.zh.thinnas.ui.fragment

import com.zh.thinnas.R
import com.zh.thinnas.constant.UrlConstant
import com.zh.thinnas.extension.showToast
import com.zh.thinnas.mvp.model.bean.ApplyFreeSpace

internal class HomeFragmentSpaceStatus(private val result: ApplyFreeSpace, private val fragment: HomeFragment) : () -> Unit {
    override fun invoke() {
        if (result.status == 0) {
            if (result.data != null) {
                fragment.pingCloudSpace(result.data)
            } else {
                // Status 0 without data takes the same error path as a non-zero status.
                val spaceInfo = UrlConstant.deviceSpaceNas.value
                spaceInfo?.space_token_login_status = 3
                fragment.tv_nas_status.text = "登录出错"
                fragment.showToast("登录出错")
                fragment.iv_nas_status.setImageResource(R.mipmap.icon_devicespace_fail)
                fragment.loginErrorFirst()
            }
        } else {
            val spaceInfo = UrlConstant.deviceSpaceNas.value
            spaceInfo?.space_token_login_status = 3
            fragment.tv_nas_status.text = "登录出错"
            fragment.showToast("登录出错")
            fragment.iv_nas_status.setImageResource(R.mipmap.icon_devicespace_fail)
            fragment.loginErrorFirst()
        }
    }

}

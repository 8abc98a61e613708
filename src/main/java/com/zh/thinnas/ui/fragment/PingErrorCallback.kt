/*
 * Marks a space as failed to log in: it sets status 3 and clears the current URL and Wi-Fi flag.
 * It then shows the error text, toast and fail icon, and calls loginErrorFirst.
 */
package com.zh.thinnas.ui.fragment

import com.zh.thinnas.R
import com.zh.thinnas.extension.showToast
import com.zh.thinnas.model.DeviceSpaceBean

internal class PingErrorCallback(
        private val space: DeviceSpaceBean,
        private val homeFragment: HomeFragment
) : () -> Unit {
    override fun invoke() {
        space.space_token_login_status = 3
        space.current_url = null
        space.connectWifiFlag = false
        homeFragment.tv_nas_status.text = "登录出错"
        homeFragment.showToast("登录出错")
        homeFragment.iv_nas_status.setImageResource(R.mipmap.icon_devicespace_fail)
        homeFragment.loginErrorFirst()
    }

}

/*
 * Receives the result of pinging a space's NAS address. On success it points the space at nas_url,
 * sets the Wi-Fi flag and login status 1, and copies the token and its expiry from userDevices at
 * index, which must be in range. It then shows success and reloads data and the service.
 */
package com.zh.thinnas.ui.fragment

import com.zh.thinnas.R
import com.zh.thinnas.constant.UrlConstant
import com.zh.thinnas.db.bean.UserBean
import com.zh.thinnas.extension.showToast
import com.zh.thinnas.model.DeviceSpaceBean

internal class PingCloudSpaceCallback(
        private val space: DeviceSpaceBean,
        private val userBean: UserBean,
        private val index: Int,
        private val homeFragment: HomeFragment
) : (Boolean) -> Unit {
    override fun invoke(it: Boolean) {
        if (it) {
            space.current_url = space.nas_url
            space.connectWifiFlag = true
            space.space_token_login_status = 1
            space.space_token_expire = userBean.userDevices[index].space_token_expire
            space.space_token = userBean.userDevices[index].space_token
            homeFragment.tv_nas_status.text = "登录成功"
            homeFragment.showToast("登录成功")
            homeFragment.iv_nas_status.setImageResource(R.mipmap.icon_devicespace_success)
            homeFragment.firstData()
            homeFragment.startServe()
        } else {
            // A failed ping is reported only while this space is still the selected NAS, so stale
            // pings stay silent.
            if (UrlConstant.deviceSpaceNas.value == space) {
                homeFragment.pingError(space)
                homeFragment.loginErrorFirst()
            }
        }
    }

}

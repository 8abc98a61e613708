package com.zh.thinnas.ui.fragment

import com.zh.thinnas.R
import com.zh.thinnas.extension.showToast
import com.zh.thinnas.mvp.model.bean.LoginDeviceSpace

internal class HomeFragmentLoginStatus(private val space: LoginDeviceSpace, private val fragment: HomeFragment) : () -> Unit {
    override fun invoke() {
        // Only status 0 sets login status 1, then loads data before startServe and checks the
        // device's RAID; any other status sets 3.
        if (space.status== 0) {
            space.deviceSpaceBean.space_token_login_status = 1
            fragment.tv_nas_status.text = "登录成功"
            fragment.showToast("登录成功")
            fragment.iv_nas_status.setImageResource(R.mipmap.icon_devicespace_success)
            fragment.firstData()
            fragment.startServe()
            // the RAID is checked once the loading dialog has gone, so its dialog can show (DialogPlus shows one at a time)
            fragment.afterLoading { fragment.mDeviceSpaceViewModel.doSpaceIsActive(space.deviceSpaceBean.role == "admin") }
        }else {
            space.deviceSpaceBean.space_token_login_status = 3
            fragment.tv_nas_status.text = "登录出错"
            // Uses the fixed error text when msg is null.
            fragment.showToast(space.msg ?: "登录出错")
            fragment.iv_nas_status.setImageResource(R.mipmap.icon_devicespace_fail)
            fragment.loginErrorFirst()
        }
    }

}

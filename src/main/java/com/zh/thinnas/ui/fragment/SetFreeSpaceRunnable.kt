/*
 * Checks the selected device space after a login attempt for FileListFragment2. A nonzero status
 * or a null user sets login status 3 on the selected space, shows a login-error text, toast and
 * fail icon, then calls loginErrorFirst. Otherwise, if the selected space is in the user's device
 * list, it pings that space. The result goes to SetFreeSpaceSuccessConsumer or
 * SetFreeSpacePingErrorConsumer, and the subscription is registered with the fragment's presenter.
 * Both consumers reach the fragment through this runnable's public field.
 */
package com.zh.thinnas.ui.fragment

import android.widget.ImageView
import android.widget.TextView
import com.zh.thinnas.R
import com.zh.thinnas.constant.UrlConstant
import com.zh.thinnas.db.bean.UserBean
import com.zh.thinnas.extension.showToast
import com.zh.thinnas.net.RetrofitManager
import com.zh.thinnas.scheduler.SchedulerUtils

internal class SetFreeSpaceRunnable(
    val fragment: FileListFragment2,
    private val status: Int,
    private val data: UserBean?,
) : Runnable {

    override fun run() {
        // Any status other than 0 is treated as a failed login.
        if (status != 0) {
            val nasBean = UrlConstant.deviceSpaceNas.value
            nasBean?.let {
                // The null-user branch below sets the same value 3, while the success consumer
                // sets 1.
                nasBean.space_token_login_status = 3
            }
            // Requires the fragment's view to exist when this runs; otherwise !! throws.
            val tvNasStatus =
                fragment.view!!.findViewById<TextView>(R.id.tv_nas_status)
            tvNasStatus.text = "登录出错"
            fragment.showToast("登录出错")
            fragment.view!!.findViewById<ImageView>(R.id.iv_nas_status)
                .setImageResource(R.mipmap.icon_devicespace_fail)
            fragment.loginErrorFirst()
            return
        }
        if (data != null) {
            // A null device list leads to no loading indicator, message or state change.
            if (data.userDevices != null) {
                fragment.showLoading()
                val currentDeviceSpaceNas = UrlConstant.deviceSpaceNas.value
                currentDeviceSpaceNas?.let { space ->
                    val index = data.userDevices.indexOf(space)
                    if (index > -1) {
                        // The request goes to the space's nas_url with /api/v1/ping appended.
                        val pingObserver = RetrofitManager.service.doPing(
                            space.nas_url + "/api/v1/ping")
                            .compose(SchedulerUtils.ioToMain())
                            .subscribe(
                                SetFreeSpaceSuccessConsumer(space, index, data, this),
                                SetFreeSpacePingErrorConsumer(space, data, this)
                            )
                        // If mPresenter is null, the subscription is not registered anywhere.
                        fragment.mPresenter?.addSubscription(pingObserver)
                    } else {
                        fragment.dismissLoading()
                        fragment.pingError(space)
                        fragment.loginErrorFirst()
                    }
                }
                // Loading was shown above, but no branch of the let block runs when nothing is
                // selected, so it is dismissed here.
                if (currentDeviceSpaceNas == null) fragment.dismissLoading()
            }
        } else {
            val nasBean = UrlConstant.deviceSpaceNas.value
            nasBean?.let {
                nasBean.space_token_login_status = 3
            }
            val tvNasStatus =
                fragment.view!!.findViewById<TextView>(R.id.tv_nas_status)
            tvNasStatus.text = "登录出错"
            fragment.showToast("登录出错")
            fragment.view!!.findViewById<ImageView>(R.id.iv_nas_status)
                .setImageResource(R.mipmap.icon_devicespace_fail)
            fragment.loginErrorFirst()
        }
    }
}

/*
 * Success callback for the ping started by SetFreeSpaceRunnable. It sets login status 1 on the
 * selected space and copies in the token and expiry from the user's device-list entry at the index
 * found before the ping. It then shows the success text, toast and icon, resets
 * mLoadLatelyFileSuccess to false, and reloads through firstData and startServe.
 */
package com.zh.thinnas.ui.fragment

import android.widget.ImageView
import android.widget.TextView
import com.zh.thinnas.R
import com.zh.thinnas.db.bean.UserBean
import com.zh.thinnas.extension.showToast
import com.zh.thinnas.model.DeviceSpaceBean
import com.zh.thinnas.net.BaseResponse
import io.reactivex.functions.Consumer

internal class SetFreeSpaceSuccessConsumer(
    private val space: DeviceSpaceBean,
    private val index: Int,
    private val userBean: UserBean,
    private val runnable: SetFreeSpaceRunnable,
) : Consumer<BaseResponse<Any>> {

    override fun accept(baseData: BaseResponse<Any>) {
        space.space_token_login_status = 1
        val remoteSpace = userBean.userDevices[index]
        // The fields are written onto the selected object itself, so anything holding
        // UrlConstant.deviceSpaceNas.value sees the new token.
        space.space_token_expire = remoteSpace.space_token_expire
        space.space_token = remoteSpace.space_token
        val tvNasStatus =
            runnable.fragment.view!!.findViewById<TextView>(R.id.tv_nas_status)
        tvNasStatus.text = "登录成功"
        runnable.fragment.showToast("登录成功")
        runnable.fragment.view!!.findViewById<ImageView>(R.id.iv_nas_status)
            .setImageResource(R.mipmap.icon_devicespace_success)
        runnable.fragment.mLoadLatelyFileSuccess = false
        runnable.fragment.firstData()
        runnable.fragment.startServe()
    }
}

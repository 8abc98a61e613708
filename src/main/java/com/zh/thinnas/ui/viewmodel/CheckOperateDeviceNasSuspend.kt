/*
 * Checks a user's management password for the NAS through the network service and reports the
 * outcome to the callback, showing a dialog-style loading indicator while the call runs.
 */
package com.zh.thinnas.ui.viewmodel

import com.zh.thinnas.base.BaseActivity
import com.zh.thinnas.db.bean.UserBean
import com.zh.thinnas.mvp.model.bean.LoadingStyle
import com.zh.thinnas.mvvm.parseErrorString
import com.zh.thinnas.net.RetrofitManager

/**
 * 验证管理密码返回消息
 */
suspend fun checkOperateDeviceNasSuspend(
    activity: BaseActivity,
    user: UserBean,
    password: String,
    request: (Boolean, String) -> Unit
) {
    runCatching {
        activity.showLoading(loadingStyle = LoadingStyle.DialogStyle)
        val map = mutableMapOf(
            "uid" to user.uid.toString(),
            "password" to password
        )
        // The callback gets true only when the response status is 0. Any exception thrown inside
        // this block, including one from showing the loading indicator, goes to onFailure with a
        // parsed error message.
        RetrofitManager.service.doCheckOperateDeviceNas(map)
    }.onSuccess {
        activity.dismissLoading()
        request(it.status == 0, it.msg)
    }.onFailure {
        activity.dismissLoading()
        request(false, parseErrorString(it))
    }
}

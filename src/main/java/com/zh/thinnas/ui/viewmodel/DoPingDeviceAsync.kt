/*
 * Pings one of several candidate device URLs; the caller passes the same Ref holders to every call
 * so the calls share a failure counter and a first-success flag. The first URL that answers marks
 * the device reachable, posts the result and calls back true. Only the failure that makes every
 * URL count as failed posts and toasts the error.
 */
package com.zh.thinnas.ui.viewmodel

import android.text.TextUtils
import com.zh.thinnas.base.BaseFragment
import com.zh.thinnas.extension.showToast
import com.zh.thinnas.model.DeviceBean
import com.zh.thinnas.mvvm.VmState
import com.zh.thinnas.mvvm.vmParseException
import com.zh.thinnas.mvvm.vmParseResult0
import com.zh.thinnas.net.BaseResponse
import com.zh.thinnas.net.RetrofitManager
import kotlin.jvm.internal.Ref

/**
 * 请求实现
 */
suspend fun doPingDeviceAsync(
    errorCount: Ref.IntRef,
    mViewModel: PingViewModel,
    url: String,
    pingData: DeviceBean,
    callSuccess: Ref.BooleanRef,
    request: (Boolean) -> Unit,
    urls: List<String>,
    isShowDialog: Boolean,
    fragment: BaseFragment
): Result<BaseResponse<Any>> {
    return runCatching {
        // The Loading state is posted only while no failure has been counted yet.
        if (errorCount.element == 0) mViewModel.mPingDevice.value = VmState.Loading
        val mUrl = url + "/majordom/api/v1/ping"
        RetrofitManager.service.doPing(mUrl)
    }.onSuccess {
        //保存连通的URL
        if (TextUtils.isEmpty(pingData.current_url)) {
            pingData.current_url = url
        } else if (url.startsWith("http://192.168")) {
            pingData.current_url = url
        }

        // Clearing the flag means that only the first successful ping posts a result and calls
        // request(true).
        if (callSuccess.element) {
            callSuccess.element = false
            pingData.connectWifiFlag = true
            mViewModel.mPingDevice.vmParseResult0(it)
            request(true)
        }
    }.onFailure {
        // For example, with three URLs the first two failures are silent and the third reports.
        errorCount.element++
        if (errorCount.element == urls.size) {
            if (isShowDialog) {
                fragment.dismissLoading()
                request(false)
            }
            mViewModel.mPingDevice.vmParseException(it)
            fragment.showToast((mViewModel.mPingDevice.value as? VmState.Error)?.error.toString())
        }
    }
}

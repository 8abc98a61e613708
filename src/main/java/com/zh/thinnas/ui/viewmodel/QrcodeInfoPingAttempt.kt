/*
 * Pings one candidate base URL for a DeviceBeanQrcodeInfo and publishes the result in
 * model.mDeviceBeanQrcodeInfo. It runs alongside sibling attempts that qrcodeInfoPing starts over
 * the same ips list. The shared flag lets only the first successful attempt mark the device as
 * connected over Wi-Fi, publish the response and call request(true). The shared errorCount lets
 * only the last failing attempt publish the error and show it as a toast.
 */
package com.zh.thinnas.ui.viewmodel

import android.text.TextUtils
import com.zh.thinnas.base.BaseActivity
import com.zh.thinnas.extension.showToast
import com.zh.thinnas.model.DeviceBeanQrcodeInfo
import com.zh.thinnas.mvvm.VmState
import com.zh.thinnas.mvvm.vmParseException
import com.zh.thinnas.mvvm.vmParseResult0
import com.zh.thinnas.net.RetrofitManager
import kotlin.jvm.internal.Ref

suspend fun qrcodeInfoPingAttempt(
    errorCount: Ref.IntRef,
    model: PingViewModel,
    item: String,
    pingData: DeviceBeanQrcodeInfo,
    flag: Ref.BooleanRef,
    request: (Boolean) -> Unit,
    urls: List<String>,
    isShowDialog: Boolean,
    baseView: BaseActivity
) {
    runCatching {
        if (errorCount.element == 0) {
            model.mDeviceBeanQrcodeInfo.value = VmState.Loading
        }
        RetrofitManager.service.doPing(item + "/majordom/api/v1/ping")
    }.onSuccess {
        if (TextUtils.isEmpty(pingData.current_url)) {
            pingData.current_url = item
        } else {
            if (item.startsWith("http://192.168")) {
                pingData.current_url = item
            }
        }
        if (flag.element) {
            flag.element = false
            pingData.connectWifiFlag = true
            vmParseResult0(model.mDeviceBeanQrcodeInfo, it)
            request(true)
        }
    }.onFailure {
        errorCount.element++
        if (errorCount.element == urls.size) {
            if (isShowDialog) {
                baseView.dismissLoading()
                request(false)
            }
            vmParseException(model.mDeviceBeanQrcodeInfo, it)
            baseView.showToast((model.mDeviceBeanQrcodeInfo.value as? VmState.Error)?.error.toString())
        }
    }
}

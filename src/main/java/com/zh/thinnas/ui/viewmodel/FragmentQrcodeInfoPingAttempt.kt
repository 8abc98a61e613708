/*
 * Runs one ping for a scanned device description. On the first success it flags the device
 * connected and publishes the reply to mDeviceBeanQrcodeInfo. Callers launch one attempt per
 * address with shared counters.
 */
package com.zh.thinnas.ui.viewmodel

import com.zh.thinnas.base.BaseFragment
import com.zh.thinnas.extension.showToast
import com.zh.thinnas.model.DeviceBeanQrcodeInfo
import com.zh.thinnas.mvvm.VmState
import com.zh.thinnas.mvvm.vmParseException
import com.zh.thinnas.mvvm.vmParseResult0
import com.zh.thinnas.net.RetrofitManager

/**
 * One ping attempt. State is shared across parallel attempts through one-element arrays: errorCount[0]
 * counts failures, isFirst[0] stays true until a success is reported.
 */
internal suspend fun fragmentQrcodeInfoPingAttempt(
    errorCount: IntArray,
    model: PingViewModel,
    url: String,
    pingData: DeviceBeanQrcodeInfo,
    isFirst: BooleanArray,
    request:(Boolean)->Unit,
    urls: List<String>,
    isShowDialog: Boolean,
    baseView:BaseFragment,
)=kotlin.runCatching {
    if (errorCount[0] == 0) model.mDeviceBeanQrcodeInfo.value = VmState.Loading
            RetrofitManager.service.doPing("$url/majordom/api/v1/ping")
}.apply {
    onSuccess {
        if (pingData.current_url.isNullOrEmpty()){
            pingData.current_url = url
        }else if (url.startsWith("http://192.168")){
            pingData.current_url = url
        }
        // only the first successful address is reported
        if (isFirst[0]){
            isFirst[0] = false
            pingData.connectWifiFlag = true
            vmParseResult0(
                model.mDeviceBeanQrcodeInfo,
                it
            )
            request.invoke(true)
        }
    }
    onFailure {
        errorCount[0]++
        if (errorCount[0] == urls.size) {
            if (isShowDialog) {
                // Dismissal and request(false) happen only when a dialog was requested. Without
                // one, failure shows only through the error state and the toast.
                baseView.dismissLoading();request.invoke(false)
            }
            vmParseException(
                model.mDeviceBeanQrcodeInfo, it
            )
            baseView.showToast(
                (model.mDeviceBeanQrcodeInfo.value as? VmState.Error)?.error.toString()
            )
        }
    }
}

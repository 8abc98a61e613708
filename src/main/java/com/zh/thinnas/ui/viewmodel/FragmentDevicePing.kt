/*
 * Pings a device to learn whether it is reachable, and reports through the request callback and
 * the view model's mDeviceBeanQrcodeInfo state. A device already flagged as connected with a
 * stored address is accepted with no network call. Otherwise each address from
 * URLUtils.deviceSpaceUrls is pinged in its own async block in the receiver scope. The blocks
 * share a failure count and a first-success flag. The first reply marks the device connected and
 * reports success. The dialog dismissal, error state and toast come only once every address has
 * failed.
 */
package com.zh.thinnas.ui.viewmodel

import android.text.TextUtils
import com.zh.thinnas.base.BaseFragment
import com.zh.thinnas.extension.showToast
import com.zh.thinnas.model.DeviceBean
import com.zh.thinnas.mvp.model.bean.LoadingStyle
import com.zh.thinnas.mvvm.VmState
import com.zh.thinnas.mvvm.vmParseException
import com.zh.thinnas.mvvm.vmParseResult0
import com.zh.thinnas.net.RetrofitManager
import com.zh.thinnas.utils.URLUtils
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async

internal fun CoroutineScope.fragmentDevicePing(pingData: DeviceBean, request:(Boolean)->Unit, isShowDialog: Boolean,baseView:BaseFragment,model: PingViewModel){
    if (pingData.connectWifiFlag&&!TextUtils.isEmpty(
            pingData.current_url
        )){
        // A known connected address skips pinging and reports success at once.
        request.invoke(true)
    }else{
        val urls = URLUtils.deviceSpaceUrls(pingData)
        if (urls!=null){
            var errorCount = 0
            // One-element array so every async block reads and flips the same flag.
            val isFirst = booleanArrayOf(true)
            if (isShowDialog)
                baseView.showLoading(loadingStyle = LoadingStyle.DialogStyle)
            for (url in urls) {
                async {
                    val result = kotlin.runCatching {
                        // errorCount counts failures, so Loading is set only while no ping has failed
                        // yet.
                        if (errorCount == 0) model.mDeviceBeanQrcodeInfo.value = VmState.Loading
                        RetrofitManager.service.doPing("$url/majordom/api/v1/ping")
                    }
                    result.apply {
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
                            errorCount++
                            if (errorCount == urls.size) {
                                if (isShowDialog) {
                                    baseView.dismissLoading();request.invoke(false)
                                }
                                vmParseException(
                                    model.mDeviceBeanQrcodeInfo,
                                    it
                                )
                                baseView.showToast(
                                    (model.mDeviceBeanQrcodeInfo.value as? VmState.Error)?.error.toString()
                                )
                            }
                        }
                    }
                }
            }
        }else{
            // With no address list, failure is reported at once and no dialog is shown.
            request.invoke(false)
        }
    }
}

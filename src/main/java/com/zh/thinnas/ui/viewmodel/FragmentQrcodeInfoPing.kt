/*
 * Starts one async ping per address in the device's ips list, each writing its outcome to
 * mDeviceBeanQrcodeInfo and reporting through request. The blocks share two one-element arrays, so
 * the first reply that succeeds is the only one reported, and the error is published only after
 * every address has failed. The function returns as soon as the blocks are started, without
 * awaiting any of them.
 */
package com.zh.thinnas.ui.viewmodel

import com.zh.thinnas.base.BaseFragment
import com.zh.thinnas.extension.showToast
import com.zh.thinnas.model.DeviceBeanQrcodeInfo
import com.zh.thinnas.mvp.model.bean.LoadingStyle
import com.zh.thinnas.mvvm.VmState
import com.zh.thinnas.mvvm.vmParseException
import com.zh.thinnas.mvvm.vmParseResult0
import com.zh.thinnas.net.RetrofitManager
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async

/**
 * Pings every address in ips in parallel; null ips does nothing and never calls request.
 */
internal suspend fun CoroutineScope.fragmentQrcodeInfoPing(
    pingData: DeviceBeanQrcodeInfo,
    isShowDialog: Boolean,
    baseView:BaseFragment,model:PingViewModel,request:(Boolean)->Unit
){

    pingData.ips?.let { ips ->
        val errorCount = intArrayOf(0)
        // Both arrays are created once per call and mutated by every async block below, so their
        // state spans all the parallel attempts.
        val isFirst = booleanArrayOf(true)
        // The dialog is shown once, before any ping starts; in this function only the all-failed
        // branch with isShowDialog dismisses it.
        if (isShowDialog)
            baseView.showLoading(loadingStyle = LoadingStyle.DialogStyle)
        // An empty ips list starts no block, so request is never called.
        for (url in ips) {
            async {
                val result = kotlin.runCatching {
                    // Loading is set only while no ping has failed.
                    if (errorCount[0] == 0) model.mDeviceBeanQrcodeInfo.value = VmState.Loading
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
                            // Set only with the first success, together with the single
                            // request(true).
                            pingData.connectWifiFlag = true
                            vmParseResult0(
                                model.mDeviceBeanQrcodeInfo,
                                it
                            )
                            request.invoke(true)
                        }
                    }
                    onFailure {
                        // Reaches ips.size only when every address failed; then the error is
                        // reported, and request gets false only with isShowDialog.
                        errorCount[0]++
                        if (errorCount[0] == ips.size) {
                            // Without isShowDialog a total failure never calls request.
                            if (isShowDialog) {
                                baseView.dismissLoading();request.invoke(false)
                            }
                            vmParseException(
                                model.mDeviceBeanQrcodeInfo,
                                it
                            )
                           // If the current value is not a VmState.Error, this toasts the text
                           // "null".
                           baseView.showToast(
                                (model.mDeviceBeanQrcodeInfo.value as? VmState.Error)?.error.toString()
                            )
                        }
                    }
                }
            }
        }
    }
}

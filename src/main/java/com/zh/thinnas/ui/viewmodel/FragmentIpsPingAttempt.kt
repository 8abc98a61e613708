/*
 * Runs one ping against url and records the outcome in the view model's mIps state, for callers
 * that launch one attempt per address. errorCount[0] and isFirst[0] are shared by all attempts.
 * urls is the full address list, so the attempt that brings the failure count up to its size
 * reports the overall failure. The Result of the ping is returned.
 */
package com.zh.thinnas.ui.viewmodel

import com.zh.thinnas.base.BaseFragment
import com.zh.thinnas.extension.showToast
import com.zh.thinnas.mvp.model.bean.Ips
import com.zh.thinnas.mvvm.VmState
import com.zh.thinnas.mvvm.vmParseException
import com.zh.thinnas.mvvm.vmParseResult0
import com.zh.thinnas.net.RetrofitManager

internal suspend fun fragmentIpsPingAttempt(
    errorCount: IntArray,
    model: PingViewModel,
    url: String,
    ips: Ips,
    isFirst: BooleanArray,
    request:(Boolean)->Unit,
    urls: List<String>,
    isShowDialog: Boolean,
    baseView:BaseFragment,
)=kotlin.runCatching {
    if (errorCount[0] == 0) model.mIps.value =
        VmState.Loading
    RetrofitManager.service.doPing("$url/majordom/api/v1/ping")
}.apply {
    onSuccess {
        if (ips.current_url.isNullOrEmpty()){
            ips.current_url = url
        }else if (url.startsWith("http://192.168")){
            ips.current_url = url
        }
        // only the first successful address is reported
        if (isFirst[0]){
            isFirst[0] = false
            vmParseResult0(
                model.mIps,
                it
            )
            request.invoke(true)
        }
    }
    onFailure {
        errorCount[0]++
        if (errorCount[0] == urls.size) {
            if (isShowDialog) {
                baseView.dismissLoading()
                request.invoke(false)
            }
            vmParseException(model.mIps, it)
            baseView.showToast(
                (model.mIps.value as? VmState.Error)?.error.toString()
            )
        }
    }
}

/*
 * Pings one candidate base URL for an Ips record and reports the outcome through model.mIps and
 * the request callback. Several calls run at the same time over the same URL list and coordinate
 * through the caller's errorCount and flag. The first success publishes its response to mIps and
 * calls request(true). Only the failure that brings errorCount up to urls.size publishes the
 * error.
 */
package com.zh.thinnas.ui.viewmodel

import android.text.TextUtils
import com.zh.thinnas.base.BaseActivity
import com.zh.thinnas.extension.showToast
import com.zh.thinnas.mvp.model.bean.Ips
import com.zh.thinnas.mvvm.VmState
import com.zh.thinnas.mvvm.vmParseException
import com.zh.thinnas.mvvm.vmParseResult0
import com.zh.thinnas.net.RetrofitManager
import kotlin.jvm.internal.Ref

suspend fun ipsPingAttempt(
    errorCount: Ref.IntRef,
    model: PingViewModel,
    item: String,
    pingData: Ips,
    flag: Ref.BooleanRef,
    request: (Boolean) -> Unit,
    urls: List<String>,
    isShowDialog: Boolean,
    baseView: BaseActivity
) {
    runCatching {
        if (errorCount.element == 0) {
            model.mIps.value = VmState.Loading
        }
        RetrofitManager.service.doPing(item + "/majordom/api/v1/ping")
    }.onSuccess {
        // Any answering URL fills an empty current_url, but once it is set only a 192.168 address
        // may replace it.
        if (TextUtils.isEmpty(pingData.current_url)) {
            pingData.current_url = item
        } else if (item.startsWith("http://192.168")) {
            pingData.current_url = item
        }
        if (flag.element) {
            flag.element = false
            vmParseResult0(model.mIps, it)
            request(true)
        }
    }.onFailure {
        errorCount.element++
        if (errorCount.element == urls.size) {
            if (isShowDialog) {
                baseView.dismissLoading()
                request(false)
            }
            vmParseException(model.mIps, it)
            baseView.showToast((model.mIps.value as? VmState.Error)?.error.toString())
        }
    }
}

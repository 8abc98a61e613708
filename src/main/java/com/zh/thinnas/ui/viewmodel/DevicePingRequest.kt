/*
 * Pings one candidate device address and writes the outcome into a shared DeviceBean and the view
 * model's mPingDevice state. One instance runs per address, and all instances share the count and
 * flag refs. Only the first success publishes a result and calls request(true), while failures are
 * tallied until every address has failed.
 */
package com.zh.thinnas.ui.viewmodel

import android.text.TextUtils
import com.zh.thinnas.base.BaseActivity
import com.zh.thinnas.extension.showToast
import com.zh.thinnas.model.DeviceBean
import com.zh.thinnas.mvvm.VmState
import com.zh.thinnas.mvvm.vmParseException
import com.zh.thinnas.mvvm.vmParseResult0
import com.zh.thinnas.net.RetrofitManager
import kotlin.jvm.internal.Ref

/**
 * 设备连通性请求
 */
internal class DevicePingRequest(
    private val count: Ref.IntRef,
    private val model: PingViewModel,
    private val url: String,
    private val pingData: DeviceBean,
    private val flag: Ref.BooleanRef,
    private val request: (Boolean) -> Unit,
    private val urls: List<String>,
    private val isShowDialog: Boolean,
    private val activity: BaseActivity
) {
    suspend fun execute() = runCatching {
        // Loading is published only while no attempt has failed yet.
        if (count.element == 0) model.mPingDevice.value = VmState.Loading
        RetrofitManager.getService().doPing("$url/majordom/api/v1/ping")
    }.onSuccess {
        if (TextUtils.isEmpty(pingData.current_url)) {
            pingData.current_url = url
        } else {
            // A local 192.168 address replaces an address already stored, so a public URL set by
            // an earlier success is overwritten when such a local URL also answers.
            if (url.startsWith("http://192.168")) {
                pingData.current_url = url
            }
        }
        // Clearing the flag makes later successes skip publishing and the callback.
        if (flag.element) {
            flag.element = false
            pingData.connectWifiFlag = true
            vmParseResult0(model.mPingDevice, it)
            request.invoke(true)
        }
    }.onFailure {
        count.element++
        if (count.element == urls.size) {
            if (isShowDialog) {
                activity.dismissLoading()
                request(false)
            }
            vmParseException(model.mPingDevice, it)
            val value = model.mPingDevice.value
            activity.showToast((value as? VmState.Error)?.error.toString())
        }
    }
}

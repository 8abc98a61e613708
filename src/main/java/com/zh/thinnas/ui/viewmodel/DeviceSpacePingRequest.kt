/*
 * Checks whether one device-space address answers the ping endpoint and records the result on a
 * shared DeviceSpaceBean and on mPingSpace. Sibling instances, one per candidate address, share
 * the failure count and the first-success flag. The earliest success marks the bean connected and
 * reports true, and the error is published and toasted only once every address has failed.
 */
package com.zh.thinnas.ui.viewmodel

import android.text.TextUtils
import com.zh.thinnas.base.BaseActivity
import com.zh.thinnas.extension.showToast
import com.zh.thinnas.model.DeviceSpaceBean
import com.zh.thinnas.mvvm.VmState
import com.zh.thinnas.mvvm.vmParseException
import com.zh.thinnas.mvvm.vmParseResult0
import com.zh.thinnas.net.BaseResponse
import com.zh.thinnas.net.RetrofitManager
import kotlin.jvm.internal.Ref

/**
 * 设备空间连通性请求
 */
internal class DeviceSpacePingRequest(
    private val count: Ref.IntRef,
    private val model: PingViewModel,
    private val url: String,
    private val pingData: DeviceSpaceBean,
    private val flag: Ref.BooleanRef,
    private val request: (Boolean) -> Unit,
    private val urls: List<String>,
    private val isShowDialog: Boolean,
    private val activity: BaseActivity,
) {
    /**
     * The explicit BaseResponse<Any> type is the value the success branch hands to vmParseResult0.
     */
    suspend fun execute() = runCatching<BaseResponse<Any>> {
        if (count.element == 0) model.mPingSpace.value = VmState.Loading
        RetrofitManager.getService().doPing("$url/majordom/api/v1/ping")
    }.onSuccess {
        if (TextUtils.isEmpty(pingData.current_url)) {
            pingData.current_url = url
        } else {
            if (url.startsWith("http://192.168")) {
                pingData.current_url = url
            }
        }
        if (flag.element) {
            flag.element = false
            pingData.connectWifiFlag = true
            vmParseResult0(model.mPingSpace, it)
            request.invoke(true)
        }
    }.onFailure {
        // Only failures increment count, so reaching urls.size means no address responded; with
        // three URLs, the third failure enters this branch.
        count.element++
        if (count.element == urls.size) {
            if (isShowDialog) {
                activity.dismissLoading()
                request(false)
            }
            vmParseException(model.mPingSpace, it)
            val value = model.mPingSpace.value
            activity.showToast((value as? VmState.Error)?.error.toString())
        }
    }
}

/*
 * Decides whether a device can be reached. If the device is already flagged as on Wi-Fi and has a
 * stored current_url, it calls request(true) at once. Otherwise it gets candidate URLs from
 * URLUtils.deviceSpaceUrls and starts one async DevicePingRequest per URL in the receiver scope.
 * All of these share one failure counter and one first-success flag. request(false) is called here
 * only when no URL list is returned.
 */
package com.zh.thinnas.ui.viewmodel

import android.text.TextUtils
import com.zh.thinnas.base.BaseActivity
import com.zh.thinnas.model.DeviceBean
import com.zh.thinnas.mvp.model.bean.LoadingStyle
import com.zh.thinnas.utils.URLUtils
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async

suspend fun CoroutineScope.deviceDoPing(
    pingData: DeviceBean,
    request: (Boolean) -> Unit = {},
    isShowDialog: Boolean,
    baseView: BaseActivity,
    model: PingViewModel
) {
    if (pingData.connectWifiFlag && !TextUtils.isEmpty(pingData.current_url)) {
        request(true)
    } else {
        val urls = URLUtils.deviceSpaceUrls(pingData)
        if (urls != null) {
            // Shared by all attempts: number of failed pings and whether a success is still to be handled
            val errorCount = Ref.IntRef()
            val flag = Ref.BooleanRef()
            // Starts true so that the first attempt that succeeds can claim it and switch it off.
            flag.element = true
            if (isShowDialog) {
                baseView.showLoading(loadingStyle = LoadingStyle.DialogStyle)
            }
            urls.forEach { item ->
                async {
                    DevicePingRequest(
                        errorCount,
                        model,
                        item,
                        pingData,
                        flag,
                        request,
                        urls,
                        isShowDialog,
                        baseView
                    ).execute()
                }
            }
        } else {
            request(false)
        }
    }
}

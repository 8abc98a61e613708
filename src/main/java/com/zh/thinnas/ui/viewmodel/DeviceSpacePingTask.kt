/*
 * Decides whether a device space is reachable, either by reusing an address already confirmed or
 * by racing pings to every candidate address. The candidate list comes from
 * URLUtils.deviceSpaceUrls, and each entry gets its own DeviceSpacePingRequest in a new coroutine
 * on the given scope. All of these requests share one failure counter and one first-success flag.
 * Results reach the caller only through request and mPingSpace.
 */
package com.zh.thinnas.ui.viewmodel

import android.text.TextUtils
import com.zh.thinnas.base.BaseActivity
import com.zh.thinnas.model.DeviceSpaceBean
import com.zh.thinnas.mvp.model.bean.LoadingStyle
import com.zh.thinnas.utils.URLUtils
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async

/**
 * Ping 多个设备地址，首个可用地址触发回调
 */
internal class DeviceSpacePingTask(
    private val pingData: DeviceSpaceBean,
    private val request: (Boolean) -> Unit,
    private val isShowDialog: Boolean,
    private val baseView: BaseActivity,
    private val model: PingViewModel
) {
    suspend fun execute(scope: CoroutineScope) {
        // A stored URL on a bean already marked connected answers true at once, without any
        // network call.
        if (pingData.connectWifiFlag && !TextUtils.isEmpty(pingData.current_url)) {
            request.invoke(true)
        } else {
            val deviceUrl = URLUtils.deviceSpaceUrls(pingData)
            if (deviceUrl != null) {
                val mCount = Ref.IntRef()
                val flag = Ref.BooleanRef()
                flag.element = true
                if (isShowDialog) {
                    baseView.showLoading(loadingStyle = LoadingStyle.DialogStyle)
                }
                // The Deferred values are never awaited, so execute returns right after launching;
                // an empty list launches nothing and never calls request.
                deviceUrl.forEach { url ->
                    scope.async {
                        DeviceSpacePingRequest(
                            count = mCount,
                            model = model,
                            url = url,
                            pingData = pingData,
                            flag = flag,
                            request = request,
                            urls = deviceUrl,
                            isShowDialog = isShowDialog,
                            activity = baseView
                        ).execute()
                    }
                }
            } else {
                request.invoke(false)
            }
        }
    }
}

/*
 * Fans out one coroutine per address in an Ips entry, each handled by fragmentIpsPingAttempt, with
 * loading shown through the fragment. All attempts share a single error counter and a
 * first-success marker.
 */
package com.zh.thinnas.ui.viewmodel

import com.zh.thinnas.base.BaseFragment
import com.zh.thinnas.mvp.model.bean.Ips
import com.zh.thinnas.mvp.model.bean.LoadingStyle
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async

/**
 * Ping 多个 Ips 地址，首个可用地址触发回调
 */
internal class IpsPingTask(
    private val pingData: Ips,
    private val isShowDialog: Boolean,
    private val baseView: BaseFragment,
    private val model: PingViewModel,
    private val request: (Boolean) -> Unit
) {
    suspend fun execute(scope: CoroutineScope) {
        val ips = pingData.urls
        // One-element arrays serve as mutable cells shared by every concurrent attempt.
        val mCount = IntArray(1)
        val flag = BooleanArray(1)
        flag[0] = true
        if (isShowDialog) {
            baseView.showLoading(loadingStyle = LoadingStyle.DialogStyle)
        }
        // Launched attempts are not awaited, so execute returns before any ping finishes.
        ips.forEach { url ->
            scope.async {
                fragmentIpsPingAttempt(
                    errorCount = mCount,
                    model = model,
                    url = url,
                    ips = pingData,
                    isFirst = flag,
                    request = request,
                    urls = ips,
                    isShowDialog = isShowDialog,
                    baseView = baseView
                )
            }
        }
    }
}

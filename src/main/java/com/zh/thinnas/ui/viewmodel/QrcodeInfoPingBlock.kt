/*
 * Starts one async qrcodeInfoPingAttempt per address in pingData.ips and does not await them.
 * Results come back through the shared model and the request callback. It first creates the shared
 * failure counter and first-success flag, and shows a dialog-style loading indicator when
 * isShowDialog is set. A null ips list does nothing.
 */
package com.zh.thinnas.ui.viewmodel

import com.zh.thinnas.base.BaseActivity
import com.zh.thinnas.model.DeviceBeanQrcodeInfo
import com.zh.thinnas.mvp.model.bean.LoadingStyle
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async

suspend fun CoroutineScope.qrcodeInfoPing(
    pingData: DeviceBeanQrcodeInfo,
    isShowDialog: Boolean,
    baseView: BaseActivity,
    model: PingViewModel,
    request: (Boolean) -> Unit
) {
    pingData.ips?.let {
        // Shared by all attempts: number of failed pings and whether a success is still to be handled
        val errorCount = Ref.IntRef()
        val flag = Ref.BooleanRef()
        flag.element = true
        if (isShowDialog) {
            baseView.showLoading(loadingStyle = LoadingStyle.DialogStyle)
        }
        it.forEach { item ->
            async {
                qrcodeInfoPingAttempt(
                    errorCount,
                    model,
                    item,
                    pingData,
                    flag,
                    request,
                    it,
                    isShowDialog,
                    baseView
                )
            }
        }
    }
}

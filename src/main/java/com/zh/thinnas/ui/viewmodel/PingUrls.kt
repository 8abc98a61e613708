package com.zh.thinnas.ui.viewmodel

import com.zh.thinnas.base.BaseActivity
import com.zh.thinnas.mvp.model.bean.Ips
import com.zh.thinnas.mvp.model.bean.LoadingStyle
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async

/**
 * Returns once a ping is launched for every url; it does not wait for any of them to finish.
 */
suspend fun CoroutineScope.pingUrls(
    pingData: Ips,
    isShowDialog: Boolean,
    baseView: BaseActivity,
    model: PingViewModel,
    request: (Boolean) -> Unit
) {
    val urls = pingData.urls
    val count = Ref.IntRef()
    val callSuccess = Ref.BooleanRef()
    // callSuccess starts true and count at zero; every ping gets these same refs, so each one sees the
    // others' updates.
    callSuccess.element = true
    if (isShowDialog) baseView.showLoading(loadingStyle = LoadingStyle.DialogStyle)
    // one concurrent ping per url; the shared refs carry the progress across them
    urls.forEach { url ->
        async {
            ipsPingAttempt(count, model, url, pingData, callSuccess, request, urls, isShowDialog, baseView)
        }
    }
}

/*
 * Confirms that a device's storage-space endpoint is reachable before its space is shown. A bean
 * already flagged connected with a stored URL is reported at once. Otherwise each URL from
 * URLUtils.deviceSpaceUrls is pinged in its own async coroutine, and the results are never
 * awaited. Local variables shared by these coroutines make the first success report once and the
 * failure report only when every URL has failed.
 */
package com.zh.thinnas.ui.viewmodel

import android.text.TextUtils
import com.zh.thinnas.base.BaseFragment
import com.zh.thinnas.constant.UrlConstant
import com.zh.thinnas.extension.showToast
import com.zh.thinnas.model.DeviceSpaceBean
import com.zh.thinnas.mvp.model.bean.LoadingStyle
import com.zh.thinnas.mvvm.VmState
import com.zh.thinnas.mvvm.vmParseException
import com.zh.thinnas.mvvm.vmParseResult0
import com.zh.thinnas.net.RetrofitManager
import com.zh.thinnas.utils.URLUtils
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async

/**
 * 查看设备存储空间，先连ping,保证空间大小
 */
fun CoroutineScope.doPingDeviceSpaceSuspend(
    pingData: DeviceSpaceBean,
    request: (Boolean) -> Unit,
    isShowDialog: Boolean,
    fragment: BaseFragment,
    mViewModel: PingViewModel
) {
    //NAS已连通并获取到空间信息，则直接显示空间信息
    if (pingData.connectWifiFlag && !TextUtils.isEmpty(pingData.current_url)) {
        request(true)
    } else {
        val urls = URLUtils.deviceSpaceUrls(pingData)
        if (urls != null) {
            var errorCount = 0
            var callSuccess = true
            if (isShowDialog) fragment.showLoading(loadingStyle = LoadingStyle.DialogStyle)
            urls.forEach { url ->
                async {
                    runCatching {
                        if (errorCount == 0) mViewModel.mPingSpace.value = VmState.Loading
                        val mUrl = url + "/majordom/api/v1/ping"
                        RetrofitManager.service.doPing(mUrl)
                    }.onSuccess {
                        //保存连通的URL
                        if (TextUtils.isEmpty(pingData.current_url)) {
                            pingData.current_url = url
                        } else if (url.startsWith("http://192.168")) {
                            pingData.current_url = url
                        }

                        // Only the first successful ping posts the space result and calls
                        // request(true).
                        if (callSuccess) {
                            callSuccess = false
                            pingData.connectWifiFlag = true
                            mViewModel.mPingSpace.vmParseResult0(it)
                            request(true)
                        }
                    }.onFailure {
                        // With two URLs, the first failure makes the count 1 and stays silent; the
                        // second makes it 2 and reports.
                        errorCount++
                        if (errorCount == urls.size) {
                            if (isShowDialog) {
                                fragment.dismissLoading()
                                request(false)
                            }
                            mViewModel.mPingSpace.vmParseException(it)
                            // The toast appears only when this bean equals the one held in
                            // UrlConstant.deviceSpaceNas.
                            if (UrlConstant.deviceSpaceNas.value == pingData) fragment.showToast((mViewModel.mPingSpace.value as? VmState.Error)?.error.toString())
                        }
                    }
                }
            }
        } else {
            // A null URL list reports failure without pinging or showing the dialog.
            request(false)
        }
    }
}

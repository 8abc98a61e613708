/*
 * Turns a successful device-detail lookup into a DeviceBeanQrcodeInfo and hands it to the scan
 * screen. The data is cast to DeviceBeanDetail. Its inner DeviceBean supplies the device id and
 * the reachable addresses, and operateDeviceInfo receives these together with the detail's
 * spaceId. Loading shows the loading UI in the given style. Error toasts the message when tips is
 * set and always dismisses loading.
 */
package com.zh.thinnas.ui.activity

import android.text.TextUtils

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer

import com.zh.thinnas.base.BaseActivity
import com.zh.thinnas.extension.showToast
import com.zh.thinnas.model.DeviceBean
import com.zh.thinnas.model.DeviceBeanQrcodeInfo
import com.zh.thinnas.mvp.model.bean.DeviceBeanDetail
import com.zh.thinnas.mvp.model.bean.LoadingStyle
import com.zh.thinnas.mvvm.VmState

import kotlin.runCatching

class ScanActivityDeviceDetailObserver<T>(
    private val liveData: MutableLiveData<*>,
    private val baseActivity: BaseActivity,
    private val loadingStyle: LoadingStyle,
    private val dialogDismiss: Boolean,
    private val tips: Boolean,
    private val scanActivity: ScanActivity
) : Observer<VmState<T>> {
    override fun onChanged(state: VmState<T>) {
        runCatching {
            if (state is VmState.Loading) {
                baseActivity.showLoading(loadingStyle = loadingStyle)
            } else if (state is VmState.Success) {
                val data = state.data as DeviceBeanDetail
                //解析device_id和url
                val deviceBeanQrcodeInfo = DeviceBeanQrcodeInfo()
                val ips: MutableList<String> = ArrayList()
                val deviceBean: DeviceBean = data.data
                // TextUtils.isEmpty is true for both null and "", so missing addresses are
                // skipped, and nas_url always comes before nas_public_url. For example, an empty
                // nas_url and a set nas_public_url give a one-entry ips list.
                if (!TextUtils.isEmpty(deviceBean.nas_url)) {
                    ips.add(deviceBean.nas_url)
                }
                if (!TextUtils.isEmpty(deviceBean.nas_public_url)) {
                    ips.add(deviceBean.nas_public_url)
                }
                deviceBeanQrcodeInfo.device_id = deviceBean.device_id
                deviceBeanQrcodeInfo.ips = ips
                scanActivity.operateDeviceInfo(
                    deviceBeanQrcodeInfo,
                    deviceBeanQrcodeInfo.device_id,
                    data.spaceId
                )
                if (dialogDismiss) baseActivity.dismissLoading()
            } else if (state is VmState.Error) {
                if (tips) {
                    baseActivity.showToast(state.error.errorMsg)
                }
                baseActivity.dismissLoading()
            }
        }
    }
}

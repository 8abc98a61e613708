/*
 * Chains a successful DeviceEnc result into a device bind request. The device id is derived from
 * bean.fileBean.ct and sent with bean.ip to mDeviceViewModel.doBindDevice. This observer does not
 * finish the scan screen. On error the message can be shown through tips and, separately, through
 * the one-shot mDeviceShowToast flag, and then loading is dismissed.
 */
package com.zh.thinnas.ui.activity

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer

import com.alibaba.fastjson.JSON
import com.zh.thinnas.base.BaseActivity
import com.zh.thinnas.extension.showToast
import com.zh.thinnas.mvp.model.bean.DeviceEnc
import com.zh.thinnas.mvp.model.bean.LoadingStyle
import com.zh.thinnas.mvvm.VmState

import kotlin.runCatching

class ScanActivityScannedDeviceObserver<T>(
    private val liveData: MutableLiveData<*>,
    private val baseActivity: BaseActivity,
    private val loadingStyle: LoadingStyle,
    private val dialogDismiss: Boolean,
    private val tips: Boolean,
    private val scanActivity: ScanActivity,
    activity2: ScanActivity
) : Observer<VmState<T>> {
    override fun onChanged(state: VmState<T>) {
        runCatching {
            if (state is VmState.Loading) {
                baseActivity.showLoading(loadingStyle = loadingStyle)
            } else if (state is VmState.Success) {
                val bean = state.data as DeviceEnc
                // fastjson's toJSON converts ct to its JSON form, and toString renders that as the
                // id text.
                val deviceId = JSON.toJSON(bean.fileBean.ct).toString()
                scanActivity.mDeviceViewModel.doBindDevice(deviceId,bean.ip)

                if (dialogDismiss) baseActivity.dismissLoading()
            } else if (state is VmState.Error) {
                if (tips) {
                    baseActivity.showToast(state.error.errorMsg)
                }
                if (scanActivity.mDeviceShowToast) {
                    // The flag is cleared before the toast, so later errors skip this toast until
                    // the activity sets the flag again.
                    scanActivity.mDeviceShowToast = false
                    scanActivity.showToast(state.error.errorMsg)
                }
                baseActivity.dismissLoading()
            }
        }
    }
}

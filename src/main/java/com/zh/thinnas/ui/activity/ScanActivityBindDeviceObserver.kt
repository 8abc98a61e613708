/*
 * Reacts to the VmState stream of a device-bind request. Loading shows the base activity's loading
 * UI in the given style. Success casts the data to BindDevice, shows a toast, opens the device
 * manager screen above HomeActivity, publishes a SPACE_BIND status and finishes the scan screen.
 * Error shows the message only when tips is set, and always dismisses loading. Everything runs
 * inside runCatching, so any exception here, including a failed cast, is caught and dropped.
 */
package com.zh.thinnas.ui.activity

import android.content.Intent

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer

import com.zh.thinnas.base.BaseActivity
import com.zh.thinnas.constant.AppConstant
import com.zh.thinnas.constant.UrlConstant
import com.zh.thinnas.extension.showToast
import com.zh.thinnas.model.BindSpaceOrUnBindSpaceStatus
import com.zh.thinnas.mvp.model.bean.BindDevice
import com.zh.thinnas.mvp.model.bean.LoadingStyle
import com.zh.thinnas.mvvm.VmState
import com.zh.thinnas.ui.activity.nochandevice.DeviceManagerNoChangeDeviceActivity

import kotlin.runCatching

class ScanActivityBindDeviceObserver<T>(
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
                val bindDevice = state.data as BindDevice
                scanActivity.showToast("绑定成功")
                val intent1 =
                    Intent(scanActivity, DeviceManagerNoChangeDeviceActivity::class.java)
                val homeIntent = Intent(scanActivity, HomeActivity::class.java)
                // startActivities stacks the intents in array order, so the device manager screen
                // ends up on top and Back from it returns to HomeActivity.
                scanActivity.startActivities(arrayOf(homeIntent, intent1))
                UrlConstant.deviceSpaceChange.value = BindSpaceOrUnBindSpaceStatus(
                    AppConstant.SPACE_BIND
                )
                scanActivity.finish()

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

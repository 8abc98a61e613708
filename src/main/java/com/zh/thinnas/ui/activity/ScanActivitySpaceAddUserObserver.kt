/*
 * Completes a space-binding request started from the scan screen. Success casts the data to
 * BindDeviceSpaceBean, shows a toast, opens HomeActivity, publishes a SPACE_BIND status carrying
 * the device and space ids, and then finishes the scan screen. Error can toast through tips and
 * also through the one-shot mSpaceAddUser flag, then dismisses loading. All of this runs inside
 * runCatching.
 */
package com.zh.thinnas.ui.activity

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer

import com.zh.thinnas.base.BaseActivity
import com.zh.thinnas.constant.AppConstant
import com.zh.thinnas.constant.UrlConstant
import com.zh.thinnas.db.bean.BindDeviceSpaceBean
import com.zh.thinnas.extension.showToast
import com.zh.thinnas.model.BindSpaceOrUnBindSpaceStatus
import com.zh.thinnas.model.DeviceSpaceBean
import com.zh.thinnas.mvp.model.bean.LoadingStyle
import com.zh.thinnas.mvvm.VmState

import android.content.Intent

import kotlin.runCatching

class ScanActivitySpaceAddUserObserver<T>(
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
                val bean = state.data as BindDeviceSpaceBean
                scanActivity.showToast("绑定空间成功")
                val intent = Intent(scanActivity, HomeActivity::class.java)
                scanActivity.startActivity(intent)
                // Copies bean.device_id and bean.spaceId into a DeviceSpaceBean, so observers of
                // deviceSpaceChange can tell which device and space were bound. The device-bind
                // observer publishes the same status without this bean.
                val deviceSpaceBean = DeviceSpaceBean()
                deviceSpaceBean.device_id = bean.device_id
                deviceSpaceBean.space_id = bean.spaceId
                UrlConstant.deviceSpaceChange.value = BindSpaceOrUnBindSpaceStatus(
                    AppConstant.SPACE_BIND, deviceSpaceBean
                )
                scanActivity.finish()

                if (dialogDismiss) baseActivity.dismissLoading()
            } else if (state is VmState.Error) {
                if (tips) {
                    baseActivity.showToast(state.error.errorMsg)
                }
                if (scanActivity.mSpaceAddUser) {
                    // The flag is reset before the toast, so at most one error toast comes from it
                    // until it is set again.
                    scanActivity.mSpaceAddUser = false
                    scanActivity.showToast(state.error.errorMsg)
                }
                baseActivity.dismissLoading()
            }
        }
    }
}

/*
 * Handles the result of the confirm action: success asks mRaidViewModel to reset the RAID with the
 * device's disk info. Failure reopens the password input for the same device and shows msg as a
 * toast when it is not null.
 */
package com.zh.thinnas.ui.fragment

import androidx.appcompat.app.AppCompatActivity

import com.zh.thinnas.db.bean.DeviceActiveBean
import com.zh.thinnas.extension.showToast

internal class SureClickCallback(
        private val homeFragment: HomeFragment,
        private val deviceActiveBean: DeviceActiveBean,
        private val act: AppCompatActivity
) : (Boolean, String?) -> Unit {
    override fun invoke(isSuccess: Boolean, msg: String?) {
        if (isSuccess) {
            homeFragment.mRaidViewModel.doRaidReset(deviceActiveBean.deviceDiskInfo)
        } else {
            homeFragment.showInputPassword(act, deviceActiveBean)
            msg?.let { homeFragment.showToast(msg) }
        }
    }

}

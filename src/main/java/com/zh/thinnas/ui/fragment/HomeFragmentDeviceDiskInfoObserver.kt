/*
 * Applies the device disk info result to the home screen. On success it publishes the info to
 * UrlConstant.deviceDiskInfo, refills the fragment's disk list from the RAID entries, sets the
 * device label and refreshes the disk adapter. Loading and error states drive the loading view and
 * the optional toast, and any exception inside the handler is swallowed by runCatching.
 */
package com.zh.thinnas.ui.fragment

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer

import com.zh.thinnas.base.BaseFragment
import com.zh.thinnas.constant.UrlConstant
import com.zh.thinnas.extension.showToast
import com.zh.thinnas.model.DeviceDiskInfo
import com.zh.thinnas.mvp.model.bean.LoadingStyle
import com.zh.thinnas.mvvm.VmState

class HomeFragmentDeviceDiskInfoObserver<T>(
        private val liveData: MutableLiveData<*>,
        private val fragment: BaseFragment,
        private val loadingStyle: LoadingStyle,
        private val dialogDismiss: Boolean,
        private val tips: Boolean,
        private val homeFragment: HomeFragment
) : Observer<VmState<T>> {
    override fun onChanged(it: VmState<T>) {
        runCatching {
            when (it) {
                is VmState.Loading -> {
                    fragment.showLoading(loadingStyle = loadingStyle)
                }
                is VmState.Success -> {
                    val deviceDiskInfo = it.data as DeviceDiskInfo
                    UrlConstant.deviceDiskInfo.value = deviceDiskInfo
                    // Clearing first means a result without RAID entries leaves the list empty
                    // instead of showing stale disks.
                    homeFragment.mDatasDisk.clear()
                    // With two RAID entries, for example, both are listed and the label shows the
                    // first entry's type; a null or empty raid blanks the label.
                    if (deviceDiskInfo.raid != null && deviceDiskInfo.raid.size > 0) {
                        homeFragment.mDatasDisk.addAll(deviceDiskInfo.raid!!)
                        homeFragment.tv_device_des.text = "${deviceDiskInfo.raid!![0].type}"
                    } else {
                        homeFragment.tv_device_des.text = ""
                    }
                    homeFragment.mHomeDiskAdapter?.notifyDataSetChanged()
                    if (dialogDismiss)
                        fragment.dismissLoading()
                }
                is VmState.Error -> {
                    if (tips) {
                        fragment.context?.showToast(it.error.errorMsg)
                    }
                    it.error
                    fragment.dismissLoading()
                }
            }
        }
    }
}

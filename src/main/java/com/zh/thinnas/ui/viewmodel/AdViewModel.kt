/*
 * Fetches the device ad list through RetrofitManager.service, passing the call and mDeviceAd to
 * vmLaunchRequest1 together with this view model.
 */
package com.zh.thinnas.ui.viewmodel

import androidx.lifecycle.MutableLiveData
import com.zh.thinnas.mvp.model.bean.AdBeanList
import com.zh.thinnas.mvvm.BaseViewModel
import com.zh.thinnas.mvvm.VmState
import com.zh.thinnas.mvvm.vmLaunchRequest1
import com.zh.thinnas.net.RetrofitManager

class AdViewModel : BaseViewModel() {
    /**
     * Observers read request outcomes here, each wrapped in VmState around an AdBeanList.
     */
    val mDeviceAd: MutableLiveData<VmState<AdBeanList>> = MutableLiveData()

    fun doDeviceAd() {
        vmLaunchRequest1(this, {
            RetrofitManager.service.doDeviceAd()
        }, mDeviceAd)
    }
}

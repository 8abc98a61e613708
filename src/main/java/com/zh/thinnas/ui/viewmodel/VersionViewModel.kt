/*
 * Sends the app's current version to the server and publishes the resulting version list, or an
 * error, on mVersionList through vmLaunchRequest1.
 */
package com.zh.thinnas.ui.viewmodel

import androidx.lifecycle.MutableLiveData
import com.zh.thinnas.model.VersionBeanList
import com.zh.thinnas.mvvm.BaseViewModel
import com.zh.thinnas.mvvm.VmState
import com.zh.thinnas.mvvm.vmLaunchRequest1
import com.zh.thinnas.net.RetrofitManager

/**
 * @description 版本更新的ViewModel
 */
class VersionViewModel : BaseViewModel() {

    //版本更新
    val mVersionList = MutableLiveData<VmState<VersionBeanList>>()


    /**
     * The version string is the only parameter sent.
     */
    fun doCheckApkVersion(currentVersion: String) {
        vmLaunchRequest1(this,block ={
            val paramsMap = mapOf<String, String>("version" to currentVersion)
            RetrofitManager.service.doCheckApkVersion(paramsMap)
        },mVersionList)
    }

}

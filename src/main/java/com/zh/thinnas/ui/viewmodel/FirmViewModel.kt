/*
 * Fetches the firmware version, starts a firmware upgrade and asks for upgrade progress through
 * the Retrofit service. Each result goes into its own LiveData as a VmState for the UI to observe.
 * Every call reads the logged-in user from UrlConstant.user, does nothing when it is null, and
 * sends only the uid as the "uid" parameter. The upgrade and progress calls set Loading first,
 * then either Success with the response msg or an error from vmParseException.
 */
package com.zh.thinnas.ui.viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.zh.thinnas.constant.UrlConstant
import com.zh.thinnas.db.bean.FirmwareVersionBean
import com.zh.thinnas.mvvm.BaseViewModel
import com.zh.thinnas.mvvm.VmState
import com.zh.thinnas.mvvm.vmLaunchRequest0
import com.zh.thinnas.mvvm.vmParseException
import com.zh.thinnas.net.RetrofitManager
import kotlinx.coroutines.launch

/**
 * 固件升级
 */
class FirmViewModel : BaseViewModel() {
    val mFirmWareVersion = MutableLiveData<VmState<FirmwareVersionBean>>()
    val mFirmWareUpgrade = MutableLiveData<VmState<String>>()
    val mFirmWareUpgradeProgress = MutableLiveData<VmState<String>>()

    fun doFirmWareVersion() {
        val user = UrlConstant.user.value
        user?.run {
            // The qualified receiver is needed because inside run, this is the user, while
            // vmLaunchRequest0 is called on the view model and fills mFirmWareVersion.
            this@FirmViewModel.vmLaunchRequest0(
                request = {
                    val token = mutableMapOf("uid" to user.uid)
                    RetrofitManager.service.doFirmWareVersion(params = token)
                },
                viewState = mFirmWareVersion
            )
        }
    }

    fun doFirmWareUpgrade() {
        val user = UrlConstant.user.value
        user?.run {
            viewModelScope.launch {
                runCatching {
                    mFirmWareUpgrade.value = VmState.Loading
                    val token = mutableMapOf("uid" to user.uid)
                    RetrofitManager.service.doFirmWareUpgrade(params = token)
                }.onSuccess {
                    // Only msg is kept and the response status is not checked, so any reply that
                    // does not throw is reported as Success.
                    mFirmWareUpgrade.value = VmState.Success(it.msg)
                }.onFailure {
                    mFirmWareUpgrade.vmParseException(it)
                }
            }
        }
    }

    fun doFirmWareUpgradeProgress() {
        val user = UrlConstant.user.value
        user?.run {
            viewModelScope.launch {
                runCatching {
                    mFirmWareUpgradeProgress.value = VmState.Loading
                    val token = mutableMapOf("uid" to user.uid)
                    RetrofitManager.service.doFirmWareUpgradeProgress(params = token)
                }.onSuccess {
                    mFirmWareUpgradeProgress.value = VmState.Success(it.msg)
                }.onFailure {
                    mFirmWareUpgradeProgress.vmParseException(it)
                }
            }
        }
    }

}

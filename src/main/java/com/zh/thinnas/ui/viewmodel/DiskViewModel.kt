/*
 * Runs disk-management requests (disk info, partition listing, format, mount, unmount) against the
 * backend and reports each outcome through LiveData. Every public method reads the current user
 * from UrlConstant.user and silently does nothing when it is null. Otherwise it launches a
 * coroutine in viewModelScope that posts Loading, builds a parameter map keyed by "uid", calls the
 * Retrofit service and maps the reply. Status 0 becomes Success, any other status becomes Error
 * carrying the server message, and thrown exceptions go through vmParseException. The partition,
 * format, mount and unmount calls modify the object passed in and post that same instance back.
 */
package com.zh.thinnas.ui.viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.zh.thinnas.constant.UrlConstant
import com.zh.thinnas.model.DeviceBean
import com.zh.thinnas.model.DeviceDisk
import com.zh.thinnas.model.DeviceDiskInfo
import com.zh.thinnas.model.ParttionInfo
import com.zh.thinnas.mvvm.AppException
import com.zh.thinnas.mvvm.BaseViewModel
import com.zh.thinnas.mvvm.VmState
import com.zh.thinnas.mvvm.vmParseException
import com.zh.thinnas.net.RetrofitManager
import com.zh.thinnas.utils.URLUtils
import kotlinx.coroutines.launch

class DiskViewModel : BaseViewModel() {
    /**
     * Shared by doDeviceDiskInfoNoChangeDevice and doDeviceDiskInfo, so an observer cannot tell
     * which request produced a state, and whichever call finishes last sets the final value.
     */
    val mDeviceDiskInfo = MutableLiveData<VmState<DeviceDiskInfo>>()
    val mDeviceDiskPartition = MutableLiveData<VmState<DeviceDisk>>()
    /**
     * For format, mount and unmount, Success holds the caller's own ParttionInfo instance after
     * in-place updates, not a fresh copy.
     */
    val mDeviceDiskFormat = MutableLiveData<VmState<ParttionInfo>>()
    val mDeviceDiskMount = MutableLiveData<VmState<ParttionInfo>>()
    val mDeviceDiskUnmount = MutableLiveData<VmState<ParttionInfo>>()

    /**
     * Unlike doDeviceDiskInfo, it passes no device URL or token, so the service method alone
     * decides where the request goes.
     */
    fun doDeviceDiskInfoNoChangeDevice() {
        val user = (UrlConstant.user.value)
        user?.let { userBean ->
            viewModelScope.launch {
                runCatching {
                    // Loading is set inside runCatching, before the request. When the user is
                    // null, no state is posted at all and observers keep the previous value.
                    mDeviceDiskInfo.value = VmState.Loading
                    val params = mutableMapOf<String, String>()
                    params["uid"] = userBean.uid
                    // The map is handed to URLUtils.addSpaceIdAndParentId before the call, so any
                    // entries it adds are sent along with "uid".
                    URLUtils.addSpaceIdAndParentId(params)
                    RetrofitManager.getService()
                        .doDeviceDiskInfoNoChangeDevice(params)
                }.onSuccess {
                    // Only status 0 counts as success. Any other status is turned into an
                    // AppException built from the server's msg.
                    if (it.status == 0) {
                        mDeviceDiskInfo.value = VmState.Success(it.data)
                    } else {
                        mDeviceDiskInfo.value = VmState.Error(AppException(it.msg))
                    }
                }.onFailure {
                    // Network, parsing and any other exceptions thrown inside runCatching,
                    // including ones from building the params, end up here.
                    mDeviceDiskInfo.vmParseException(it)
                }
            }
        }
    }

    fun doDeviceDiskInfo(deviceBean: DeviceBean) {
        val user = (UrlConstant.user.value)
        user?.let { userBean ->
            viewModelScope.launch {
                runCatching {
                    mDeviceDiskInfo.value = VmState.Loading
                    val params = mutableMapOf<String, String>()
                    params["uid"] = userBean.uid
                    URLUtils.addSpaceIdAndParentId(params)
                    RetrofitManager.getService()
                        .doDeviceDiskInfo(
                            params,
                            deviceBean.current_url + "/majordom/api/v1/device/device_info",
                            "Bearer " + deviceBean.space_token
                        )
                }.onSuccess {
                    if (it.status == 0) {
                        mDeviceDiskInfo.value = VmState.Success(it.data)
                    } else {
                        mDeviceDiskInfo.value = VmState.Error(AppException(it.msg))
                    }
                }.onFailure {
                    mDeviceDiskInfo.vmParseException(it)
                }
            }
        }
    }

    /**
     * Capacity and character are sent as their toString forms. This call and doDeviceDiskFormat do
     * not go through URLUtils.addSpaceIdAndParentId.
     */
    fun doDeviceDiskPartition(deviceDisk: DeviceDisk) {
        val user = (UrlConstant.user.value)
        user?.let { userBean ->
            viewModelScope.launch {
                runCatching {
                    mDeviceDiskPartition.value = VmState.Loading
                    val params = mutableMapOf<String, String>()
                    params["uid"] = userBean.uid
                    params["capacity"] = deviceDisk.capacity.toString()
                    params["character"] = deviceDisk.character.toString()
                    RetrofitManager.getService()
                        .doDeviceDiskPartition(params)
                }.onSuccess {
                    if (it.status == 0) {
                        // This replaces the partition list on the caller's DeviceDisk, so anything
                        // else holding that object sees the new list as soon as the reply arrives.
                        deviceDisk.parttions =
                            it.data.parttions
                        mDeviceDiskPartition.value = VmState.Success(deviceDisk)
                    } else {
                        mDeviceDiskPartition.value = VmState.Error(AppException(it.msg))
                    }
                }.onFailure {
                    mDeviceDiskPartition.vmParseException(it)
                }
            }
        }
    }

    fun doDeviceDiskFormat(parttionInfo: ParttionInfo) {
        val user = (UrlConstant.user.value)
        user?.let { userBean ->
            viewModelScope.launch {
                runCatching {
                    mDeviceDiskFormat.value = VmState.Loading
                    val params = mutableMapOf<String, String>()
                    params["uid"] = userBean.uid
                    params["dev"] = parttionInfo.dev
                    RetrofitManager.getService()
                        .doDeviceDiskFormat(params)
                }.onSuccess {
                    if (it.status == 0) {
                        // After a successful format, the fields are reset locally to "none" and 0
                        // rather than re-read from the server. The dev value is kept so later
                        // calls can still address the partition.
                        parttionInfo.mounted = "none"
                        parttionInfo.size = 0
                        parttionInfo.use = "none"
                        parttionInfo.used = 0
                        mDeviceDiskFormat.value = VmState.Success(parttionInfo)
                    } else {
                        mDeviceDiskFormat.value = VmState.Error(AppException(it.msg))
                    }
                }.onFailure {
                    mDeviceDiskFormat.vmParseException(it)
                }
            }
        }
    }

    fun doDeviceDiskMount(parttionInfo: ParttionInfo) {
        val user = (UrlConstant.user.value)
        user?.let { userBean ->
            viewModelScope.launch {
                runCatching {
                    mDeviceDiskMount.value = VmState.Loading
                    val params = mutableMapOf<String, String>()
                    params["uid"] = userBean.uid
                    params["dev"] = parttionInfo.dev
                    URLUtils.addSpaceIdAndParentId(params)
                    RetrofitManager.getService()
                        .doDeviceDiskMount(params)
                }.onSuccess {
                    if (it.status == 0) {
                        // Every field from the reply, including dev, is copied onto the caller's
                        // object. The instance stays the same while its device identifier may
                        // change.
                        val diskInfo = it.data
                        parttionInfo.dev = diskInfo.dev
                        parttionInfo.fstype = diskInfo.fstype
                        parttionInfo.mounted = diskInfo.mounted
                        parttionInfo.serial = diskInfo.serial
                        parttionInfo.size = diskInfo.size
                        parttionInfo.use = diskInfo.use
                        parttionInfo.used = diskInfo.used
                        mDeviceDiskMount.value = VmState.Success(parttionInfo)
                    } else {
                        mDeviceDiskMount.value = VmState.Error(AppException(it.msg))
                    }
                }.onFailure {
                    mDeviceDiskMount.vmParseException(it)
                }
            }
        }
    }

    /**
     * This matches doDeviceDiskFormat in its local reset of the partition fields, but it also adds
     * the space and parent parameters to the request.
     */
    fun doDeviceDiskUnmount(parttionInfo: ParttionInfo) {
        val user = (UrlConstant.user.value)
        user?.let { userBean ->
            viewModelScope.launch {
                runCatching {
                    mDeviceDiskUnmount.value = VmState.Loading
                    val params = mutableMapOf<String, String>()
                    params["uid"] = userBean.uid
                    params["dev"] = parttionInfo.dev
                    URLUtils.addSpaceIdAndParentId(params)
                    RetrofitManager.getService()
                        .doDeviceDiskUnmount(params)
                }.onSuccess {
                    if (it.status == 0) {
                        parttionInfo.mounted = "none"
                        parttionInfo.size = 0
                        parttionInfo.use = "none"
                        parttionInfo.used = 0
                        mDeviceDiskUnmount.value = VmState.Success(parttionInfo)
                    } else {
                        mDeviceDiskUnmount.value = VmState.Error(AppException(it.msg))
                    }
                }.onFailure {
                    mDeviceDiskUnmount.vmParseException(it)
                }
            }
        }
    }
}

/*
 * Sends RAID and disk management requests to a NAS device and publishes each outcome to observers.
 * Each public method starts a coroutine in viewModelScope and sets its LiveData to Loading. It
 * then calls a RetrofitManager service endpoint. A response with status 0 becomes Success, any
 * other status becomes Error carrying the server message, and thrown failures go through
 * vmParseException. Tokens and base URLs come either from the passed DeviceBean or from the
 * current user and NAS space in UrlConstant. Each operation has its own LiveData, but both
 * disk-listing methods share mDisks and both doFormDiskNoChangeDevice overloads share mFormDisk.
 */
package com.zh.thinnas.ui.viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.zh.thinnas.constant.UrlConstant
import com.zh.thinnas.db.bean.DeviceRaidBean
import com.zh.thinnas.db.bean.RaidProgressList
import com.zh.thinnas.model.DeviceBean
import com.zh.thinnas.model.DeviceDiskInfo
import com.zh.thinnas.mvp.model.bean.DiskEntity
import com.zh.thinnas.mvp.model.bean.RenameDeviceRaid
import com.zh.thinnas.mvvm.AppException
import com.zh.thinnas.mvvm.BaseViewModel
import com.zh.thinnas.mvvm.VmState
import com.zh.thinnas.mvvm.vmLaunchRequest0
import com.zh.thinnas.mvvm.vmParseException
import com.zh.thinnas.net.RetrofitManager
import com.zh.thinnas.utils.URLUtils
import kotlinx.coroutines.launch

class RaidViewModel : BaseViewModel() {

    /**
     * Each LiveData moves from Loading to Success or Error per request. Because viewModelScope
     * dispatches on the main thread, the direct value assignments below are permitted.
     */
    val mRaidProgress = MutableLiveData<VmState<RaidProgressList>>()
    val mRenameDeviceRaid = MutableLiveData<VmState<RenameDeviceRaid>>()
    val mDisks = MutableLiveData<VmState<DiskEntity>>()
    val mDiskFormat = MutableLiveData<VmState<Boolean>>()
    val mRaidReset = MutableLiveData<VmState<Boolean>>()
    val mRaidFormat = MutableLiveData<VmState<DeviceRaidBean>>()
    val mRaidDelete = MutableLiveData<VmState<DeviceRaidBean>>()
    val mFormDisk = MutableLiveData<VmState<Boolean>>()

    /**
     * raid的进度
     */
    fun doRaidProgress(url: String) {
        // The request lambda and the target LiveData are handed to the shared helper instead of
        // the runCatching pattern used by the other methods.
        vmLaunchRequest0({
            RetrofitManager.service.doRaidProgress(url)
        }, mRaidProgress)
    }

    /**
     * 修改RAID名称
     */
    fun doRenameDeviceRaid(name: String, deviceBean: DeviceBean) {
        // With no logged-in user, the method returns before Loading is posted, so observers see no
        // change at all.
        val user = UrlConstant.user.value ?: return
        viewModelScope.launch {
            runCatching {
                mRenameDeviceRaid.value = VmState.Loading
                val params = mutableMapOf<String, String>()
                params["uid"] = user.uid
                params["new_name"] = name
                params["raid_id"] = deviceBean.raid_id
                // The rename endpoint is built from the device's current_url, not from the global
                // NAS URL used by the NoChangeDevice variants.
                val url = deviceBean.current_url + "/majordom/api/v1/device/rename_raid"
                RetrofitManager.service.doRenameDeviceRaid(
                    params,
                    url,
                    "Bearer ${deviceBean.space_token}"
                )
            }.onSuccess {
                if (it.status == 0) {
                    // Success carries the requested name and the same DeviceBean rather than data
                    // from the response, so the UI can apply the new name locally.
                    mRenameDeviceRaid.value = VmState.Success(
                        RenameDeviceRaid(
                            name,
                            deviceBean
                        )
                    )
                } else {
                    mRenameDeviceRaid.value = VmState.Error(AppException(it.msg))
                }
            }.onFailure {
                mRenameDeviceRaid.vmParseException(it)
            }
        }
    }

    /**
     * 磁盘信息 在不改变设备信息中获取
     */
    fun doDisksNoChangeDevice() {
        // The target comes from the global NAS space rather than a parameter, and a null space
        // skips the request without posting any state.
        val deviceSpace = UrlConstant.deviceSpaceNas.value ?: return
        viewModelScope.launch {
            runCatching {
                mDisks.value = VmState.Loading
                RetrofitManager.service.doDisks(
                    "${URLUtils.getNasUrl()}/majordom/api/v1/raid/candidates",
                    "Bearer ${deviceSpace.space_token}"
                )
            }.onSuccess {
                if (it.status == 0) {
                    // Only the item field of the response data is published.
                    mDisks.value = VmState.Success(it.data!!.item)
                } else {
                    mDisks.value = VmState.Error(AppException(it.msg))
                }
            }.onFailure {
                mDisks.vmParseException(it)
            }
        }
    }

    /**
     * 磁盘信息
     */
    fun doDisks(route: String, deviceBean: DeviceBean) {
        // The caller supplies the full route, so any device can be queried as long as its token is
        // passed in deviceBean.
        viewModelScope.launch {
            runCatching {
                mDisks.value = VmState.Loading
                RetrofitManager.service.doDisks(
                    route,
                    "Bearer ${deviceBean.space_token}"
                )
            }.onSuccess {
                if (it.status == 0) {
                    mDisks.value = VmState.Success(it.data!!.item)
                } else {
                    mDisks.value = VmState.Error(AppException(it.msg))
                }
            }.onFailure {
                mDisks.vmParseException(it)
            }
        }
    }


    /**
     * 磁盘格式化 在不改变设备信息中获取
     */
    fun doFormDiskNoChangeDevice(devices: String, type: String) {
        // Shares mFormDisk with the overload below, so an observer cannot tell which of the two
        // produced a given state.
        val deviceSpace = UrlConstant.deviceSpaceNas.value ?: return
        viewModelScope.launch {
            runCatching {
                mFormDisk.value = VmState.Loading
                val params = mutableMapOf<String, String>()
                // devices is passed through as a single string, so the caller must already have
                // joined multiple disk names.
                params["devices"] = devices
                params["type"] = type
                RetrofitManager.service.doFormDiskNoChangeDevice(
                    params,
                    "${URLUtils.getNasUrl()}/majordom/api/v1/raid",
                    "Bearer ${deviceSpace.space_token}"
                )
            }.onSuccess {
                if (it.status == 0) {
                    mFormDisk.value = VmState.Success(true)
                } else {
                    mFormDisk.value = VmState.Error(AppException(it.msg))
                }
            }.onFailure {
                mFormDisk.vmParseException(it)
            }
        }
    }


    /**
     * 磁盘格式化
     */
    fun doFormDiskNoChangeDevice(
        devices: String,
        type: String,
        name: String,
        url: String,
        deviceBean: DeviceBean
    ) {
        // Unlike the global-NAS overload, this one always sends a name and targets a
        // caller-provided url with the given device's token.
        viewModelScope.launch {
            runCatching {
                mFormDisk.value = VmState.Loading
                val params = mutableMapOf<String, String>()
                params["devices"] = devices
                params["type"] = type
                params["name"] = name
                RetrofitManager.service.doFormDiskNoChangeDevice(
                    params,
                    url,
                    "Bearer ${deviceBean.space_token}"
                )
            }.onSuccess {
                if (it.status == 0) {
                    mFormDisk.value = VmState.Success(true)
                } else {
                    mFormDisk.value = VmState.Error(AppException(it.msg))
                }
            }.onFailure {
                mFormDisk.vmParseException(it)
            }
        }
    }


    /**
     * 磁盘格式化
     */
    fun doDiskFormat(devices: String, type: String, deviceBean: DeviceBean, name: String? = null) {
        // Posts to mDiskFormat, not mFormDisk, and always builds its URL from
        // deviceBean.current_url.
        viewModelScope.launch {
            runCatching {
                mDiskFormat.value = VmState.Loading
                val params = mutableMapOf<String, String>()
                params["devices"] = devices
                params["type"] = type
                // The name key is sent only when a name is given, so a null name leaves it out of
                // the request entirely.
                name?.let {
                    params["name"] = it
                }
                RetrofitManager.service.doFormDisk(
                    params,
                    "${deviceBean.current_url}/majordom/api/v1/raid",
                    "Bearer ${deviceBean.space_token}"
                )
            }.onSuccess {
                if (it.status == 0) {
                    mDiskFormat.value = VmState.Success(true)
                } else {
                    mDiskFormat.value = VmState.Error(AppException(it.msg))
                }
            }.onFailure {
                mDiskFormat.vmParseException(it)
            }
        }
    }


    /**
     * raid格式化 api/v1/device/format_raid
     */
    fun doRaidFormat(deviceRaidBean: DeviceRaidBean, deviceBean: DeviceBean) {
        viewModelScope.launch {
            runCatching {
                mRaidFormat.value = VmState.Loading
                val params = mutableMapOf<String, String>()
                // The id is stringified through a template because the params map holds only
                // strings.
                params["raid_id"] = "${deviceRaidBean.raid_space.id}"
                RetrofitManager.service.doRaidFormat(
                    params,
                    "${deviceBean.current_url}/majordom/api/v1/device/format_raid",
                    "Bearer ${deviceBean.space_token}"
                )
            }.onSuccess {
                if (it.status == 0) {
                    // The original DeviceRaidBean is echoed back so the observer knows which RAID
                    // was formatted.
                    mRaidFormat.value = VmState.Success(deviceRaidBean)
                } else {
                    mRaidFormat.value = VmState.Error(AppException(it.msg))
                }
            }.onFailure {
                mRaidFormat.vmParseException(it)
            }
        }
    }

    /**
     * raid删除
     */
    fun doRaidDelete(deviceRaidBean: DeviceRaidBean, deviceBean: DeviceBean) {
        viewModelScope.launch {
            try {
                mRaidDelete.value = VmState.Loading
            } catch (e: Throwable) {
                mRaidDelete.vmParseException(e)
            }
        }
    }

    /**
     * raid重置
     */
    fun doRaidReset(deviceDiskInfo: DeviceDiskInfo?) {
        viewModelScope.launch {
            runCatching {
                mRaidReset.value = VmState.Loading
                // Both values default to empty strings, so a null deviceDiskInfo still sends a
                // request with devices="" and md="".
                var devs = ""
                var md = ""
                if (deviceDiskInfo != null) {
                    // The md name comes from the first RAID entry only. An empty raid list throws
                    // here, and runCatching turns that into a vmParseException result.
                    md = deviceDiskInfo.raid[0].name
                    val builder = StringBuilder()
                    deviceDiskInfo.raid?.forEach {
                        it.devs?.forEach { dev ->
                            builder.append(",").append(dev)
                        }
                    }
                    // The guard keeps substring(1) from running on an empty builder. In the
                    // example above, it yields "sda,sdb,sdc".
                    if (builder.isNotEmpty()) {
                        devs = builder.substring(1)
                    }
                }
                val params = mapOf("devices" to devs, "md" to md)
                // Unlike the other calls, no URL or token is passed here, so the target and
                // authorization come entirely from the service method itself.
                RetrofitManager.service
                    .doRaidReset(params)
            }.onSuccess {
                if (it.status == 0) {
                    mRaidReset.value = VmState.Success(true)
                } else {
                    mRaidReset.value = VmState.Error(AppException(it.msg))
                }
            }.onFailure {
                mRaidReset.vmParseException(it)
            }
        }
    }

}

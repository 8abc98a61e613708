/*
 * Runs the device requests of the app, such as scanning, binding, unbinding, login, rename, info,
 * listing, power control and detail lookup, and reports each one through a LiveData of VmState.
 * Most methods first read the current user from UrlConstant.user and do nothing at all when it is
 * null, so no state is emitted. Each request runs in viewModelScope inside runCatching, sets
 * Loading first, then sets Success or an Error built from the server message. Thrown failures go
 * to vmParseException with the same LiveData. Several methods share one LiveData, so an observer
 * cannot tell which call produced a state.
 */
package com.zh.thinnas.ui.viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.alibaba.fastjson.JSON
import com.zh.thinnas.constant.UrlConstant
import com.zh.thinnas.db.bean.DeviceLoginBeanContain
import com.zh.thinnas.model.DeviceBean
import com.zh.thinnas.model.DeviceBeanQrcodeInfo
import com.zh.thinnas.mvp.model.bean.BindDevice
import com.zh.thinnas.mvp.model.bean.DeviceBeanDetail
import com.zh.thinnas.mvp.model.bean.DeviceEnc
import com.zh.thinnas.mvp.model.bean.DevicesListEntity
import com.zh.thinnas.mvp.model.bean.LoginDevice
import com.zh.thinnas.mvvm.AppException
import com.zh.thinnas.mvvm.BaseViewModel
import com.zh.thinnas.mvvm.VmState
import com.zh.thinnas.mvvm.vmLaunchRequest0
import com.zh.thinnas.mvvm.vmLaunchRequest1
import com.zh.thinnas.mvvm.vmParseException
import com.zh.thinnas.net.RetrofitManager
import kotlinx.coroutines.launch

/**
 * Holds no request state besides the LiveData fields, so repeated calls simply overwrite the
 * previous state of the matching field.
 */
class DeviceViewModel : BaseViewModel() {

    /**
     * 扫码获取的设备信息
     */
    val mDevice = MutableLiveData<VmState<DeviceEnc>>()

    /**
     * Filled by doBindDevice with the returned data paired with the ip used for the request.
     */
    val mBindDevice = MutableLiveData<VmState<BindDevice>>()

    /**
     * Shared by doUnBindDeviceNoChangeDevice and doUnBindDevice; on success it carries back the
     * same DeviceBean the caller passed in.
     */
    val mUnBindDevice = MutableLiveData<VmState<DeviceBean>>()

    val mLoginDevice = MutableLiveData<VmState<LoginDevice>>()

    /**
     * Shared by both rename methods; on success it carries the new name that was sent, not a value
     * read from the response.
     */
    val mRenameDevice = MutableLiveData<VmState<String>>()

    val mDeviceInfo = MutableLiveData<VmState<DeviceBeanQrcodeInfo>>()

    /**
     * Shared by the paged and unpaged list requests, so the latest finished call decides what
     * observers see.
     */
    val mDevicesList = MutableLiveData<VmState<DevicesListEntity>>()

    val mUnboundDevices = MutableLiveData<VmState<Boolean>>()

    val mDeviceBeanDetail = MutableLiveData<VmState<DeviceBeanDetail>>()

    val mDeviceTurnOff = MutableLiveData<VmState<Boolean>>()

    val mDeviceRestart = MutableLiveData<VmState<Boolean>>()

    //扫码获取设备
    fun doDevice(device_id: String, ip: String) {
        // Without a logged-in user the method returns silently and mDevice keeps its old value.
        UrlConstant.user.value?.let { user ->
            viewModelScope.launch {
                runCatching {
                    mDevice.value = VmState.Loading
                    //请求体
                    val params = mapOf(
                        "uid" to user.uid,
                        "device_id" to device_id
                    )
                    val response = RetrofitManager.service.doDevice(params)
                    // No status check here: any response that did not throw is wrapped as Success.
                    // Only the first entry of item is used, and the scanned ip travels with it.
                    // The data access and index run inside runCatching, so a failure here reaches
                    // vmParseException.
                    DeviceEnc(
                        response.data.item[0], ip
                    )
                }.onSuccess {
                    mDevice.value = VmState.Success(it)
                }.onFailure { e ->
                    vmParseException(mDevice, e)
                }
            }
        }
    }

    /**
     * The device_id and raid_id of the bean go into the request; deleteData becomes is_del, so
     * true sends "1" and false sends "0".
     */
    fun doUnboundDevices(deviceBean: DeviceBean, deleteData: Boolean) {
        UrlConstant.user.value?.let { user ->
            viewModelScope.launch {
                runCatching {
                    mUnboundDevices.value = VmState.Loading
                    //请求体
                    val params = mapOf(
                        "uid" to user.uid,
                        "is_del" to if (deleteData) "1" else "0",
                        "device_id" to deviceBean.device_id,
                        "raid_id" to deviceBean.raid_id
                    )

                    RetrofitManager.service.doUnboundDevices(params)
                }.onSuccess {
                    // A status of 0 counts as success; any other status becomes an Error carrying
                    // the server's msg.
                    if (it.status == 0) {
                        mUnboundDevices.value = VmState.Success(true)
                    } else {
                        mUnboundDevices.value = VmState.Error(AppException(it.msg))
                    }
                }.onFailure { e ->
                    vmParseException(mUnboundDevices, e)
                }
            }
        }
    }

    //绑定设备
    fun doBindDevice(ct: String, ip: String) {
        // Unlike most methods, this one does not need a logged-in user and sends no uid.
        viewModelScope.launch {
            runCatching {
                mBindDevice.value = VmState.Loading
                //请求体
                val params = mapOf(
                    "hash" to ct
                )
                RetrofitManager.service.doBindDevice(
                    params,
                    ip + "/majordom/api/v1/device/bind"
                )
            }.onSuccess {
                if (it.status == 0) {
                    // The ip is kept with the returned data so later calls can reach the same
                    // device.
                    mBindDevice.value = VmState.Success(BindDevice(
                        it.data, ip
                    ))
                } else {
                    mBindDevice.value = VmState.Error(AppException(it.msg))
                }
            }.onFailure { e ->
                vmParseException(mBindDevice, e)
            }
        }
    }

    //通过设备地址和空间令牌解绑设备
    fun doUnBindDeviceNoChangeDevice(deviceBean: DeviceBean, deleteData: Boolean) {
        // Talks to the device itself rather than to the account service: the URL comes from
        // current_url and the space token from an earlier doLoginDevice.
        UrlConstant.user.value?.let { user ->
            viewModelScope.launch {
                runCatching {
                    mUnBindDevice.value = VmState.Loading
                    //请求体
                    val params = mapOf(
                        "uid" to user.uid,
                        "is_del" to if (deleteData) "1" else "0"
                    )

                    // The token is sent with a "Bearer " prefix; an empty or expired space_token
                    // still produces the header, and the server's reply decides the result.
                    RetrofitManager.service.doUnBindDeviceNoChangeDevice(
                        params,
                        deviceBean.current_url + "/majordom/api/v1/device/unbind_device",
                        "Bearer " + deviceBean.space_token
                    )
                }.onSuccess {
                    if (it.status == 0) {
                        mUnBindDevice.value = VmState.Success(deviceBean)
                    } else {
                        mUnBindDevice.value = VmState.Error(AppException(it.msg))
                    }
                }.onFailure { e ->
                    vmParseException(mUnBindDevice, e)
                }
            }
        }

    }

    //删除设备
    fun doUnBindDevice(deviceBean: DeviceBean, deleteData: Boolean) {
        // Goes through the account service by device_id instead of the device's own address, and
        // reports on the same mUnBindDevice as doUnBindDeviceNoChangeDevice.
        UrlConstant.user.value?.let { user ->
            viewModelScope.launch {
                runCatching {
                    mUnBindDevice.value = VmState.Loading
                    //请求体
                    val params = mapOf(
                        "uid" to user.uid,
                        "device_id" to deviceBean.device_id.toString(),
                        "is_del" to if (deleteData) "1" else "0"
                    )

                    RetrofitManager.service.doUnBindDevice(
                        params
                    )
                }.onSuccess {
                    if (it.status == 0) {
                        mUnBindDevice.value = VmState.Success(deviceBean)
                    } else {
                        mUnBindDevice.value = VmState.Error(AppException(it.msg))
                    }
                }.onFailure { e ->
                    vmParseException(mUnBindDevice, e)
                }
            }
        }

    }

    //登录设备，成功后保存空间令牌
    fun doLoginDevice(hash: String, deviceBean: DeviceBean) {
        // The user is only checked for presence here; the request body holds just the hash.
        UrlConstant.user.value?.let { user ->
            viewModelScope.launch {
                runCatching {
                    mLoginDevice.value = VmState.Loading
                    //请求体
                    val params = mapOf(
                        "hash" to hash
                    )
                    // The login path is appended to the device's current_url, so the bean must
                    // already carry a reachable base address.
                    RetrofitManager.service.doLoginDevice(
                        params,
                        deviceBean.current_url + "/majordom/api/v1/login"
                    )
                }.onSuccess {
                    if (it.status == 0) {
                        // data is written back to a JSON string and parsed again into
                        // DeviceLoginBeanContain so its item fields can be read with their types.
                        val loginDeviceBeanContain =
                            JSON.parseObject(JSON.toJSONString(it.data), DeviceLoginBeanContain::class.java)
                        // These writes change the caller's own DeviceBean, so any holder of that
                        // object sees the new token, its expiry and login status 1 before the
                        // Success is emitted.
                        deviceBean.space_token = loginDeviceBeanContain.item.token
                        deviceBean.space_token_expire = loginDeviceBeanContain.item.expire
                        deviceBean.space_token_login_status = 1
                        mLoginDevice.value = VmState.Success(
                            LoginDevice(it.status, it.msg, deviceBean)
                        )
                    } else {
                        mLoginDevice.value = VmState.Error(AppException(it.msg))
                    }
                }.onFailure { e ->
                    vmParseException(mLoginDevice, e)
                }
            }
        }

    }

    //重命名设备，不传设备id
    fun doRenameDeviceNoChangeDevice(name: String) {
        // Sends the uid with the new name but no device id, so the server picks which device to
        // rename.
        UrlConstant.user.value?.let { user ->
            viewModelScope.launch {
                runCatching {
                    mRenameDevice.value = VmState.Loading
                    //请求体
                    val params = mutableMapOf(
                        "uid" to user.uid,
                        "name" to name
                    )

                    // A mutable map is built here although it is never changed after creation.
                    RetrofitManager.service.doRenameDeviceNoChangeDevice(
                        params
                    )
                }.onSuccess {
                    if (it.status == 0) {
                        mRenameDevice.value = VmState.Success(name)
                    } else {
                        mRenameDevice.value = VmState.Error(AppException(it.msg))
                    }
                }.onFailure { e ->
                    vmParseException(mRenameDevice, e)
                }
            }
        }

    }

    //按设备id给设备改名
    fun doRenameDevice(name: String, deviceBean: DeviceBean) {
        // Same result handling as doRenameDeviceNoChangeDevice, but the body uses the key
        // "devicename" and names the device by id.
        UrlConstant.user.value?.let { user ->
            viewModelScope.launch {
                runCatching {
                    mRenameDevice.value = VmState.Loading
                    //请求体
                    val params = mutableMapOf(
                        "uid" to user.uid,
                        "devicename" to name,
                        "device_id" to deviceBean.device_id.toString()
                    )

                    RetrofitManager.service.doRenameDevice(
                        params
                    )
                }.onSuccess {
                    if (it.status == 0) {
                        mRenameDevice.value = VmState.Success(name)
                    } else {
                        mRenameDevice.value = VmState.Error(AppException(it.msg))
                    }
                }.onFailure { e ->
                    vmParseException(mRenameDevice, e)
                }
            }
        }

    }

    //获取设备信息
    fun doDeviceInfo(url: String) {
        // The user is required, though the request itself carries no uid.
        UrlConstant.user.value?.let { user ->
            viewModelScope.launch {
                runCatching {
                    mDeviceInfo.value = VmState.Loading
                    RetrofitManager.service.doDeviceInfo(
                        "http://" + url + ":" + Integer.getInteger("thinnas.devicePort", 3000) + "/majordom/api/v1/qrcode"
                    )
                }.onSuccess {
                    // On success only data.item is emitted, as the DeviceBeanQrcodeInfo for the
                    // scanned address.
                    if (it.status == 0) {
                        mDeviceInfo.value = VmState.Success(
                            it.data.item
                        )
                    } else {
                        mDeviceInfo.value = VmState.Error(AppException(it.msg))
                    }
                }.onFailure { e ->
                    vmParseException(mDeviceInfo, e)
                }
            }
        }
    }

    /**
     * 分页获取设备列表
     * @param currentPage Int
     */
    fun doDeviceListDataNoChangeDevice(currentPage: Int) {
        // Loading, success and error handling for this call are left to vmLaunchRequest1, which is
        // given the request block and mDevicesList.
        UrlConstant.user.value?.let { user ->
            vmLaunchRequest1({
                // The page number is sent as a string, so currentPage 2 goes out as "2".
                val params = mapOf(
                    "uid" to user.uid,
                    "page" to currentPage.toString()
                )
                RetrofitManager.service.doDeviceListDataNoChangeDevice(params)
            }, mDevicesList)
        }

    }

    /**
     * 获取设备列表
     */
    fun doDeviceListData() {
        // Same target LiveData as the paged call, but passed to vmLaunchRequest0 with only the uid
        // in the body.
        UrlConstant.user.value?.let { user ->
            vmLaunchRequest0({
                val params = mapOf(
                    "uid" to user.uid
                )
                RetrofitManager.service.doDeviceListData(params)
            }, mDevicesList)
        }
    }

    /**
     * Needs no user and sends no body; the emitted true only means the server answered with status
     * 0.
     */
    fun doDeviceTurnOff() {
        viewModelScope.launch {
            runCatching {
                mDeviceTurnOff.value = VmState.Loading
                RetrofitManager.service.doDeviceTurnOff()
            }.onSuccess {
                if (it.status == 0) {
                    mDeviceTurnOff.value = VmState.Success(true)
                } else {
                    mDeviceTurnOff.value = VmState.Error(AppException(it.msg))
                }
            }.onFailure { e ->
                vmParseException(mDeviceTurnOff, e)
            }
        }
    }

    /**
     * Mirrors doDeviceTurnOff with its own LiveData, so a restart and a turn-off can be watched
     * apart.
     */
    fun doDeviceRestart() {
        viewModelScope.launch {
            runCatching {
                mDeviceRestart.value = VmState.Loading
                RetrofitManager.service.doDeviceRestart()
            }.onSuccess {
                if (it.status == 0) {
                    mDeviceRestart.value = VmState.Success(true)
                } else {
                    mDeviceRestart.value = VmState.Error(AppException(it.msg))
                }
            }.onFailure { e ->
                vmParseException(mDeviceRestart, e)
            }
        }
    }

    /**
     * 获取设备详情
     * @param deviceId String
     * @param spaceId String?
     */
    fun doDeviceDetail(deviceId: String, spaceId: String?) {
        // Needs no logged-in user; spaceId may be null and is only passed through into the result.
        viewModelScope.launch {
            runCatching {
                mDeviceBeanDetail.value = VmState.Loading
                //请求体
                val params = mapOf(
                    "deviceid" to deviceId
                )
                // The body key is "deviceid" with no underscore, unlike the other calls that send
                // "device_id".
                RetrofitManager.service.doDeviceDetail(params)
            }.onSuccess {
                // Success here requires status 1, while the other methods test for 0.
                if (it.status == 1) {
                    // An empty item list becomes an Error instead of indexing past the end.
                    it.data.item.firstOrNull()?.let { d ->
                        mDeviceBeanDetail.value = VmState.Success(DeviceBeanDetail(d, spaceId))
                    } ?: run {
                        mDeviceBeanDetail.value = VmState.Error(AppException(it.msg))
                    }
                } else {
                    // Any status other than 1 becomes an Error with the server's msg.
                    mDeviceBeanDetail.value = VmState.Error(AppException(it.msg))
                }
            }.onFailure { e ->
                vmParseException(mDeviceBeanDetail, e)
            }
        }

    }
}

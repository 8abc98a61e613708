/*
 * Fetches and configures the device's Wi-Fi settings over the Retrofit service and publishes each
 * outcome as a VmState in LiveData for the UI to observe. Each request runs in viewModelScope and
 * sets Loading, then Success or Error. Network and parse failures are handed to vmParseException.
 */
package com.zh.thinnas.ui.viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.alibaba.fastjson.JSON
import com.zh.thinnas.mvp.model.bean.DeviceConfigWifiEntity
import com.zh.thinnas.mvvm.AppException
import com.zh.thinnas.mvvm.BaseViewModel
import com.zh.thinnas.mvvm.VmState
import com.zh.thinnas.mvvm.vmParseException
import com.zh.thinnas.net.RetrofitManager
import kotlinx.coroutines.launch
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody.Companion.toRequestBody

class WifiViewModel: BaseViewModel() {


    // 查询Wifi
    val mDeviceWifi = MutableLiveData<VmState<Map<String, String>>>()

    // 查询Wifi
    fun doDeviceWifi() {
        // Loading is set inside runCatching, so a failure at any point, including the service
        // call, lands in onFailure.
        viewModelScope.launch {
            kotlin.runCatching {
                mDeviceWifi.value = VmState.Loading
                RetrofitManager.service.doDeviceWifi()
            }
                .onSuccess {
                    // 请求成功
                    mDeviceWifi.value = VmState.Success(it.data)
                }
                .onFailure { e ->
                    mDeviceWifi.vmParseException(e)
                }
        }
    }

    // 配置连接Wifi
    val mConfigDeviceWifi = MutableLiveData<VmState<Boolean>>()

    // 配置连接Wifi
    fun doConfigDeviceWifi(deviceConfig: DeviceConfigWifiEntity) {
        // A Success is published only when the reply's status text matches exactly; any other
        // reply becomes an Error.
        viewModelScope.launch {
            kotlin.runCatching {
                mConfigDeviceWifi.value = VmState.Loading
                // Converting the entity to a JSON tree and then to a string gives the body
                // whatever field names fastjson assigns to DeviceConfigWifiEntity.
                val upJson = JSON.toJSONString(JSON.toJSON(deviceConfig))
                val body = upJson.toRequestBody("application/json;charset=UTF-8".toMediaTypeOrNull())
                RetrofitManager.service.doConfigDeviceWifi(body)
            }
                .onSuccess {
                    (JSON.parse(JSON.toJSONString(it.data)) as? Map<*, *>)?.let { configDeviceWifi ->
                        if (configDeviceWifi["status"] as String? == "success: got it") {
                            mConfigDeviceWifi.value = VmState.Success(true)

                        } else {
                            mConfigDeviceWifi.value = VmState.Error(AppException("接口返回值为空"))
                        }
                    } ?: run {
                        mConfigDeviceWifi.value = VmState.Error(AppException(it.msg))
                    }
                }
                .onFailure { e ->
                    mConfigDeviceWifi.vmParseException(e)
                }
        }
    }


}

/*
 * Starts server reachability checks ("pings") for several kinds of device data, and checks a
 * user's operation password against the server. Each doPing overload launches a coroutine in
 * viewModelScope, which is cancelled when the ViewModel is cleared. It hands the data, dialog
 * flag, host view, this ViewModel and a callback to a helper function or task object. The password
 * checks read the current user from UrlConstant.user, show a dialog-style loading indicator, call
 * the service, and report a success flag and message through the callback.
 */
package com.zh.thinnas.ui.viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.zh.thinnas.base.BaseActivity
import com.zh.thinnas.base.BaseFragment
import com.zh.thinnas.constant.UrlConstant
import com.zh.thinnas.model.DeviceBean
import com.zh.thinnas.model.DeviceBeanQrcodeInfo
import com.zh.thinnas.model.DeviceSpaceBean
import com.zh.thinnas.mvp.model.bean.Ips
import com.zh.thinnas.mvp.model.bean.LoadingStyle
import com.zh.thinnas.mvvm.BaseViewModel
import com.zh.thinnas.mvvm.VmState
import com.zh.thinnas.mvvm.parseErrorString
import com.zh.thinnas.net.RetrofitManager
import kotlinx.coroutines.launch

class PingViewModel : BaseViewModel() {

    /**
     * None of these LiveData holders is assigned in this class. The helpers receive this
     * ViewModel, so observers of these fields depend on what those helpers post.
     */
    val mPingSpace = MutableLiveData<VmState<Any>>()
    val mPingDevice = MutableLiveData<VmState<Any>>()
    val mDeviceBeanQrcodeInfo = MutableLiveData<VmState<Any>>()

    val mIps = MutableLiveData<VmState<Any>>()


    /**
     * Overloads are chosen by the host type (BaseActivity or BaseFragment) and the pingData type.
     * The default request is a no-op, so callers may omit the callback.
     */
    fun doPing(
        baseView: BaseActivity,
        pingData: DeviceSpaceBean,
        isShowDialog: Boolean = true,
        request: (isExsit: Boolean) -> Unit = { _: Boolean -> })
    {
        viewModelScope.launch {
            // The task gets the launched coroutine as its scope argument, so its work runs under
            // viewModelScope.
            DeviceSpacePingTask(pingData,request,isShowDialog,baseView,this@PingViewModel).execute(this)
        }
    }

    fun doPing(
        baseView: BaseActivity,
        pingData: DeviceBean,
        isShowDialog: Boolean = true,
        request: (isExsit: Boolean) -> Unit = { _: Boolean -> })
    {
        viewModelScope.launch {
           deviceDoPing(pingData,request, isShowDialog, baseView, this@PingViewModel)
        }
    }

    fun doPing(
        baseView: BaseActivity,
        pingData: DeviceBeanQrcodeInfo,
        isShowDialog: Boolean = true,
        request: (isExsit: Boolean) -> Unit = { _: Boolean ->})
    {
        viewModelScope.launch {
            // Argument order differs between helpers: here request comes last, while the
            // DeviceSpaceBean and DeviceBean helpers take it second.
            qrcodeInfoPing(pingData,isShowDialog,baseView,this@PingViewModel,request)
        }
    }

    fun doPing(
        baseView: BaseActivity,
        pingData: Ips,
        isShowDialog: Boolean = true,
        request: (isExsit: Boolean) -> Unit = { _: Boolean ->})
    {
        viewModelScope.launch {
            pingUrls(pingData,isShowDialog,baseView,this@PingViewModel,request)
        }
    }

    fun doPing(
        baseView: BaseFragment,
        pingData: DeviceSpaceBean,
        isShowDialog: Boolean = true,
        request: (isExsit: Boolean) -> Unit = { _: Boolean -> })
    {
        viewModelScope.launch {
            doPingDeviceSpaceSuspend(pingData,request,isShowDialog,baseView,this@PingViewModel)
        }
    }

    fun doPing(
        baseView: BaseFragment,
        pingData: DeviceBean,
        isShowDialog: Boolean = true,
        request: (isExsit: Boolean) -> Unit = { _: Boolean -> })
    {
        viewModelScope.launch {
            fragmentDevicePing(pingData, request, isShowDialog, baseView, this@PingViewModel)
        }
    }

    fun doPing(
        baseView: BaseFragment,
        pingData: DeviceBeanQrcodeInfo,
        isShowDialog: Boolean = true,
        request: (isExsit: Boolean) -> Unit = { _: Boolean -> }
    )
    {
        viewModelScope.launch {
            fragmentQrcodeInfoPing(pingData, isShowDialog, baseView, this@PingViewModel,request)
        }
    }

    fun doPing(
        baseView: BaseFragment,
        pingData: Ips,
        isShowDialog: Boolean = true,
        request: (isExsit: Boolean) -> Unit = { _: Boolean -> }
    )
    {
        viewModelScope.launch {
            // For Ips, the Fragment path builds an IpsPingTask, while the Activity overload calls
            // pingUrls directly.
            IpsPingTask(pingData, isShowDialog, baseView, this@PingViewModel,request).execute(this)
        }
    }


    /**
     * If no user is stored, nothing is launched, no loading is shown and request is never called.
     */
    fun doCheckOperateDevice(
        baseView: BaseActivity,
        password:String,
        request: (Boolean,String) -> Unit)
    {
        val userBean = UrlConstant.user.value
        userBean?.let {
            viewModelScope.launch {
                // showLoading sits inside runCatching, so an exception from it or from building
                // the params also ends in onFailure.
                runCatching {
                    baseView.showLoading(loadingStyle = LoadingStyle.DialogStyle)
                    val params = mutableMapOf<String, String>()
                    // The server receives two string fields: uid, converted with toString, and the
                    // raw password.
                    params["uid"] = userBean.uid.toString()
                    params["password"] = password
                    RetrofitManager.service.doCheckOperateDevice(params)
                }.onSuccess {
                    baseView.dismissLoading()
                    // Here success means status == 1. The Nas variant below treats status == 0 as
                    // success, so a response with status 1 and msg "ok" gives request(true, "ok")
                    // here but request(false, "ok") there.
                    request(it.status == 1,it.msg)
                }.onFailure {
                    // The loading indicator is dismissed in both branches before the callback, so
                    // the caller never has to close it.
                    baseView.dismissLoading()
                    request(false,parseErrorString(it))
                }
            }
        }
    }

    fun doCheckOperateDeviceNas(
        baseView: BaseFragment,
        password:String,
        request: (Boolean,String) -> Unit)
    {
        val userBean = UrlConstant.user.value
        userBean?.let {
            viewModelScope.launch {
                runCatching {
                    baseView.showLoading(loadingStyle = LoadingStyle.DialogStyle)
                    val params = mutableMapOf<String, String>()
                    params["uid"] = userBean.uid.toString()
                    params["password"] = password
                    RetrofitManager.service.doCheckOperateDeviceNas(params)
                }.onSuccess {
                    baseView.dismissLoading()
                    // For this endpoint only status 0 counts as success. Any other status passes
                    // false along with the server's msg.
                    request(it.status == 0,it.msg)
                }.onFailure {
                    baseView.dismissLoading()
                    request(false,parseErrorString(it))
                }
            }
        }
    }

    /**
     * The Activity variant delegates the loading, call and callback work to
     * checkOperateDeviceNasSuspend, passing in the user captured above.
     */
    fun doCheckOperateDeviceNas(
        baseView: BaseActivity,
        password:String,
        request: (Boolean,String) -> Unit)
    {
        val userBean = UrlConstant.user.value
        userBean?.let {
            viewModelScope.launch {
                checkOperateDeviceNasSuspend(baseView, userBean, password, request)
            }
        }
    }

}

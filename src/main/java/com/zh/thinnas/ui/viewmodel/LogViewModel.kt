/*
 * Sends usage and logging reports to the server through RetrofitManager.service, reading the
 * current values of UrlConstant.user and, for the logger calls, UrlConstant.deviceSpaceNas. Each
 * method reads those values synchronously and returns at once if one it needs is null. It then
 * launches a coroutine that builds a string map and calls the matching service method. runCatching
 * wraps every request, so failures are dropped without reaching the caller. Only the
 * per-service-type statistics call feeds a result back, through mUserTypeTimeStaticsParentId, the
 * one piece of state the class holds.
 */
package com.zh.thinnas.ui.viewmodel

import android.app.Application
import android.text.TextUtils
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.blankj.utilcode.util.NetworkUtils
import com.zh.thinnas.constant.UrlConstant
import com.zh.thinnas.mvvm.VmState
import com.zh.thinnas.net.RetrofitManager
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

/**
 * As an AndroidViewModel, coroutines started in viewModelScope are cancelled when the ViewModel is
 * cleared.
 */
class LogViewModel(app: Application) : AndroidViewModel(app) {
    /**
     * 上报功能
     */
    fun doAddPrice(type: Int) {
        // The user check happens before launching, so with no user value nothing is scheduled at
        // all.
        val localUser = UrlConstant.user.value ?: return
        viewModelScope.launch {
            // The response is ignored, and any exception thrown by the request is caught here and
            // discarded.
            runCatching {
                val params = mapOf(
                    "type" to type.toString(),
                    "uid" to localUser.uid,
                )
                // type is sent as its decimal string, for example 3 becomes "3".
                RetrofitManager.service.doAddPrice(params)
            }
        }
    }

    /**
     * 预览日志上传功能
     */

    fun doLoggerPreview() {
        // The device value is checked before the user value, and either being null stops the
        // report.
        val localNas = UrlConstant.deviceSpaceNas.value ?: return
        val localUser = UrlConstant.user.value ?: return
        viewModelScope.launch {
            runCatching {
                // rp_length carries the send time in epoch milliseconds as a string, so each call
                // sends a different value.
                val params = mapOf(
                    "uid" to localUser.uid,
                    "ip" to NetworkUtils.getIPAddress(true)
                        .let { if (TextUtils.isEmpty(it)) "" else it },
                    "rp_length" to System.currentTimeMillis().toString(),
                    "device_id" to localNas.device_id.toString(),
                )
                RetrofitManager.service.doLoggerPreview(params)
            }
        }
    }

    /**
     * 日志上传功能
     */
    fun doLoggerUpload() {
        // Builds the same parameters as doLoggerPreview; only the service endpoint differs.
        val localNas = UrlConstant.deviceSpaceNas.value ?: return
        val localUser = UrlConstant.user.value ?: return
        viewModelScope.launch {
            runCatching {
                val params = mapOf(
                    "uid" to localUser.uid,
                    "ip" to NetworkUtils.getIPAddress(true)
                        .let { if (TextUtils.isEmpty(it)) "" else it },
                    "rp_length" to System.currentTimeMillis().toString(),
                    "device_id" to localNas.device_id.toString(),
                )
                RetrofitManager.service.doLoggerUpload(params)
            }
        }
    }

    /**
     *  日志下载功能
     */
    fun doLoggerDownload() {
        // Same parameters as doLoggerPreview and doLoggerUpload, sent to the download endpoint.
        val localNas = UrlConstant.deviceSpaceNas.value ?: return
        val localUser = UrlConstant.user.value ?: return
        viewModelScope.launch {
            runCatching {
                val params = mapOf(
                    "uid" to localUser.uid,
                    "ip" to NetworkUtils.getIPAddress(true)
                        .let { if (TextUtils.isEmpty(it)) "" else it },
                    "rp_length" to System.currentTimeMillis().toString(),
                    "device_id" to localNas.device_id.toString(),
                )
                RetrofitManager.service.doLoggerDownload(params)
            }
        }
    }

    /**
     * logout日志上传功能
     */

    fun doLoggerLogout() {
        val localNas = UrlConstant.deviceSpaceNas.value ?: return
        val localUser = UrlConstant.user.value ?: return
        viewModelScope.launch {
            runCatching {
                // Unlike the other logger reports, logout sends no rp_length.
                val params = mapOf(
                    "uid" to localUser.uid,
                    "ip" to NetworkUtils.getIPAddress(true)
                        .let { if (TextUtils.isEmpty(it)) "" else it },
                    "device_id" to localNas.device_id.toString(),
                )
                RetrofitManager.service.doLoggerLogout(params)
            }
        }
    }

    /**
     * 使用时间统计功能
     */
    fun doUserTimeStatics() {
        val user = UrlConstant.user.value ?: return
        viewModelScope.launch {
            runCatching {
                // Only uid is sent; nothing is added to this map afterwards.
                val params = mutableMapOf(
                    "uid" to user.uid,
                )
                RetrofitManager.service.doUserTimeStatics(params)
            }
        }
    }

    //按服务类型的用时统计
    //    入参    参数名    注释
    //    uid    用户id
    //    type    服务类型
    //    id    分组id
    val mUserTypeTimeStaticsParentId: MutableLiveData<VmState<Int?>> =
        MutableLiveData()


    /**
     * 使用时间统计（按服务类型）功能
     * is_first 为 0 时把返回的第一项发布到 mUserTypeTimeStaticsParentId
     */
    fun doUserTypeTimeStatics(
        type: String? = null,
        is_first: Int,
        parent_id: Int? = null,
    ) {
        val user = UrlConstant.user.value ?: return
        // For is_first 2 the request runs in GlobalScope, so clearing this ViewModel does not
        // cancel it, and its result is never published.
        if (2 == is_first) {
            GlobalScope.launch {
                runCatching {
                    val params = mutableMapOf(
                        "uid" to user.uid,
                        "is_first" to is_first.toString()
                    )
                    // type and id are added only when given, so a null argument omits the key
                    // rather than sending a text value for it.
                    if (type != null) {
                        params["type"] = type
                    }
                    // parent_id goes out under the key id, for example 5 becomes "5".
                    if (parent_id != null) {
                        params["id"] = parent_id.toString()
                    }
                    RetrofitManager.service.doUserTypeTimeStatics(params)
                }
            }
        } else {
            // Every other is_first value uses viewModelScope, and its response is checked in
            // onSuccess below.
            viewModelScope.launch {
                runCatching {
                    val params = mutableMapOf(
                        "uid" to user.uid,
                        "is_first" to is_first.toString()
                    )
                    if (type != null) {
                        params["type"] = type
                    }
                    if (parent_id != null) {
                        params["id"] = parent_id.toString()
                    }
                    RetrofitManager.service.doUserTypeTimeStatics(params)
                }.onSuccess {
                    // A result is published only for is_first 0 with status 1 and a non-empty
                    // item list. The value is set directly because viewModelScope resumes on the
                    // main thread.
                    if (it.status == 1 && is_first == 0 && it.data.item.isNotEmpty()) {
                        // For example, an item list of [12, 7] publishes VmState.Success(12). A
                        // failed request, a status other than 1 or an empty list leaves the
                        // previous value in place.
                        mUserTypeTimeStaticsParentId.value =
                            VmState.Success(it.data.item[0])
                    }
                }
            }
        }
    }
}

/*
 * Wraps several circle-related server calls, and each one reports its outcome through its own
 * LiveData of VmState. Each public method returns at once if no user is logged in. Otherwise it
 * builds request parameters from the logged-in user and the arguments, then runs the Retrofit call
 * in viewModelScope. It maps the response status to Success or Error, and passes thrown exceptions
 * to vmParseException. The methods share only the global user and NAS space values read from
 * UrlConstant, so they can be called in any order.
 */
package com.zh.thinnas.ui.viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.zh.thinnas.constant.UrlConstant
import com.zh.thinnas.db.bean.UserBean
import com.zh.thinnas.model.DeviceSpaceBean
import com.zh.thinnas.mvp.model.bean.CircleNavigation
import com.zh.thinnas.mvvm.AppException
import com.zh.thinnas.mvvm.BaseViewModel
import com.zh.thinnas.mvvm.VmState
import com.zh.thinnas.mvvm.vmLaunchRequest0
import com.zh.thinnas.mvvm.vmParseException
import com.zh.thinnas.net.ProgressRequestBody
import com.zh.thinnas.net.ProgressRequestBodyListener
import com.zh.thinnas.net.RetrofitManager
import java.io.File
import kotlinx.coroutines.launch
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.asRequestBody

class CircleViewModel : BaseViewModel() {
    /**
     * Holds the state of the latest doCircleMine call: Loading first, then Success carrying the
     * status, or Error.
     */
    val mCircleMine = MutableLiveData<VmState<Int>>()

    /**
     * 我的朋友圈
     */
    fun doCircleMine() {
        // With no logged-in user the method does nothing, so observers get no Loading or Error
        // state.
        if (UrlConstant.user.value != null) {
            val user: UserBean = UrlConstant.user.value!!
            viewModelScope.launch {
                runCatching {
                    // Loading is posted before the suspending request, so observers see it before
                    // any result arrives.
                    mCircleMine.value = VmState.Loading
                    val params = mutableMapOf<String, String>()
                    params["uid"] = user!!.uid
                    RetrofitManager.service.doCircleMine(params)
                }.onSuccess {
                    // Here both -1 and 0 count as success, while the other calls accept only 0. A
                    // status of -1 therefore arrives as Success(-1), and observers must tell the
                    // two values apart.
                    mCircleMine.value = when (it.status) {
                        -1, 0 -> VmState.Success(it.status)
                        else -> VmState.Error(AppException(it.msg))
                    }
                }.onFailure {
                    // Any exception from the request, such as a network or parsing failure, ends
                    // up in this LiveData instead of escaping the coroutine.
                    mCircleMine.vmParseException(it)
                }
            }
        }
    }

    val mForwardCircle = MutableLiveData<VmState<Int>>()

    /**
     * 转发好友圈
     */
    fun doForwardCircle(title: String, circleId: String, mineUid: String) {
        if (UrlConstant.user.value != null) {
            val user: UserBean = UrlConstant.user.value!!
            viewModelScope.launch {
                runCatching {
                    mForwardCircle.value = VmState.Loading
                    // The uid always comes from the logged-in user, while mineUid is whatever the
                    // caller passes.
                    val params = mapOf(
                        "uid" to user.uid,
                        "title" to title,
                        "circleId" to circleId,
                        "mineUid" to mineUid
                    )
                    RetrofitManager.service.doForwardCircle(params)
                }.onSuccess {
                    mForwardCircle.value = when (it.status) {
                        0 -> VmState.Success(it.status)
                        else -> VmState.Error(AppException(it.msg))
                    }
                }.onFailure {
                    mForwardCircle.vmParseException(it)
                }
            }
        }
    }

    val mAddCircle = MutableLiveData<VmState<Int>>()

    /**
     * 将用户添加到某个圈子
     */
    fun doAddCircle(invitationCode: String) {
        if (UrlConstant.user.value != null) {
            val user: UserBean = UrlConstant.user.value!!
            viewModelScope.launch {
                runCatching {
                    mAddCircle.value = VmState.Loading
                    // The invitation code is sent under the key "num".
                    val params = mapOf(
                        "uid" to user.uid,
                        "num" to invitationCode
                    )
                    RetrofitManager.service.doAddCircle(params)
                }.onSuccess {
                    mAddCircle.value = when (it.status) {
                        0 -> VmState.Success(it.status)
                        else -> VmState.Error(AppException(it.msg))
                    }
                }.onFailure {
                    mAddCircle.vmParseException(it)
                }
            }
        }
    }

    val mAddUserCircleNavigation = MutableLiveData<VmState<CircleNavigation>>()

    /**
     * 获取用户好友圈控制器
     */
    fun doAddUserCircleNavigation() {
        if (UrlConstant.user.value != null) {
            val user: UserBean = UrlConstant.user.value!!
            // Loading, result and error handling are left to vmLaunchRequest0, which receives the
            // request lambda and the target LiveData. Unlike the other methods, no status check is
            // made here.
            vmLaunchRequest0({
                val params = mutableMapOf<String, String>()
                params["uid"] = user!!.uid
                RetrofitManager.service.doAddUserCircleNavigation(params)
            }, mAddUserCircleNavigation)
        }
    }

    val mAddUserCircle = MutableLiveData<VmState<Int>>()

    /**
     * 上传自定义圈子
     */
    fun doAddUserCircle(
            filePath: String,
            mine_uid: String,
            title: String,
            uploadType: Int,//上传类型(0:原生上传  1:直接播放NAS视频)
            downloadPirce: Int,
            videoSize: String?,
            videoType: String?,
            listener: ProgressRequestBodyListener?
    ) {
        if (UrlConstant.user.value != null) {
            val user: UserBean = UrlConstant.user.value!!
            // The upload needs both a logged-in user and a NAS device space. If either is missing,
            // no request is sent and no state is posted.
            if (UrlConstant.deviceSpaceNas.value != null) {
                val drive: DeviceSpaceBean = UrlConstant.deviceSpaceNas.value!!
                viewModelScope.launch {
                    runCatching {
                        mAddUserCircle.value = VmState.Loading
                        val requestBody: RequestBody
                        val builder = MultipartBody.Builder()
                                .addFormDataPart("uid", user.uid)
                                .addFormDataPart("mine_uid", mine_uid)
                                .addFormDataPart("title", title)
                                .addFormDataPart("downloadPirce", downloadPirce.toString())
                        // Stays 0 unless a local file is attached. For example, a 5,000,000-byte
                        // file gives 5,000,000, while uploadType 1 leaves it at 0. The value is
                        // passed to ProgressRequestBody.
                        var contentLength: Long = 0
                        // An uploadType other than 0 or 1 matches neither branch, so neither an
                        // uploadType part nor any video data is added.
                        when (uploadType) {
                            0 -> {
                                val file = File(filePath)
                                val requestFile = file.asRequestBody("video/*".toMediaTypeOrNull())
                                builder.addFormDataPart("video", file.name, requestFile)
                                builder.addFormDataPart("uploadType", "0")
                                contentLength = file.length()
                            }
                            1 -> {
                                builder.addFormDataPart("uploadType", "1")
                                builder.addFormDataPart("videoPath", filePath)
                                // A null videoSize or videoType is sent as an empty string, so
                                // both parts are always present when uploadType is 1.
                                builder.addFormDataPart("videoSize", videoSize ?: "")
                                builder.addFormDataPart("videoType", videoType ?: "")
                            }
                        }
                        // The space_id part depends on is_cloud_space. "nas" sends drive.space_id,
                        // "cloud" sends no space_id, and any other value sends a fixed literal
                        // text instead.
                        when (drive.is_cloud_space) {
                            "nas" -> builder.addFormDataPart("space_id", drive.space_id)
                            "cloud" -> {

                            }
                            else -> {
                                builder.addFormDataPart("space_id", "空间类型出错")
                            }
                        }
                        // The built multipart body is wrapped together with contentLength and the
                        // optional listener, which takes the upload's progress callbacks.
                        requestBody = ProgressRequestBody(builder.build(), contentLength, listener)
                        RetrofitManager.service.doAddUserCircle(requestBody)
                    }.onSuccess {
                        mAddUserCircle.value = when (it.status) {
                            // This call treats status 1 as success, whereas the other calls use 0.
                            // A response with status 0 here becomes an Error.
                            1 -> VmState.Success(it.status)
                            else -> VmState.Error(AppException(it.msg))
                        }
                    }.onFailure {
                        mAddUserCircle.vmParseException(it)
                    }
                }
            }
        }
    }
}

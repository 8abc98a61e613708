/*
 * Wraps the user-account calls as one-shot network requests through RetrofitManager.service: user
 * check, SMS code, registration, login, profile and avatar updates, third-party binding, and
 * password reset and change. Each call publishes its result into its own LiveData of VmState. Most
 * calls pass a suspend request block and the target LiveData to the shared vmLaunchRequest
 * helpers. The binding and password-change calls run their own coroutine in viewModelScope,
 * posting Loading and then Success or a parsed exception. Calls that need the current user read
 * UrlConstant.user.value when called and do nothing when it is null, so observers then see no
 * state change.
 */
package com.zh.thinnas.ui.viewmodel

import android.graphics.Bitmap
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.zh.thinnas.MyApplication
import com.zh.thinnas.constant.UrlConstant
import com.zh.thinnas.db.bean.TripartiteInf
import com.zh.thinnas.db.operation.UserDaoOpe
import com.zh.thinnas.mvp.model.bean.User
import com.zh.thinnas.mvvm.BaseViewModel
import com.zh.thinnas.mvvm.VmState
import com.zh.thinnas.mvvm.vmLaunchRequest0
import com.zh.thinnas.mvvm.vmLaunchRequest01
import com.zh.thinnas.mvvm.vmLaunchRequest1
import com.zh.thinnas.mvvm.vmParseException
import com.zh.thinnas.net.RetrofitManager
import java.io.File
import java.io.FileOutputStream
import java.nio.ByteBuffer
import kotlinx.coroutines.launch
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.asRequestBody

/**
 * Holds one LiveData per operation; a screen observes the field and calls the matching do method.
 */
class UserViewModel : BaseViewModel() {
    val mCheckUser = MutableLiveData<VmState<User>>()
    fun doCheckUser(uid: String) {
        vmLaunchRequest1({
            // The uid is the only field sent.
            RetrofitManager.service.doCheckUser(mutableMapOf("uid" to uid.toString()))
        }, mCheckUser)
    }

    /**
     * 注册短信验证码
     */
    val mRegisterUser = MutableLiveData<VmState<User>>()
    /**
     * Receives the outcome of sending an SMS verification code; the payload is typed as Any.
     */
    val mSms = MutableLiveData<VmState<Any>>()
    fun doSendSms(phone: String) {
        vmLaunchRequest1({
            RetrofitManager.service.doSendSms(mutableMapOf("phone" to phone))
        }, mSms)
    }

    /**
     * 注册
     */
    fun doRegisterUser(phone: String, vcode: String, passWord: String?) {
        vmLaunchRequest01({
            // The password entry is added only when passWord is not null, so registration can be
            // sent with just the phone and code.
            RetrofitManager.service.doRegisterUser(mutableMapOf("phone" to phone, "vcode" to vcode).apply {
                passWord?.let {
                    this["passWord"] = it
                }
            })
        }, mRegisterUser)
    }

    /**
     * 密码登录
     */
    val mLoginByPassword = MutableLiveData<VmState<User>>()
    fun doLoginByPassword(phone: String, password: String) {
        vmLaunchRequest1({
            // The phone number goes under the loginName key.
            RetrofitManager.service.doLoginByPassword(mapOf("loginName" to phone, "passWord" to password))
        }, mLoginByPassword)
    }

    /**
     * 完善信息
     */
    val mUserInformation = MutableLiveData<VmState<User>>()
    fun doUserInformation(map: MutableMap<String, String>) {
        UrlConstant.user.value?.let { user ->
            vmLaunchRequest1({
                // Writes uid into the caller's own map, so the caller sees the change afterwards,
                // and any uid entry already there is overwritten.
                map["uid"] = user.uid
                RetrofitManager.service.doUserInformation(map)
            }, mUserInformation)
        }
    }

    /**
     * 更新头像
     */
    val mUserHeader = MutableLiveData<VmState<User>>()
    fun doUserHeader(fileName: String, bitmap: Bitmap) {
        UrlConstant.user.value?.let { user ->
            vmLaunchRequest1({
                val byteBuffer = ByteBuffer.allocate(bitmap.byteCount)
                bitmap.copyPixelsToBuffer(byteBuffer)
                // The image is written to a file named fileName in the app cache directory; if a
                // file with that name exists, opening the stream below truncates it.
                val file = File(MyApplication.context.cacheDir.path + "/" + fileName)
                file.run {
                    deleteOnExit()
                    createNewFile()
                }
                val fos = FileOutputStream(file)
                // Encodes as JPEG at quality 100, whatever extension fileName has.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos)
                fos.flush()
                fos.close()
                val requestBody: RequestBody =
                    file.asRequestBody("image/*".toMediaTypeOrNull())
                // The multipart body carries the uid field and the image as the file part,
                // uploaded under fileName.
                val body: RequestBody = MultipartBody.Builder()
                    .addFormDataPart("uid", user.uid)
                    .addFormDataPart("file", fileName, requestBody)
                    .build()
                RetrofitManager.service.doUserHeader(body)
            }, mUserHeader)
        }
    }

    /**
     * Uploads an existing image file unchanged, using the file's own name as the part name, and
     * reports into the same mUserHeader as the bitmap variant.
     */
    fun doUserHeader(filePath: String) {
        UrlConstant.user.value?.let { user ->
            vmLaunchRequest1({
                val file = File(filePath)
                val requestBody: RequestBody =
                    file.asRequestBody("image/*".toMediaTypeOrNull())
                val body: RequestBody = MultipartBody.Builder()
                    .addFormDataPart("uid", user.uid)
                    .addFormDataPart("file", file.name, requestBody)
                    .build()
                RetrofitManager.service.doUserHeader(body)
            }, mUserHeader)
        }
    }

    /**
     * 三方平台登录
     */
    val mUser = MutableLiveData<VmState<User>>()
    fun doUserPlatformLogin(map: Map<String, String>) {
        vmLaunchRequest1({
            // Passes the caller's map unchanged to the same endpoint as password login and reports
            // into mUser.
            RetrofitManager.service.doLoginByPassword(map)
        }, mUser)
    }

    /**
     * 绑定三方平台
     */
    val mUserBindPlatform = MutableLiveData<VmState<Boolean>>()
    fun doUserBindPlatform(triInf: TripartiteInf) {
        UrlConstant.user.value?.let { user ->
            viewModelScope.launch {
                runCatching {
                    // Loading is set inside runCatching before the request, so observers see it
                    // first, and a failure here also ends in onFailure.
                    mUserBindPlatform.value = VmState.Loading
                    RetrofitManager.service.doUserBindPlatform(
                        mapOf(
                            "uid" to user.uid,
                            "platform" to triInf.platform,
                            "platform_userId" to triInf.platform_userId,
                            "nickname" to triInf.nickname,
                            "headimgurl" to triInf.headimgurl
                        )
                    )
                }.onSuccess {
                    mUserBindPlatform.value = VmState.Success(true)
                    // Updates the local record after a successful bind. contains relies on
                    // TripartiteInf equality, so an equal entry is not added twice, and the
                    // database write happens only when the list changed. A null list is replaced
                    // with a one-entry list and saved.
                    if (user.platformList != null) {
                        user.platformList?.run {
                            if (!contains(triInf)) {
                                add(triInf)
                                UserDaoOpe.getInstance().insertOrReplace(user)
                            }
                        }
                    } else {
                        user.platformList = arrayListOf(triInf)
                        UserDaoOpe.getInstance().insertOrReplace(user)
                    }
                }.onFailure {
                    // Any exception from the request becomes an error state through
                    // vmParseException; the local user record is left untouched.
                    mUserBindPlatform.vmParseException(it)
                }
            }
        }
    }

    /**
     * 忘记密码
     */
    val mUserPassword = MutableLiveData<VmState<User>>()
    fun doUserPassword(phone: String, passWord: String) {
        vmLaunchRequest0({
            // Resets the password with only the phone and the new password, with no verification
            // code.
            RetrofitManager.service.doUserPassword(mapOf("phone" to phone, "passWord" to passWord))
        }, mUserPassword)
    }

    /**
     * 忘记密码带验证码
     */
    val mUserPasswordHasCode = MutableLiveData<VmState<User>>()
    fun doUserPasswordHasCode(phone: String, vcode: String, passWord: String) {
        vmLaunchRequest0({
            // The new password goes under nPassWord here, while doUserPassword sends it under
            // passWord.
            RetrofitManager.service.doUserPasswordHasCode(
                mapOf(
                    "phone" to phone,
                    "vcode" to vcode,
                    "nPassWord" to passWord
                )
            )
        }, mUserPasswordHasCode)
    }

    /**
     * 修改密码，成功时发送返回的 status
     */
    val mUpdatePassword = MutableLiveData<VmState<Int>>()
    fun doUserUpdatePassword(phone: String, oPassWord: String, nPassWord: String) {
        viewModelScope.launch {
            runCatching {
                mUpdatePassword.value = VmState.Loading
                RetrofitManager.service.doUserUpdatePassword(
                    mapOf(
                        "phone" to phone,
                        "oPassWord" to oPassWord,
                        "nPassWord" to nPassWord
                    )
                )
            }.onSuccess {
                // Publishes only the response's status field, not the whole response.
                mUpdatePassword.value = VmState.Success(it.status)
            }.onFailure {
                mUpdatePassword.vmParseException(it)
            }
        }
    }

    /**
     * 校验验证码
     */
    val mCheckVcode = MutableLiveData<VmState<Any>>()
    fun doCheckVcode(phone: String, vcode: String) {
        vmLaunchRequest0({
            RetrofitManager.service.doCheckVcode(mapOf("phone" to phone, "vcode" to vcode))
        }, mCheckVcode)
    }

}

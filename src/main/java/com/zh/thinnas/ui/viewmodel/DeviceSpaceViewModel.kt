/*
 * Runs the space-related requests for the signed-in user and exposes each result on its own
 * VmState LiveData. Most methods read the stored user, and some also the selected space, from
 * UrlConstant. Each one launches a coroutine in viewModelScope, posts Loading, calls
 * RetrofitManager.service and turns the response status into Success or Error, though some methods
 * fold failures into a Success payload instead. Some requests use the service's fixed endpoints,
 * while others go straight to a device at current_url under /majordom/api/v1 with the space's
 * Bearer token. doLoginDeviceSpace stores that token and the login status on the DeviceSpaceBean,
 * so device calls that send the token depend on it having run first.
 */
package com.zh.thinnas.ui.viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.alibaba.fastjson.JSON
import com.zh.thinnas.db.bean.BindDeviceSpaceBean
import com.zh.thinnas.db.bean.DeviceActiveBean
import com.zh.thinnas.db.bean.DeviceLoginBeanContain
import com.zh.thinnas.db.bean.DeviceSpaceListBean
import com.zh.thinnas.db.bean.DeviceSpaceShareListBean
import com.zh.thinnas.db.bean.UserBean
import com.zh.thinnas.model.DeviceBean
import com.zh.thinnas.model.DeviceSpaceBean
import com.zh.thinnas.mvp.model.bean.ApplyFreeSpace
import com.zh.thinnas.mvp.model.bean.EncryPasswordToNAS
import com.zh.thinnas.mvp.model.bean.LoginDeviceSpace
import com.zh.thinnas.mvp.model.bean.QiNiuSpaceUsed
import com.zh.thinnas.mvp.model.bean.RenameDeviceSpaceBean
import com.zh.thinnas.mvp.model.bean.SpaceDiskInfo
import com.zh.thinnas.mvp.model.bean.SpaceManageBean
import com.zh.thinnas.mvp.model.bean.UnBindSpace
import com.zh.thinnas.constant.UrlConstant
import com.zh.thinnas.mvvm.AppException
import com.zh.thinnas.mvvm.BaseViewModel
import com.zh.thinnas.mvvm.VmState
import com.zh.thinnas.mvvm.parseErrorString
import com.zh.thinnas.mvvm.vmLaunchRequest0
import com.zh.thinnas.mvvm.vmLaunchRequest1
import com.zh.thinnas.mvvm.vmParseException
import com.zh.thinnas.net.RetrofitManager
import com.zh.thinnas.utils.Base64Utils
import com.zh.thinnas.utils.URLUtils
import kotlinx.coroutines.launch

/**
 * 设备空间ViewModel
 */
class DeviceSpaceViewModel : BaseViewModel() {

    //获取用户空间
    val mUserSpaces = MutableLiveData<VmState<DeviceSpaceListBean>>()

    //获取用户共享空间
    val mUserShareSpaces = MutableLiveData<VmState<DeviceSpaceShareListBean>>()

    //更新用户空间信息
    val mUpdateDeviceSpace = MutableLiveData<VmState<DeviceSpaceListBean>>()

    //解绑空间
    val mUnBindSpace = MutableLiveData<VmState<UnBindSpace>>()

    //添加空间
    val mAddSpace = MutableLiveData<VmState<Boolean>>()

    //空间管理
    val mSpaceManager = MutableLiveData<VmState<SpaceManageBean>>()

    //重命名空间
    val mRenameDeviceSpace = MutableLiveData<VmState<RenameDeviceSpaceBean>>()

    //空间添加成员
    val mSpaceAddUser = MutableLiveData<VmState<BindDeviceSpaceBean>>()

    //登录设备空间
    val mLoginDeviceSpace = MutableLiveData<VmState<LoginDeviceSpace>>()

    //申请云空间
    val mLoginAndApplyCloudSpace = MutableLiveData<VmState<ApplyFreeSpace>>()

    //获取七牛云空间使用情况
    val mQINIUSpaceUsed = MutableLiveData<VmState<QiNiuSpaceUsed>>()

    //获取空间硬盘状态
    val mSpaceDiskInfo = MutableLiveData<VmState<SpaceDiskInfo>>()

    //获取空间硬盘激活状态
    val mSpaceIsActive = MutableLiveData<VmState<DeviceActiveBean>>()

    /**
     * 更新当前空间信息
     */
    fun doUserSpace(deviceSpace: DeviceSpaceBean? = null) {
        (UrlConstant.user.value as? UserBean)?.apply {
            // viewModelScope runs on the main dispatcher, which is what lets each block below
            // assign LiveData.value directly. When no UserBean is stored, the whole call is
            // skipped and mUserSpaces gets no update, not even Loading.
            viewModelScope.launch {
                runCatching {
                    mUserSpaces.value = VmState.Loading
                    val uid: MutableMap<String, String> = mutableMapOf(
                        "uid" to this@apply.uid
                    )
                    RetrofitManager.service.doUserSpace(uid)
                }.onSuccess {
                    // Unlike the other calls in this class, this endpoint counts status 1 as
                    // success; any other status posts an Error carrying the server message.
                    if (it.status == 1) {
                        it.data.apply {
                            // The optional deviceSpace is handed to the list before it is posted,
                            // so observers receive the list with the chosen current space already
                            // applied.
                            this.setCurrentSpaceDevice(deviceSpace)
                            mUserSpaces.value = VmState.Success(this)
                        }
                    } else {
                        mUserSpaces.value = VmState.Error(AppException(it.msg))
                    }
                }.onFailure {
                    // Exceptions thrown anywhere inside runCatching end up here, whether they come
                    // from the Loading assignment, the map or the request.
                    mUserSpaces.vmParseException(it)
                }
            }
        }
    }

    /**
     * 获取空间硬盘信息
     */
    fun doSpaceDiskInfo(deviceSpace: DeviceSpaceBean) {
        (UrlConstant.user.value as? UserBean)?.apply {
            viewModelScope.launch {
                runCatching {
                    mSpaceDiskInfo.value = VmState.Loading
                    val uid: MutableMap<String, String> = mutableMapOf(
                        "uid" to this@apply.uid,
                        "space_id" to "${deviceSpace.space_id}",
                        "dev_id" to deviceSpace.device_id.toString()
                    )
                    RetrofitManager.service.doSpaceDiskInfo(uid)
                }.onSuccess {
                    // Status 0 posts the data. Any other status, or an exception, posts an Error.
                    if (it.status == 0) {
                        mSpaceDiskInfo.value = VmState.Success(it.data)
                    } else {
                        mSpaceDiskInfo.value = VmState.Error(AppException(it.msg))
                    }
                }.onFailure {
                    mSpaceDiskInfo.vmParseException(it)
                }
            }
        }
    }

    /**
     * 获取七牛云空间使用情况
     */
    fun doQINIUSpaceUsed() {
        // Does nothing when no user is stored; otherwise the uid is the only parameter and
        // vmLaunchRequest0 drives mQINIUSpaceUsed.
        UrlConstant.user.value?.let {
            vmLaunchRequest0(
                {
                    RetrofitManager.service.doQINIUSpaceUsed(map = mapOf("uid" to it.uid))
                },
                mQINIUSpaceUsed
            )
        }
    }

    /**
     * 获取用户免费空间信息
     */
    fun doFreeSpace(isLogin: Boolean, isChangeSpace: Boolean = false) {
        (UrlConstant.user.value as? UserBean)?.apply {
            viewModelScope.launch {
                runCatching {
                    mLoginAndApplyCloudSpace.value = VmState.Loading
                    val map = mapOf(
                        "uid" to this@apply.uid
                    )
                    RetrofitManager.service.doFreeSpace(map)
                }.onSuccess {
                    if (it.status == 0) {
                        // user here is the response data, not the stored UserBean, and only its
                        // first item is passed on when several are returned; an empty list posts
                        // nothing further.
                        val user = it.data
                        if (user.item.isNotEmpty()) {
                            // isLogin false means the caller is applying directly, so the first
                            // item is posted at once without looking at the currently selected
                            // space.
                            if (!isLogin) {
                                //直接申请空间成功
                                mLoginAndApplyCloudSpace.value = VmState.Success(
                                    ApplyFreeSpace(it.status, user.item[0], isLogin, isChangeSpace)
                                )
                            } else {
                                (UrlConstant.deviceSpaceNas.value as? DeviceSpaceBean)?.apply {
                                    //只可以使用云空间，且token的登录状态不是3(登录失败)
                                    if (this.is_cloud_space == "cloud" &&
                                        this.space_token_login_status != 3
                                    ) {
                                        // When logging in, the result is posted only if the
                                        // selected space is a cloud space whose token login has
                                        // not failed (status 3). For example, a non-cloud space,
                                        // or a cloud space with status 3, gets no update.
                                        mLoginAndApplyCloudSpace.value = VmState.Success(
                                            ApplyFreeSpace(
                                                it.status,
                                                user.item[0],
                                                isLogin,
                                                isChangeSpace
                                            )
                                        )
                                    }
                                }
                            }
                        }
                    } else {
                        // A non-zero status still posts a Success, but with a null item, so the
                        // observer tells the two cases apart by the status inside ApplyFreeSpace;
                        // again this happens only for a cloud space.
                        UrlConstant.deviceSpaceNas.value?.apply {
                            //只可以使用云空间
                            if (this.is_cloud_space == "cloud") {
                                mLoginAndApplyCloudSpace.value =
                                    VmState.Success(
                                        ApplyFreeSpace(it.status, null, isLogin, isChangeSpace)
                                    )
                            }
                        }
                    }
                }.onFailure {
                    // A thrown exception is turned into the same shape as a failed status, with
                    // the status fixed at 1 and no item, rather than into an Error state.
                    UrlConstant.deviceSpaceNas.value?.apply {
                        //只可以使用云空间
                        if (this.is_cloud_space == "cloud") {
                            mLoginAndApplyCloudSpace.value =
                                VmState.Success(
                                    ApplyFreeSpace(1, null, isLogin, isChangeSpace)
                                )
                        }
                    }
                }
            }
        }
    }

    /**
     * 登录设备空间
     */
    fun doLoginDeviceSpace(hash: String, deviceSpace: DeviceSpaceBean, isChangeSpace: Boolean = false, checkHasSpace: Boolean = true) {
        // The flag is cleared before the request starts, whatever the outcome.
        deviceSpace.connectWifiFlag = false
        viewModelScope.launch {
            runCatching {
                mLoginDeviceSpace.value = VmState.Loading
                val map = mapOf(
                    "hash" to hash,
                )
                // The login goes straight to the device at its current_url and sends only the
                // hash.
                RetrofitManager.service.doLoginDevice(
                    map,
                    "${deviceSpace.current_url}/majordom/api/v1/login"
                )
            }.onSuccess {
                if (it.status == 0) {
                    deviceSpace.apply {
                        // The payload is serialized back to JSON and re-parsed as
                        // DeviceLoginBeanContain, converting whatever type data was deserialized
                        // into. A missing item leaves an empty token and zero expiry.
                        val contain = JSON.parseObject<DeviceLoginBeanContain>(JSON.toJSONString(it.data), DeviceLoginBeanContain::class.java)
                        // The token and expiry are written into the passed DeviceSpaceBean itself,
                        // before any of the checks below, so later device calls that build "Bearer
                        // " + space_token pick them up.
                        space_token = contain?.item?.token ?: ""
                        space_token_expire = contain?.item?.expire ?: 0
                        // With checkHasSpace false, the space is marked logged in (status 1) and
                        // the result is posted unconditionally.
                        if (!checkHasSpace) {
                            //不需要检查空间是否存在
                            space_token_login_status = 1
                            mLoginDeviceSpace.value =
                                VmState.Success(
                                    LoginDeviceSpace(it.status, it.msg, this, isChangeSpace)
                                )
                        } else {
                            // With checkHasSpace true, the result is posted only if the given
                            // space equals the currently selected one. A login that finishes after
                            // another space was selected posts nothing, though its token is still
                            // stored.
                            if (UrlConstant.deviceSpaceNas.value == this) {
                                //如果空间状态设置过了，说明token已经设置过了，不需要在设置
                                val current = UrlConstant.deviceSpaceNas.value as? DeviceSpaceBean
                                // A selected space already at status 1 gets no second Success. For
                                // example, status 0 or 3 moves to 1 and posts, while status 1
                                // stays and posts nothing.
                                if (current != null && current.space_token_login_status != 1) {
                                    space_token_login_status = 1
                                    mLoginDeviceSpace.value =
                                        VmState.Success(
                                            LoginDeviceSpace(it.status, it.msg, this, isChangeSpace)
                                        )
                                }
                            }
                        }
                    }
                } else {
                    // A non-zero login status clears the token and marks the space as failed (3),
                    // which doFreeSpace checks before posting a cloud-space result.
                    deviceSpace.apply {
                        space_token = ""
                        space_token_expire = 0L
                        space_token_login_status = 3
                        // Same filter as above: the result is posted when the check is off or the
                        // space is the selected one. The failure travels as the status inside
                        // LoginDeviceSpace, not as an Error state.
                        if (!checkHasSpace || UrlConstant.deviceSpaceNas.value == this) {
                            mLoginDeviceSpace.value =
                                VmState.Success(
                                    LoginDeviceSpace(it.status, it.msg, this, isChangeSpace)
                                )
                        }
                    }
                }
            }.onFailure {
                // On an exception, the stored token and login status are left unchanged.
                deviceSpace.apply {
                    if (!checkHasSpace || UrlConstant.deviceSpaceNas.value == this) {
                        // Observers first get a Success carrying status -1 and the parsed error
                        // text; then the throwable is passed to vmParseException for the same
                        // LiveData.
                        mLoginDeviceSpace.value = VmState.Success(
                            LoginDeviceSpace(
                                -1,
                                it.parseErrorString(),
                                this,
                                isChangeSpace
                            )
                        )
                        mLoginDeviceSpace.vmParseException(it)
                    }
                }
            }
        }
    }

    /**
     * 获取用户共享的空间
     */
    fun doUserShareSpace(currentPage: Int) {
        // The page number is sent as a string alongside the uid; nothing happens when no user is
        // stored.
        UrlConstant.user.value?.let {
            vmLaunchRequest1(
                {
                    RetrofitManager.service.doUserShareSpace(
                        mapOf("uid" to it.uid, "page" to currentPage.toString())
                    )
                },
                mUserShareSpaces
            )
        }
    }

    /**
     * 更新用户空间信息
     */
    fun doUpdateDeviceSpace(map: MutableMap<String, String>) {
        UrlConstant.user.value?.let {
            // Both a user and a selected space must exist, otherwise the update is not sent.
            UrlConstant.deviceSpaceNas.value?.let { device ->
                vmLaunchRequest0(
                    {
                        // The caller's map is modified in place: uid and space_id are written into
                        // it, replacing any values under those keys. The space id always comes
                        // from the selected space, not from the map.
                        map["uid"] = it.uid.toString()
                        map["space_id"] = device.space_id.toString()
                        RetrofitManager.service.doUpdateDeviceSpace(map)
                    },
                    mUpdateDeviceSpace
                )
            }
        }
    }

    /**
     * 解绑空间，直接请求设备接口
     */
    fun doUnBindSpaceNoChangeDevice(deviceSpace: DeviceSpaceBean, deleteData: Boolean, isUseSpaceId: Boolean, isAdmin: Boolean) {
        (UrlConstant.user.value as? UserBean)?.apply {
            viewModelScope.launch {
                runCatching {
                    mUnBindSpace.value = VmState.Loading
                    // isUseSpaceId chooses between the space's space_id and its id for the
                    // space_id parameter, while deleteData and isAdmin travel as "1" or "0".
                    val map = mapOf(
                        "uid" to this@apply.uid,
                        "space_id" to if (isUseSpaceId) deviceSpace.space_id.toString() else deviceSpace.id.toString(),
                        "device_id" to deviceSpace.device_id.toString(),
                        "is_del" to if (deleteData) "1" else "0",
                        "is_admin" to if (isAdmin) "1" else "0"
                    )
                    // This variant calls the device directly at current_url, authorised with the
                    // space's stored token, so space_token must already have been set by
                    // doLoginDeviceSpace.
                    RetrofitManager.service.doUnBindSpaceNoChangeDevice(
                        map,
                        "${deviceSpace.current_url}/majordom/api/v1/device/unbind_space",
                        "Bearer ${deviceSpace.space_token}"
                    )
                }.onSuccess {
                    // On success, the original space and the deleteData flag are posted, so the
                    // observer knows which space to drop and whether its data was removed.
                    if (it.status == 0) {
                        mUnBindSpace.value =
                            VmState.Success(UnBindSpace(deviceSpace, deleteData))
                    } else {
                        mUnBindSpace.value = VmState.Error(AppException(it.msg))
                    }
                }.onFailure {
                    mUnBindSpace.vmParseException(it)
                }
            }
        }
    }

    /**
     * 解绑空间
     */
    fun doUnBindSpace(deviceSpace: DeviceSpaceBean, deleteData: Boolean, isUseSpaceId: Boolean, isAdmin: Boolean) {
        (UrlConstant.user.value as? UserBean)?.apply {
            viewModelScope.launch {
                runCatching {
                    mUnBindSpace.value = VmState.Loading
                    val uid: MutableMap<String, String> = mutableMapOf(
                        "uid" to this@apply.uid,
                        "space_id" to if (isUseSpaceId) deviceSpace.space_id.toString() else deviceSpace.id.toString(),
                        "device_id" to deviceSpace.device_id.toString(),
                        "is_admin" to if (isAdmin) "1" else "0"
                    )
                    // Shared spaces (is_share "1") use the unshare endpoint and never receive
                    // is_del; owned spaces get is_del added before the unbind call.
                    if (deviceSpace.is_share == "1") {
                        RetrofitManager.service.doUnSharaBindSpace(uid)
                    } else {
                        uid["is_del"] = if (deleteData) "1" else "0"
                        RetrofitManager.service.doUnBindSpace(uid)
                    }
                }.onSuccess {
                    // Status 0 posts the space together with deleteData, even for a shared space
                    // where deleteData was never sent.
                    if (it.status == 0) {
                        mUnBindSpace.value =
                            VmState.Success(UnBindSpace(deviceSpace, deleteData))
                    } else {
                        mUnBindSpace.value = VmState.Error(AppException(it.msg))
                    }
                }.onFailure {
                    mUnBindSpace.vmParseException(it)
                }
            }
        }
    }

    /**
     * 添加设备空间
     */
    fun doAddSpace(
        spaceSize: String,
        name: String,
        raid_id: String,
        is_share: String,
        url: String,
        deviceBean: DeviceBean,
    ) {
        // Unlike most methods here, adding a space needs no stored user; the device URL and token
        // come from the arguments.
        viewModelScope.launch {
            runCatching {
                mAddSpace.value = VmState.Loading
                val map: MutableMap<String, String> = mutableMapOf(
                    "space_size" to spaceSize,
                    "name" to name,
                    "is_share" to is_share,
                    "raid_id" to raid_id
                )
                // URLUtils.addSpaceIdAndParentId gets the mutable map before it is sent, so any
                // entries it adds go out with the request.
                URLUtils.addSpaceIdAndParentId(map)
                RetrofitManager.service.doAddSpace(map, url, "Bearer ${deviceBean.space_token}")
            }.onSuccess {
                if (it.status == 0) {
                    // Only a Boolean true is posted; the new space itself is not passed on.
                    mAddSpace.value = VmState.Success(true)
                } else {
                    mAddSpace.value = VmState.Error(AppException(it.msg))
                }
            }.onFailure {
                // Exceptions land here, including any thrown by URLUtils before the request.
                mAddSpace.vmParseException(it)
            }
        }
    }

    /**
     * 查询设备空间
     */
    fun doSpaceManagerData(currentPage: Int, deviceBean: DeviceBean) {
        // Space listing also skips the user check. It calls the device's list_space path with the
        // stored token, filtered by raid_id and the page number.
        viewModelScope.launch {
            runCatching {
                mSpaceManager.value = VmState.Loading
                val map: MutableMap<String, String> = mutableMapOf(
                    "page" to currentPage.toString()
                )
                map["raid_id"] = deviceBean.raid_id.toString()
                RetrofitManager.service.doSpaceManager(
                    "${deviceBean.current_url}/majordom/api/v1/device/list_space",
                    map,
                    "Bearer ${deviceBean.space_token}"
                )
            }.onSuccess {
                if (it.status == 0) {
                    // Only the item part of the response data is posted.
                    mSpaceManager.value =
                        VmState.Success(it.data.item)
                } else {
                    mSpaceManager.value = VmState.Error(AppException(it.msg))
                }
            }.onFailure {
                mSpaceManager.vmParseException(it)
            }
        }
    }

    /**
     * 重命名设备空间
     */
    fun doRenameDeviceSpace(url: String, name: String, deviceSpace: DeviceSpaceBean) {
        (UrlConstant.user.value as? UserBean)?.apply {
            viewModelScope.launch {
                runCatching {
                    mRenameDeviceSpace.value = VmState.Loading
                    // The rename identifies the space by id, not space_id, and targets whatever
                    // url the caller passes.
                    val map = mutableMapOf(
                        "uid" to this@apply.uid,
                        "new_name" to name,
                        "space_id" to deviceSpace.id.toString()
                    )
                    RetrofitManager.service.doRenameDeviceSpace(
                        map,
                        url,
                        "Bearer " + deviceSpace.space_token
                    )
                }.onSuccess {
                    if (it.status == 0) {
                        // The new name is posted together with the original space object, which is
                        // not renamed here.
                        mRenameDeviceSpace.value =
                            VmState.Success(
                                RenameDeviceSpaceBean(name, deviceSpace)
                            )
                    } else {
                        mRenameDeviceSpace.value = VmState.Error(AppException(it.msg))
                    }
                }.onFailure {
                    mRenameDeviceSpace.vmParseException(it)
                }
            }
        }
    }

    /**
     * 给空间添加用户
     */
    fun doSpaceAddUser(device_id: String, spaceId: String, url: String) {
        (UrlConstant.user.value as? UserBean)?.apply {
            viewModelScope.launch {
                runCatching {
                    mSpaceAddUser.value = VmState.Loading
                    val uid: MutableMap<String, String> = mutableMapOf(
                        "uid" to this@apply.uid,
                        "device_id" to device_id,
                        "space_id" to spaceId
                    )
                    // The user is read again to build the hash from phone and passWord, with null
                    // fields replaced by empty strings. If no user is stored at that moment, the
                    // hash is built from two empty strings.
                    UrlConstant.user.value?.apply {
                        uid["hash"] = Base64Utils.loginNasString(
                            EncryPasswordToNAS(this.phone ?: "", this.passWord ?: "")
                        )
                    } ?: let {
                        uid["hash"] = Base64Utils.loginNasString(
                            EncryPasswordToNAS("", "")
                        )
                    }
                    // Binding goes to the device at the given base url with no Bearer token; only
                    // the hash built from the user's phone and password is sent with the ids.
                    RetrofitManager.service.doSpaceAddUser(
                        uid,
                        "${url}/majordom/api/v1/device/bind_space",
                    )
                }.onSuccess {
                    if (it.status == 0) {
                        // On success, the ids are echoed back with true, so the observer knows
                        // which space was bound.
                        mSpaceAddUser.value = VmState.Success(
                            BindDeviceSpaceBean(device_id, spaceId, true)
                        )
                    } else {
                        mSpaceAddUser.value = VmState.Error(AppException(it.msg))
                    }
                }.onFailure {
                    mSpaceAddUser.vmParseException(it)
                }
            }
        }
    }

    /**
     * 获取设备硬盘激活状态
     */
    fun doSpaceIsActive(isAdmin: Boolean) {
        (UrlConstant.user.value as? UserBean)?.apply {
            viewModelScope.launch {
                runCatching {
                    // After Loading, mSpaceIsActive only receives Success; server errors and
                    // exceptions are both folded into a DeviceActiveBean that carries a message.
                    mSpaceIsActive.value = VmState.Loading
                    val map = mapOf(
                        "uid" to this@apply.uid
                    )
                    RetrofitManager.service.doSpaceIsActive(map)
                }.onSuccess {
                    if (it.status == 0) {
                        val dataResult = it.data
                        // A non-empty raid list is checked disk by disk. A null or empty list
                        // counts as active but carries the message asking the user to build a
                        // RAID.
                        if (dataResult.raid != null && dataResult.raid.size > 0) {
                            var isDiskActive = true
                            dataResult.raid.forEach { raid ->
                                //硬盘只要有一个是非激活模式，就不可用
                                if (raid.act != null && raid.act != "active") {
                                    isDiskActive = false
                                }
                            }
                            mSpaceIsActive.value = VmState.Success(
                                DeviceActiveBean(
                                    isDiskActive,
                                    isAdmin,
                                    dataResult,
                                    null
                                )
                            )
                        } else {
                            mSpaceIsActive.value = VmState.Success(
                                DeviceActiveBean(
                                    true,
                                    isAdmin,
                                    dataResult,
                                    "请去组建RAID"
                                )
                            )
                        }
                    } else {
                        // A non-zero status still reports the disks as active, passing along the
                        // data and the server message.
                        mSpaceIsActive.value = VmState.Success(
                            DeviceActiveBean(
                                true,
                                isAdmin,
                                it.data,
                                it.msg
                            )
                        )
                    }
                }.onFailure {
                    // An exception reports the disks as active, with null data and the parsed
                    // error text as the message.
                    mSpaceIsActive.value = VmState.Success(
                        DeviceActiveBean(
                            true,
                            isAdmin,
                            null,
                            it.parseErrorString()
                        )
                    )
                }
            }
        }
    }

}

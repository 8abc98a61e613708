/*
 * Coordinates the app's network actions between the attached view and a lazily built BaseModel.
 * Each RxJava response becomes either a view callback or an error message. Device-backed actions
 * pass checkHasSpace, then checkDeviceSpace or checkDevice. These may refresh or reject the token
 * through checkTokenTimeOut and then choose a reachable address by pinging before a listener sends
 * the real request. The chosen address is stored on the bean as current_url with connectWifiFlag
 * set, and later calls reuse it without pinging until something clears the flag, as doLoginDevice
 * and doLoginDeviceSpace do. State shared across calls lives in MyApplication.user and
 * UrlConstant.deviceSpaceNas, and several successful user responses overwrite MyApplication.user
 * and the local user table.
 */
package com.zh.thinnas.mvp.presenter

import android.content.Intent
import android.text.TextUtils
import com.alibaba.fastjson.JSON
import com.blankj.utilcode.util.NetworkUtils
import com.orhanobut.logger.Logger
import com.zh.thinnas.BuildConfig
import com.zh.thinnas.MyApplication
import com.zh.thinnas.constant.UrlConstant
import com.zh.thinnas.constant.UrlConstant.DLPACurrentDeviceIp
import com.zh.thinnas.constant.UrlConstant.SharingDownloadUrl
import com.zh.thinnas.db.bean.BookMarkBean
import com.zh.thinnas.db.bean.FileBean
import com.zh.thinnas.db.bean.TripartiteInf
import com.zh.thinnas.db.bean.UserBean
import com.zh.thinnas.db.operation.UserDaoOpe
import com.zh.thinnas.model.DeviceBean
import com.zh.thinnas.model.DeviceLoginBeanContain
import com.zh.thinnas.model.DeviceSpaceBean
import com.zh.thinnas.model.DeviceSpaceListBean
import com.zh.thinnas.model.DeviceSpaceShareListBean
import com.zh.thinnas.model.DriveBean
import com.zh.thinnas.model.NasBean
import com.zh.thinnas.model.PingNetBean
import com.zh.thinnas.model.ScanDeviceEntity
import com.zh.thinnas.model.VersionBeanList
import com.zh.thinnas.mvp.contract.BaseContract
import com.zh.thinnas.mvp.model.BaseModel
import com.zh.thinnas.mvp.model.bean.AudioDatas
import com.zh.thinnas.mvp.model.bean.AudioItem
import com.zh.thinnas.mvp.model.bean.BindDeviceBean
import com.zh.thinnas.mvp.model.bean.BookMarkEntity
import com.zh.thinnas.mvp.model.bean.BtEntity
import com.zh.thinnas.mvp.model.bean.BtEntityBean
import com.zh.thinnas.mvp.model.bean.CircleNavigation
import com.zh.thinnas.mvp.model.bean.DeviceConfigWifiEntity
import com.zh.thinnas.mvp.model.bean.DeviceListEncryTion
import com.zh.thinnas.mvp.model.bean.DevicesListEntity
import com.zh.thinnas.mvp.model.bean.DiskListEntity
import com.zh.thinnas.mvp.model.bean.EncryPasswordToNAS
import com.zh.thinnas.mvp.model.bean.FileRenameEntity
import com.zh.thinnas.mvp.model.bean.InviteUserEntity
import com.zh.thinnas.mvp.model.bean.PromotionalListEntityList
import com.zh.thinnas.mvp.model.bean.PublicAlbum
import com.zh.thinnas.mvp.model.bean.ShareCardList
import com.zh.thinnas.mvp.model.bean.ShareEntity
import com.zh.thinnas.mvp.model.bean.ShareList
import com.zh.thinnas.mvp.model.bean.User
import com.zh.thinnas.mvp.model.bean.VideoItem
import com.zh.thinnas.net.BaseResponse
import com.zh.thinnas.net.ProgressRequestBody
import com.zh.thinnas.net.ProgressRequestBodyListener
import com.zh.thinnas.net.exception.ExceptionHandle
import com.zh.thinnas.net.exception.ExceptionHandle.Companion.errorCode
import com.zh.thinnas.net.exception.ExceptionHandle.Companion.handleException
import com.zh.thinnas.ui.activity.LoginChoiceActivity
import com.zh.thinnas.utils.Base64Utils
import com.zh.thinnas.utils.CheckFileType
import com.zh.thinnas.utils.JsonPrint
import com.zh.thinnas.utils.TimeUtils
import com.zh.thinnas.utils.ToastUtils
import com.zh.thinnas.utils.URLUtils
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import java.io.File
import kotlin.jvm.internal.Ref
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.RequestBody

/**
 * Each request shows loading, subscribes, and registers the disposable through addSubscription.
 * Both result and error paths dismiss loading first. Success status codes differ per endpoint (0,
 * 1, or either), so keep each check as written.
 *
 * The fully qualified supertype is needed because this class has the same simple name as its base
 * class. File operations first pass checkHasSpace and checkDeviceSpace, while account requests go
 * straight to the model.
 *
 * Most actions here first check checkHasSpace(), then hand a request-specific callback to
 * checkDeviceSpace() together with the space URL held in UrlConstant.deviceSpaceNas.
 *
 * Presenter for media libraries, sharing, promotion, share cards, avatar upload and seed tasks.
 * Most calls send a parameter map through model, turn the response data into a typed bean and hand
 * it to the view. Success is status 1 for most calls but status 0 for doShareCard, doAddBtSeed and
 * doQueryBtSeed.
 *
 * Presenter that talks to the model for circle requests and picks which space address to reach
 * before collection and share data loads. Every request's disposable goes through addSubscription.
 */
class BasePresenter :
    com.zh.thinnas.base.BasePresenter<BaseContract.View>(),
    BaseContract.Presenter {

    /**
     * Checks whether uid belongs to a known user. isShowToast controls the whole visible side of
     * the call: loading, status errors and network errors all appear only when it is true. A
     * successful lookup still reaches setCheckUser when it is false, so a quiet background check
     * can still update the view.
     */
    override fun doCheckUser(uid: String, isShowToast: Boolean) {
        checkViewAttached()
        val map = mapOf("uid" to uid)
        if (isShowToast) {
            mRootView?.showLoading()
        }
        val disposable = model.doCheckUser(map)
            .subscribe({ response ->
                mRootView?.apply {
                    if (isShowToast) {
                        dismissLoading()
                    }
                    // This endpoint signals success with status 1. Any other status is an error,
                    // and in quiet mode nothing at all is shown for it.
                    if (response.status != 1) {
                        if (isShowToast) {
                            showError(response.msg, response.status)
                        }
                    } else {
                        // response.data arrives untyped, so fastjson serializes it back to JSON
                        // text and parses that into User. The same round trip produces every typed
                        // result in this class. An empty item list on a success status produces no
                        // view callback.
                        val entity = JSON.parseObject(JSON.toJSONString(response.data), User::class.java)
                        if (entity.item.isNotEmpty()) {
                            setCheckUser(entity.item[0])
                        }
                    }
                    Logger.d("doCheckUser" + JsonPrint.toJsonString(response))
                }
            }) { throwable ->
                mRootView?.apply {
                    // Loading was shown only when isShowToast was true, so dismissing it and
                    // reporting the error are tied to the same flag.
                    if (isShowToast) {
                        dismissLoading()
                        showError(ExceptionHandle.handleException(throwable), ExceptionHandle.errorCode)
                    }
                }
            }
        addSubscription(disposable)
    }

    /**
     * Fetches one page of invite records for the current user. currentPage is sent as text, so
     * page 2 becomes "2".
     */
    override fun doInviteRecord(currentPage: Int) {
        checkViewAttachedAndLogin()
        // checkViewAttachedAndLogin returns normally when nobody is logged in. The uid therefore
        // falls back to an empty string, and the request is still sent.
        val uid = if (MyApplication.user.value != null) MyApplication.user.value!!.uid else ""
        val map = mapOf("uid" to uid, "page" to currentPage.toString())
        mRootView?.showLoading()
        val disposable = model.doInviteRecord(map)
            .subscribe({ response ->
                mRootView?.apply {
                    dismissLoading()
                    // Here status 0 is success. The whole InviteUserEntity goes to the view, not
                    // just its first item.
                    if (response.status != 0) {
                        showError(response.msg, response.status)
                    } else {
                        val entity = JSON.parseObject(JSON.toJSONString(response.data), InviteUserEntity::class.java)
                        setInviteRecord(entity)
                    }
                    Logger.d("doInviteRecord" + JsonPrint.toJsonString(response))
                }
            }) { throwable ->
                mRootView?.apply {
                    dismissLoading()
                    showError(ExceptionHandle.handleException(throwable), ExceptionHandle.errorCode)
                }
            }
        addSubscription(disposable)
    }

    override fun doSearch(words: String, currentPage: Int, isAddHistory: Boolean) {
        // Without a current space the call ends at once: no loading, no toast and no callback
        // reach the view.
        if (!checkHasSpace()) return
        // checkHasSpace has just confirmed that this value is non-null, which is what the !!
        // depends on.
        val deviceSpace = UrlConstant.deviceSpaceNas.value!!
        // SearchCallback carries the query, the page and the history flag. checkDeviceSpace
        // invokes it with the space bean, a reachability flag and the ping result once an address
        // has been chosen or rejected.
        checkDeviceSpace(
            data = deviceSpace,
            listener = SearchCallback(this, words, currentPage, isAddHistory)
        )
    }

    override fun doUploadCategoryData(
        parentFile: FileBean,
        parentPosition: Int,
        fileId: String,
        currentPage: Int,
        type: String,
        isShowLoading: Boolean
    ) {
        // Uses the same guard as doSearch. isShowLoading is forwarded so that checkDeviceSpace
        // opens its loading dialog only when asked. The callback receives the parent file and its
        // list position together with the paging data.
        if (!checkHasSpace()) return
        val deviceSpace = UrlConstant.deviceSpaceNas.value!!
        checkDeviceSpace(
            data = deviceSpace,
            listener = UploadCategoryDataCallback(this, type, currentPage, fileId, parentFile, parentPosition),
            isShowLoading = isShowLoading
        )
    }

    /**
     * Asks the main server for an encrypted entry for device_id. The caller's ip is not sent; it
     * is passed through to setDevice together with the result.
     */
    override fun doDevice(device_id: String, ip: String) {
        checkViewAttachedAndLogin()
        val uid = if (MyApplication.user.value != null) MyApplication.user.value!!.uid else ""
        val paramsMap = mapOf("uid" to uid, "device_id" to device_id)
        mRootView?.showLoading()
        val disposable = model.doDevice(paramsMap)
            .subscribe({ response: BaseResponse<Any> ->
                mRootView?.apply {
                    dismissLoading()
                    // Success is status 1 for this endpoint.
                    if (response.status != 1) {
                        showError(response.msg, response.status)
                    } else {
                        val deviceEncryTion = JSON.parseObject(JSON.toJSONString(response.data), DeviceListEncryTion::class.java)
                        // A success status with an empty item list is still reported as an error.
                        // It uses a fixed message, with the response status as its code.
                        if (deviceEncryTion.item.size > 0) {
                            setDevice(deviceEncryTion.item[0], ip)
                        } else {
                            showError("服务器加密失败", response.status)
                        }
                    }
                    Logger.d("doDevice" + JsonPrint.toJsonString(response))
                }
            }) { e: Throwable ->
                mRootView?.apply {
                    dismissLoading()
                    showError(ExceptionHandle.handleException(e), ExceptionHandle.errorCode)
                }
            }
        addSubscription(disposable)
    }

    /**
     * Sends the hash ct straight to the device's own bind endpoint, not to the main server.
     */
    override fun doBindDevice(ct: String, ip: String) {
        checkViewAttachedAndLogin()
        val body = mapOf("hash" to ct)
        mRootView?.showLoading()
        val disposable = model.doBindDevice(body, "$ip/api/v1/device/bind")
            .subscribe({ response ->
                mRootView?.apply {
                    dismissLoading()
                    // Success is status 0. entity.item is handed on together with the same ip the
                    // request used.
                    if (response.status != 0) {
                        showError(response.msg, response.status)
                    } else {
                        val entity = JSON.parseObject(JSON.toJSONString(response.data), BindDeviceBean::class.java)
                        setBindDevice(entity.item, ip)
                    }
                    Logger.d("doBindDevice" + JsonPrint.toJsonString(response))
                }
            }) { throwable ->
                mRootView?.apply {
                    dismissLoading()
                    showError(ExceptionHandle.handleException(throwable), ExceptionHandle.errorCode)
                }
            }
        addSubscription(disposable)
    }

    /**
     * Logs in to a device through checkDevice with toasts enabled and the token check skipped.
     */
    override fun doLoginDevice(hash: String, deviceBean: DeviceBean) {
        // Clearing connectWifiFlag drops any cached address, so checkDevice pings again before
        // LoginDeviceLambda runs. isLogin = true lets a device without a valid token get through.
        deviceBean.connectWifiFlag = false
        checkDevice(
            data = deviceBean,
            listener = LoginDeviceLambda(this, hash, deviceBean),
            isShowToast = true,
            isLogin = true
        )
    }

    override fun doLoginDeviceSpace(
        hash: String,
        deviceSpace: DeviceSpaceBean,
        isChangeSpace: Boolean,
        isShowToast: Boolean,
        isShowLoading: Boolean
    ) {
        // Applies the same reset as doLoginDevice, here to a space. isChangeSpace goes into
        // LoginDeviceSpaceCallback, while the toast and loading flags go to checkDeviceSpace.
        deviceSpace.connectWifiFlag = false
        checkDeviceSpace(
            data = deviceSpace,
            listener = LoginDeviceSpaceCallback(this, hash, deviceSpace, isChangeSpace),
            isShowToast = isShowToast,
            isLogin = true,
            isShowLoading = isShowLoading
        )
    }

    /**
     * Refreshes a device token in the background, with header as the token presented. On status 0
     * the bean's token, expiry and login status are replaced in place. No loading is shown here,
     * so none is dismissed.
     */
    override fun doRefreshTokenNasDevice(header: String, deviceBean: DeviceBean) {
        checkViewAttachedAndLogin()
        val disposable = model.doRefreshTokenNas(header)
            .subscribe({ response: BaseResponse<Any> ->
                mRootView?.apply {
                    if (response.status != 0) {
                        showError(response.msg, response.status)
                    } else {
                        val entity = JSON.parseObject(JSON.toJSONString(response.data), DeviceLoginBeanContain::class.java)
                        // A missing entity or item leaves an empty token and an expiry of zero,
                        // yet the login status is still set to 1.
                        deviceBean.space_token = entity?.item?.token ?: ""
                        deviceBean.space_token_expire = entity?.item?.expire ?: 0
                        deviceBean.space_token_login_status = 1
                    }
                    Logger.d("doRefreshTokenNasDevice" + JsonPrint.toJsonString(response))
                }
            }) { e: Throwable ->
                mRootView?.apply {
                    showError(ExceptionHandle.handleException(e), ExceptionHandle.errorCode)
                }
            }
        addSubscription(disposable)
    }

    /**
     * Space counterpart of doRefreshTokenNasDevice. checkTokenTimeOut calls it when tokenIsExpire
     * reports 2. The updated fields are read by the next check on the same bean.
     */
    override fun doRefreshTokenNasDeviceSpace(header: String, deviceSpace: DeviceSpaceBean) {
        checkViewAttachedAndLogin()
        val disposable = model.doRefreshTokenNas(header)
            .subscribe({ response: BaseResponse<Any> ->
                mRootView?.apply {
                    if (response.status != 0) {
                        showError(response.msg, response.status)
                    } else {
                        val entity = JSON.parseObject(JSON.toJSONString(response.data), DeviceLoginBeanContain::class.java)
                        deviceSpace.space_token = entity?.item?.token ?: ""
                        deviceSpace.space_token_expire = entity?.item?.expire ?: 0
                        deviceSpace.space_token_login_status = 1
                    }
                    Logger.d("doRefreshTokenNasDeviceSpace" + JsonPrint.toJsonString(response))
                }
            }) { e: Throwable ->
                mRootView?.apply {
                    showError(ExceptionHandle.handleException(e), ExceptionHandle.errorCode)
                }
            }
        addSubscription(disposable)
    }


    override fun doBindDeviceGoBack(device_id: String, ip: String, role: String, spaceId: String?) {
        checkViewAttachedAndLogin()
        val uid = if (MyApplication.user.value != null) MyApplication.user.value!!.uid else ""
        // is_space is fixed to "1" and the ip travels as nas_url. space_id is added only when
        // spaceId is non-null.
        val map = mutableMapOf("uid" to uid, "device_id" to device_id, "is_space" to "1", "role" to role, "nas_url" to ip)

        spaceId?.let {
            map["space_id"] = it
        }
        Logger.d("doBindDeviceGoBack--ip: $ip")
        mRootView?.showLoading()
        val disposable = model.doBindDeviceGoBack(map)
                .subscribe({ result ->
                    mRootView?.run {
                        dismissLoading()
                        // Both 0 and 1 count as success. The data is forwarded as JSON text
                        // together with device_id and ip, not as a parsed bean.
                        when (result.status) {
                            0, 1 ->
                                setBindDeviceGoBack(JSON.toJSONString(result.data), device_id, ip)
                            else ->
                                showError(result.msg, result.status)
                        }
                        Logger.d("doBindDeviceGoBack" + JsonPrint.toJsonString(result))
                    }
                }, {
                    mRootView?.run {
                        dismissLoading()
                        showError(ExceptionHandle.handleException(it), ExceptionHandle.errorCode)
                    }
                })
        addSubscription(disposable)
    }

    /**
     * Updates the current space with the caller's fields plus the identity fields added below.
     */
    override fun doUpdateDeviceSpace(map: MutableMap<String, String>) {
        checkViewAttachedAndLogin()
        mRootView?.showLoading()
        val uid = if (MyApplication.user.value != null) MyApplication.user.value!!.uid else ""
        // The caller's map is modified in place: uid is set, or overwritten if present, before
        // sending.
        map["uid"] = uid
        UrlConstant.deviceSpaceNas.value?.let {
            // A nas space adds is_cloud_space, space_id and device_id, and a cloud space adds only
            // is_cloud_space. A null or unknown type puts a fixed error marker into space_id, and
            // the request is sent anyway. With no current space none of these keys are added.
            when (it.is_cloud_space) {
                null -> map["space_id"] = "空间类型出错"
                "cloud" -> {
                    map["is_cloud_space"] = "cloud"
                }
                "nas" -> {
                    map["is_cloud_space"] = "nas"
                    map["space_id"] = it.space_id
                    map["device_id"] = it.device_id
                }
                else -> map["space_id"] = "空间类型出错"
            }
        }
        val disposable = model.doUpdateDeviceSpace(map)
                .subscribe({ result ->
                    mRootView?.run {
                        dismissLoading()
                        if (result.status != 0) {
                            showError(result.msg, result.status)
                        } else {
                            val deviceSpaceListBean = JSON.parseObject(JSON.toJSONString(result.data),
                                    DeviceSpaceListBean::class.java)
                            // Only the first returned space is passed on. An empty list on status
                            // 0 produces no callback, although loading has already been dismissed.
                            if (deviceSpaceListBean.item.isNotEmpty())
                                setUpdateDeviceSpace(deviceSpaceListBean.item[0])
                        }
                        Logger.d("doUpdateDeviceSpace" + JsonPrint.toJsonString(result))
                    }
                }, {
                    mRootView?.run {
                        dismissLoading()
                        showError(ExceptionHandle.handleException(it), ExceptionHandle.errorCode)
                    }
                })
        addSubscription(disposable)
    }

    /**
     * Requests an SMS code for phone. The view must be attached, but no login is required.
     */
    override fun doSendSms(phone: String) {
        checkViewAttached()
        val map = mapOf("phone" to phone)
        mRootView?.showLoading()
        val disposable = model.doSendSms(map)
                .subscribe({ result ->
                    mRootView?.run {
                        dismissLoading()
                        // Status 1 is success, and the data is passed to the view as JSON text.
                        when (result.status) {
                            1 ->
                                setSendSms(JSON.toJSONString(result.data))
                            else ->
                                showError(result.msg, result.status)
                        }
                        Logger.d("doSendSms" + JsonPrint.toJsonString(result))
                    }
                }, {
                    mRootView?.run {
                        dismissLoading()
                        showError(ExceptionHandle.handleException(it), ExceptionHandle.errorCode)
                    }
                })
        addSubscription(disposable)
    }

    /**
     * Registers with phone and vcode. The view must be attached, but no login is required.
     */
    override fun doRegisterUser(phone: String, vcode: String, passWord: String?) {
        checkViewAttached()
        val map = mutableMapOf("phone" to phone, "vcode" to vcode)
        // passWord is optional and is sent under that exact key only when it is given.
        passWord?.let {
            map["passWord"] = it
        }
        mRootView?.showLoading()
        val disposable = model.doRegisterUser(map)
                .subscribe({ result ->
                    Logger.d("数据11：" + result)
                    mRootView?.run {
                        dismissLoading()
                        // Both 0 and 1 are accepted. The first user item goes to setRegisterUser;
                        // this method does not store it in MyApplication.user or in the database.
                        when (result.status) {
                            0, 1 -> {
                                val user = JSON.parseObject(JSON.toJSONString(result.data), User::class.java)
                                if (user.item.isNotEmpty())
                                    setRegisterUser(user.item[0])
                                Logger.d("数据：" + user)
                            }
                            else ->
                                showError(result.msg, result.status)
                        }
                        Logger.d("doRegisterUser" + JsonPrint.toJsonString(result))
                    }
                }, {
                    mRootView?.run {
                        dismissLoading()
                        showError(ExceptionHandle.handleException(it), ExceptionHandle.errorCode)
                    }
                })
        addSubscription(disposable)
    }

    override fun doLoginByPassword(phone: String, password: String) {
        checkViewAttached()
        mRootView?.showLoading()
        // The phone number is sent under the loginName key.
        val map = mapOf("loginName" to phone, "passWord" to password)

        val disposable = model.doLoginByPassword(map)
                .subscribe({ result ->
                    mRootView?.run {
                        dismissLoading()
                        // Status 1 is success. The first user item, if any, goes to
                        // setLoginByPassword and is not stored here.
                        if (result.status != 1) {
                            showError(result.msg, result.status)
                        } else {
                            val user = JSON.parseObject(JSON.toJSONString(result.data), User::class.java)
                            if (user.item.isNotEmpty())
                                setLoginByPassword(user.item[0])
                        }
                        Logger.d("doLoginByPassword" + JsonPrint.toJsonString(result))
                    }
                }, {
                    mRootView?.run {
                        dismissLoading()
                        showError(ExceptionHandle.handleException(it), ExceptionHandle.errorCode)
                    }
                })
        addSubscription(disposable)
    }

    /**
     * Lists the disks of a device at route. There is no view, login or token-expiry check before
     * this request.
     */
    override fun doDisks(route: String, deviceBean: DeviceBean) {
        mRootView?.showLoading()
        // The authorization argument is "Bearer " followed by the device token, so token T gives
        // "Bearer T".
        val disposable = model.doDisks(route, "Bearer " + deviceBean.space_token)
                .subscribe({ result ->
                    mRootView?.run {
                        dismissLoading()
                        if (result.status != 0) {
                            showError(result.msg, result.status)
                        } else {
                            val diskListEntity = JSON.parseObject(JSON.toJSONString(result.data),
                                    DiskListEntity::class.java)
                            setDisks(diskListEntity.item)
                        }
                        Logger.d("doDisks" + JsonPrint.toJsonString(result))
                    }
                }, {
                    mRootView?.run {
                        dismissLoading()
                        showError(ExceptionHandle.handleException(it), ExceptionHandle.errorCode)
                    }
                })
        addSubscription(disposable)
    }

    override fun doFormDisk(devices: String, type: String, name: String, url: String, deviceBean: DeviceBean) {
        // devices, type and name form the body, url is the complete endpoint, and the device token
        // is sent in the same Bearer form as in doDisks.
        val map = mapOf("devices" to devices, "type" to type, "name" to name)
        mRootView?.showLoading()
        val disposable = model.doFormDisk(map, url, "Bearer " + deviceBean.space_token)
                .subscribe({ result ->
                    mRootView?.run {
                        dismissLoading()
                        // Status 0 is success, and setFormDisk takes no data.
                        if (result.status != 0) {
                            showError(result.msg, result.status)
                        } else {
                            setFormDisk()
                        }
                        Logger.d("doFormDisk" + JsonPrint.toJsonString(result))
                    }
                }, {
                    mRootView?.run {
                        dismissLoading()
                        showError(ExceptionHandle.handleException(it), ExceptionHandle.errorCode)
                    }
                })
        addSubscription(disposable)
    }

    /**
     * Verifies a phone and code pair. Success is status 0 and carries no payload to the view.
     */
    override fun doCheckVcode(phone: String, vcode: String) {
        checkViewAttached()
        mRootView?.showLoading()
        val map = mapOf("phone" to phone, "vcode" to vcode)
        val disposable = model.doCheckVcode(map)
                .subscribe({ result ->
                    mRootView?.run {
                        dismissLoading()
                        if (result.status != 0) {
                            showError(result.msg, result.status)
                        } else {
                            setCheckVcode()
                        }
                        Logger.d("doCheckVcode" + JsonPrint.toJsonString(result))
                    }
                }, {
                    mRootView?.run {
                        dismissLoading()
                        showError(ExceptionHandle.handleException(it), ExceptionHandle.errorCode)
                    }
                })
        addSubscription(disposable)
    }


    override fun doCreateCategory(parentid: String, filename: String, filetype: String) {
        if (!checkHasSpace()) {
            return
        }
        // The current space is checked and pinged first. DoCreateCategoryCallback then sends the
        // request with filetype, filename and parentid.
        checkDeviceSpace(UrlConstant.deviceSpaceNas.value!!, DoCreateCategoryCallback(this, filetype, filename, parentid))
    }

    /**
     * Adds parent_id and space_id to a query map. parentid "0" becomes an empty parent_id, any
     * other non-empty id is copied, and null or empty adds nothing. space_id follows the
     * space-type rules below.
     */
    internal fun addSpaceIdQuery(map: MutableMap<String, String>, parentid: String? = null) {
        try {
            if (parentid != null) {
                // "0" stands for the root folder and is sent as an empty parent_id
                if (parentid == "0") {
                    map["parent_id"] = ""
                } else if (parentid != "0" && !TextUtils.isEmpty(parentid)) {
                    map["parent_id"] = parentid
                }
            }
            // A return inside let leaves addSpaceIdQuery itself. That is how the nas and cloud
            // branches skip the fallback assignment. A null current space adds no space keys.
            UrlConstant.deviceSpaceNas.value?.let { deviceSpaceBean ->
                when (deviceSpaceBean.is_cloud_space) {
                    "nas" -> {
                        map["space_id"] = deviceSpaceBean.space_id
                        return
                    }
                    "cloud" -> {
                        return
                    }
                }
                // Reached only when is_cloud_space is neither nas nor cloud, null included. The
                // fixed error marker is then sent as space_id.
                map["space_id"] = "空间类型出错"
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Same as addSpaceIdQuery except for the root case: parentid "0", null or empty all leave
     * parent_id out. For example, "0" yields no parent_id key here, but parent_id = "" in
     * addSpaceIdQuery.
     */
    internal fun addSpaceIdAndParentId(map: MutableMap<String, String>, parentid: String? = null) {
        try {
            if (parentid != null) {
                // Only a real id other than "0" is copied into the map.
                if (parentid != "0" && !TextUtils.isEmpty(parentid)) {
                    map["parent_id"] = parentid
                }
            }
            UrlConstant.deviceSpaceNas.value?.let { deviceSpaceBean ->
                when (deviceSpaceBean.is_cloud_space) {
                    "nas" -> {
                        map["space_id"] = deviceSpaceBean.space_id
                        return
                    }
                    "cloud" -> {
                        return
                    }
                }
                map["space_id"] = "空间类型出错"
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }


    /**
     * Adds only space_id. A nas space gets its nas id, a cloud space gets nothing, any other type
     * gets the error marker, and nothing is added when no space is set.
     */
    internal fun addSpaceId(map: MutableMap<String, String>) {
        try {
            UrlConstant.deviceSpaceNas.value?.let { deviceSpaceBean ->
                when (deviceSpaceBean.is_cloud_space) {
                    "nas" -> {
                        map["space_id"] = deviceSpaceBean.space_id
                        return
                    }
                    "cloud" -> {
                        return
                    }
                }
                map["space_id"] = "空间类型出错"
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }


    /**
     * Checks a folder name through CheckCategoryResultHandler once the current space has been
     * reached.
     */
    override fun doCheckCategory(fileName: String) {
        if (!checkHasSpace()) {
            return
        }
        checkDeviceSpace(UrlConstant.deviceSpaceNas.value!!, CheckCategoryResultHandler(this, fileName))
    }


    override fun doFilesData(updatetimestamp: Long, fileId: String, currentPage: Int, type: String) {
        if (!checkHasSpace()) {
            return
        }
        // DoFilesDataCallback receives currentPage and fileId and runs after checkDeviceSpace has
        // chosen or rejected an address.
        checkDeviceSpace(UrlConstant.deviceSpaceNas.value!!, DoFilesDataCallback(this, currentPage, fileId))
    }


    override fun doFilesDataByFileType(updatetimestamp: Long, fileId: String, currentPage: Int, type: String, isShowLoading: Boolean) {
        if (!checkHasSpace()) {
            return
        }
        // isShowLoading affects only the dialog that checkDeviceSpace opens before pinging. The
        // type, page and folder travel in the callback.
        checkDeviceSpace(UrlConstant.deviceSpaceNas.value!!, DoFilesDataByFileTypeCallback(this, type, currentPage, fileId), isShowLoading = isShowLoading)
    }


    override fun doFilesDataByFileTypeNoParentId(updatetimestamp: Long, currentPage: Int, type: String, isShowLoading: Boolean) {
        if (!checkHasSpace()) {
            return
        }
        // Paged query by file type with no parent folder. type and page go into
        // FilesDataByFileTypeNoParentIdLambda.
        checkDeviceSpace(UrlConstant.deviceSpaceNas.value!!, FilesDataByFileTypeNoParentIdLambda(this, type,  currentPage), isShowLoading = isShowLoading)
    }

    override fun doFilesDataByFileTypeRandom(updatetimestamp: Long, currentPage: Int, type: String, key: Int, isShowLoading: Boolean) {
        if (!checkHasSpace()) {
            return
        }
        // key is passed into FilesDataByFileTypeRandomLambda together with the type and the page.
        checkDeviceSpace(UrlConstant.deviceSpaceNas.value!!, FilesDataByFileTypeRandomLambda(this, type, currentPage, key), isShowLoading = isShowLoading)
    }


    override fun doTunnelNet(is_client: Boolean, is_server: Boolean, ports: String) {
        if (!checkHasSpace()) {
            return
        }
        // The client flag, the server flag and the port list go into DoTunnelNetLambda, which runs
        // once the space check resolves.
        checkDeviceSpace(UrlConstant.deviceSpaceNas.value!!, DoTunnelNetLambda(this, is_client, is_server, ports))
    }

    /**
     * Reads the user's free space from the main server. isLogin and isChangeSpace are not sent;
     * they are echoed back to setFreeSpace on every outcome that reaches the view.
     */
    override fun doFreeSpace(isLogin: Boolean, isChangeSpace: Boolean, isShowLoading: Boolean) {
        checkViewAttachedAndLogin()
        if (isShowLoading) {
            mRootView?.showLoading()
        }
        val uid = MyApplication.user.value!!.uid
        val map = mapOf("uid" to uid)
        val disposable = model.doFreeSpace(map).subscribe({ response ->
            mRootView?.let {
                it.dismissLoading()
                // A failing status is shown as an error and also forwarded to setFreeSpace with a
                // null user.
                if (response.status != 0) {
                    it.showError(response.msg, response.status)
                    it.setFreeSpace(response.status, null, isLogin, isChangeSpace)
                } else {
                    val user = JSON.parseObject(JSON.toJSONString(response.data), User::class.java)
                    // On success the first user item first updates the request URLs through
                    // URLUtils.changeUrl and then reaches the view. An empty list produces no
                    // callback.
                    if (!user.item.isEmpty()){
                        URLUtils.changeUrl(user.item[0])
                        it.setFreeSpace(response.status, user.item[0], isLogin, isChangeSpace)
                    }
                }
                Logger.d("doFreeSpace" + JsonPrint.toJsonString(response))
            }
        }, { e ->
            mRootView?.let {
                it.dismissLoading()
                // handleException runs before errorCode is read, the same order every error path
                // in this class uses. The code reaches setFreeSpace before the message is shown.
                val errorMsg = ExceptionHandle.handleException(e)
                it.setFreeSpace(ExceptionHandle.errorCode, null, isLogin, isChangeSpace)
                it.showError(errorMsg, ExceptionHandle.errorCode)
            }
        })
        addSubscription(disposable)
    }


    override fun doSpaceSplit(spsize: String, name: String) {
        if (!checkHasSpace()) {
            return
        }
        // spsize and name go into DoSpaceSplitCallback after the current space passes the checks.
        checkDeviceSpace(UrlConstant.deviceSpaceNas.value!!, DoSpaceSplitCallback(this, spsize, name))
    }

    /**
     * Unbinds the given space rather than the current one, so that bean is the one token-checked
     * and pinged. checkHasSpace still requires a current space to exist.
     */
    override fun doUnBindSpace(deviceSpace: DeviceSpaceBean, deleteData: Boolean, isUseSpaceId: Boolean, isAdmin: Boolean) {
        if (!checkHasSpace()) {
            return
        }
        checkDeviceSpace(deviceSpace, UnBindSpaceCallback(this, isUseSpaceId, deviceSpace, deleteData, isAdmin))
    }

    override fun doUnBindDevice(deviceBean: DeviceBean, deleteData: Boolean) {
        if (!checkHasSpace()) {
            return
        }
        // Uses checkDevice, the DeviceBean variant, which has no empty-space check and always
        // shows loading after its token check.
        checkDevice(deviceBean, DoUnBindDeviceLambda(this, deleteData, deviceBean))
    }

    override fun doRenameFileOrCategory(fileBean: FileBean, fileName: String, isCloudSpace: Boolean) {
        if (!checkHasSpace()) {
            return
        }
        // The inline listener sends the rename only when the space answered and the ping bean is
        // marked isResult. Otherwise it closes the loading dialog that checkDeviceSpace opened and
        // only logs, without showing an error.
        checkDeviceSpace(UrlConstant.deviceSpaceNas.value!!, { resultData, isSuccess, bean ->
            if (isSuccess) {
                if (bean != null && bean.isResult) {
                    val map = mutableMapOf("name" to fileName, "id" to fileBean.fileId)
                    // No parent id is given, so only space_id is added, and only for a nas space.
                    addSpaceIdAndParentId(map)
                    // Directories go to the category endpoint; all other files go to the file
                    // endpoint.
                    if (CheckFileType.checkIsDir(fileBean)) {
                        doRenameCategory(fileBean, map, fileName)
                    } else {
                        doRenameFile(fileBean, map, fileName, isCloudSpace)
                    }
                } else {
                    mRootView?.dismissLoading()
                    Logger.d("doRename " + bean)
                }
            } else {
                mRootView?.dismissLoading()
                Logger.d("doRename result false")
            }
        })
    }

    /**
     * Sends a file rename. Loading is dismissed here because checkDeviceSpace opened it.
     */
    private fun doRenameFile(fileBean: FileBean, map: Map<String, String>, fileName: String, isCloudSpace: Boolean) {
        val disposable = model.doRenameFile(map).subscribe({ response ->
            mRootView?.let {
                it.dismissLoading()
                if (response.status != 0) {
                    it.showError(response.msg, response.status)
                } else {
                    val fileRenameEntity = JSON.parseObject(JSON.toJSONString(response.data), FileRenameEntity::class.java)
                    // Status 0 passes the server's renamed item to setRename, not the caller's
                    // bean.
                    it.setRename(fileRenameEntity.item)
                }
            }
        }, { e ->
            mRootView?.let {
                it.dismissLoading()
                it.showError(ExceptionHandle.handleException(e), ExceptionHandle.errorCode)
            }
        })
        addSubscription(disposable)
    }

    /**
     * Sends a folder rename. The response data is not parsed.
     */
    private fun doRenameCategory(fileBean: FileBean, map: Map<String, String>, fileName: String) {
        val disposable = model.doRenameCategory(map).subscribe({ response ->
            mRootView?.let {
                it.dismissLoading()
                if (response.status != 0) {
                    it.showError(response.msg, response.status)
                } else {
                    // On status 0 the caller's bean is renamed in place and handed back, so every
                    // holder of that FileBean sees the new name.
                    fileBean.setFileName(fileName)
                    it.setRename(fileBean)
                }
            }
        }, { e ->
            mRootView?.let {
                it.dismissLoading()
                it.showError(ExceptionHandle.handleException(e), ExceptionHandle.errorCode)
            }
        })
        addSubscription(disposable)
    }


    /**
     * Loads one page of the user's devices from the main server, with no space check.
     */
    override fun doDeviceListData(currentPage: Int, showDialog: Boolean) {
        val uid = if (MyApplication.user.value != null) MyApplication.user.value!!.uid else ""
        val map = mutableMapOf<String, String>().apply {
            this["uid"] = uid
            this["page"] = currentPage.toString()
        }
        // showDialog works the opposite way from its name: the loading dialog is shown and
        // dismissed only when showDialog is false.
        if (!showDialog) mRootView?.showLoading()
        val disposable1 = model
                .doDeviceListData(map)
                .subscribe({ response ->
                               mRootView?.apply {
                                   if (!showDialog) dismissLoading()
                                   // Status 1 is success, and the whole DevicesListEntity goes to
                                   // the view.
                                   if (response.status != 1) {
                                       showError(response.msg, response.status)
                                   } else {
                                       val list = JSON.parseObject(JSON.toJSONString(response.data), DevicesListEntity::class.java)
                                       setDeviceListData(list)
                                   }
                                   Logger.d("doDeviceListData" + JsonPrint.toJsonString(response))
                               }
                           }, { e: Throwable ->
                               mRootView?.apply {
                                   if (!showDialog) dismissLoading()
                                   showError(ExceptionHandle.handleException(e), ExceptionHandle.errorCode)
                               }
                           })
        addSubscription(disposable1)
    }

    override fun doAlbumData(addDataTimestamp: Long, customAlbumsTimestamp: Long, fileId: String, currentPage: Int) {
        if (!checkHasSpace()) return
        // Only currentPage and fileId reach DoAlbumDataResultHandler.
        checkDeviceSpace(UrlConstant.deviceSpaceNas.value!!, DoAlbumDataResultHandler(this, currentPage, fileId))
    }

    override fun doFileLately() {
        if (!checkHasSpace()) return
        // The positional false is isShowToast, and isShowLoading is false too. This suppresses the
        // loading dialog and the gated token and network toasts. The no-address toast in
        // checkDeviceSpace is not gated and can still appear.
        checkDeviceSpace(UrlConstant.deviceSpaceNas.value!!, DoFileLatelyCallback(this), false, isShowLoading = false)
    }

    /**
     * Resets the password with an SMS code for a logged-in session.
     */
    override fun doUserPasswordHasCode(phone: String, vcode: String, passWord: String) {
        checkViewAttachedAndLogin()
        mRootView?.showLoading()
        val map = mutableMapOf<String, String>().apply {
            this["phone"] = phone
            this["vcode"] = vcode
            // The new password is sent under nPassWord.
            this["nPassWord"] = passWord
        }
        val disposable1 = model
                .doUserPasswordHasCode(map)
                .subscribe({ response ->
                               mRootView?.apply {
                                   dismissLoading()
                                   if (response.status != 0) {
                                       showError(response.msg, response.status)
                                   } else {
                                       val list = JSON.parseObject(JSON.toJSONString(response.data), User::class.java)
                                       // On success the returned user replaces MyApplication.user
                                       // and is saved with insertOrReplace before the view is
                                       // told, so later reads see the new record.
                                       if (!list.item.isEmpty()) {
                                           MyApplication.user.value = list.item[0]
                                           UserDaoOpe.instance.insertOrReplace(list.item[0])
                                           setUserPasswordHasCode(list.item[0])
                                       }
                                   }
                                   Logger.d("doUserPasswordHasCode" + JsonPrint.toJsonString(response))
                               }
                           }, { e: Throwable ->
                               mRootView?.apply {
                                   e.printStackTrace()
                                   dismissLoading()
                                   showError(ExceptionHandle.handleException(e), ExceptionHandle.errorCode)
                               }
                           })
        addSubscription(disposable1)
    }

    /**
     * Sets a password for phone. On success the returned user is stored exactly as in
     * doUserPasswordHasCode.
     */
    override fun doUserPassword(phone: String, passWord: String) {
        checkViewAttachedAndLogin()
        mRootView?.showLoading()
        val map = mutableMapOf<String, String>().apply {
            this["phone"] = phone
            this["passWord"] = passWord
        }
        val disposable1 = model
                .doUserPassword(map)
                .subscribe({ response ->
                               mRootView?.apply {
                                   dismissLoading()
                                   if (response.status != 0) {
                                       showError(response.msg, response.status)
                                   } else {
                                       val list = JSON.parseObject(JSON.toJSONString(response.data), User::class.java)
                                       if (!list.item.isEmpty()) {
                                           MyApplication.user.value = list.item[0]
                                           UserDaoOpe.instance.insertOrReplace(list.item[0])
                                           setUserPassword(list.item[0])
                                       }
                                   }
                                   Logger.d("doUserPassword")
                               }
                           }, { e: Throwable ->
                               mRootView?.apply {
                                   e.printStackTrace()
                                   dismissLoading()
                                   showError(ExceptionHandle.handleException(e), ExceptionHandle.errorCode)
                               }
                           })
        addSubscription(disposable1)
    }

    /**
     * Changes the password from oPassWord to nPassWord.
     */
    override fun doUserUpdatePassword(phone: String, oPassWord: String, nPassWord: String) {
        checkViewAttachedAndLogin()
        mRootView?.showLoading()
        val map = mutableMapOf<String, String>().apply {
            this["phone"] = phone
            this["oPassWord"] = oPassWord
            this["nPassWord"] = nPassWord
        }
        val disposable1 = model
                .doUpdatePassword(map)
                .subscribe({ response ->
                               mRootView?.apply {
                                   dismissLoading()
                                   // 0, -2 and -1 are results the view interprets itself through
                                   // setUserUpdatePassword. Only other statuses become error
                                   // messages.
                                   when (response.status) {
                                       0, -2, -1 -> {
                                           setUserUpdatePassword(response.status)
                                       }
                                       else -> showError(response.msg, response.status)
                                   }
                                   Logger.d("doUpdatePassword")
                               }
                           }, { e: Throwable ->
                               mRootView?.apply {
                                   e.printStackTrace()
                                   dismissLoading()
                                   showError(ExceptionHandle.handleException(e), ExceptionHandle.errorCode)
                               }
                           })
        addSubscription(disposable1)
    }

    override fun doCustomCategoryFile(updateTimestamp: Long, fileId: String, currentPage: Int) {
        if (!checkHasSpace()) return
        checkDeviceSpace(UrlConstant.deviceSpaceNas.value!!, DoCustomCategoryFileCallback(this, updateTimestamp, fileId, currentPage))
    }

    override fun doDeleteFile(vararg fileBeans: FileBean) {
        if (!checkHasSpace()) return
        // arrayOf(*fileBeans) copies the vararg into a new array for DoDeleteFileCallback.
        checkDeviceSpace(UrlConstant.deviceSpaceNas.value!!, DoDeleteFileCallback(this, arrayOf(*fileBeans)))
    }

    override fun doDeleteFile(fileBeans: List<FileBean>) {
        if (!checkHasSpace()) return
        // List overload, which uses its own callback, DoDeleteFileCallback2.
        checkDeviceSpace(UrlConstant.deviceSpaceNas.value!!, DoDeleteFileCallback2(this, fileBeans))
    }

    override fun doMoveFileOrCategory(fileBean: FileBean, parentId: String) {
        if (!checkHasSpace()) return
        // Uses the same gate as the rename: the move is sent only when the space answered and the
        // ping bean is marked isResult. Otherwise loading is closed and the outcome is only
        // logged.
        checkDeviceSpace(UrlConstant.deviceSpaceNas.value!!, { resultData, result, pingNetBean ->
            if (result) {
                if (pingNetBean != null && pingNetBean.isResult) {
                    if (CheckFileType.checkIsDir(fileBean)) {
                        doMoveCategory(fileBean, parentId)
                    } else {
                        doMoveFile(fileBean, parentId)
                    }
                } else {
                    mRootView?.dismissLoading()
                    Logger.d("doRemoveFile $pingNetBean")
                }
            } else {
                mRootView?.dismissLoading()
                Logger.d("doRemoveFile result false")
            }
        })
    }

    /**
     * Moves a folder. addSpaceIdAndParentId sends no parent_id when parentId is "0" or empty.
     */
    private fun doMoveCategory(fileBean: FileBean, parentId: String) {
        val map = mutableMapOf<String, String>().apply {
            this["id"] = fileBean.fileId
            addSpaceIdAndParentId(this, parentId)
        }
        val disposable1 = model
                .doMoveCategory(map)
                .subscribe({ response ->
                               mRootView?.apply {
                                   dismissLoading()
                                   if (response.status != 0) {
                                       showError(response.msg, response.status)
                                   } else {
                                       // Status 0 returns the moved item. Its timeout, path,
                                       // snapshot and name are copied onto the caller's bean,
                                       // which is then reported as moved to parentId.
                                       val f = JSON.parseObject(JSON.toJSONString(response.data), FileBean::class.java)
                                       fileBean.time_out = f.time_out
                                       fileBean.setFilePath(f.getFilePath())
                                       fileBean.setFileSnapshot(f.getFileSnapshot())
                                       fileBean.setFileName(f.getFileName())
                                       setRemoveFile(listOf(fileBean), parentId)
                                   }
                                   Logger.d("doMoveCategory" + JsonPrint.toJsonString(response))
                               }
                           }, { e: Throwable ->
                               mRootView?.apply {
                                   dismissLoading()
                                   showError(ExceptionHandle.handleException(e), ExceptionHandle.errorCode)
                               }
                           })
        addSubscription(disposable1)
    }

    /**
     * File counterpart of doMoveCategory, with the same map rules and the same in-place update of
     * the caller's bean.
     */
    private fun doMoveFile(fileBean: FileBean, parentId: String) {
        val map = mutableMapOf<String, String>().apply {
            this["id"] = fileBean.fileId
            addSpaceIdAndParentId(this, parentId)
        }
        val disposable1 = model
                .doMoveFile(map)
                .subscribe({ response ->
                               mRootView?.apply {
                                   dismissLoading()
                                   if (response.status != 0) {
                                       showError(response.msg, response.status)
                                   } else {
                                       val f = JSON.parseObject(JSON.toJSONString(response.data), FileBean::class.java)
                                       fileBean.time_out = f.time_out
                                       fileBean.setFilePath(f.getFilePath())
                                       fileBean.setFileSnapshot(f.getFileSnapshot())
                                       fileBean.setFileName(f.getFileName())
                                       setRemoveFile(listOf(fileBean), parentId)
                                   }
                                   Logger.d("doMoveFile" + JsonPrint.toJsonString(response))
                               }
                           }, { e: Throwable ->
                               mRootView?.apply {
                                   dismissLoading()
                                   showError(ExceptionHandle.handleException(e), ExceptionHandle.errorCode)
                               }
                           })
        addSubscription(disposable1)
    }

    override fun doMoveFileOrCategory(fileBeans: List<FileBean>, parentId: String) {
        if (!checkHasSpace()) return
        // List overload. MoveFileCallback receives all the beans and the target parent.
        checkDeviceSpace(UrlConstant.deviceSpaceNas.value!!, MoveFileCallback(this, fileBeans, parentId))
    }

    override fun doDeleteCategory(
        fileBeans: Array<FileBean>,
        deleteAllContentFlag: String
    ) {
        if (!checkHasSpace()) {
            return
        }
        // deleteAllContentFlag is forwarded unchanged to DoDeleteCategoryCallback.
        checkDeviceSpace(
            UrlConstant.deviceSpaceNas.value!!,
            DoDeleteCategoryCallback(this, fileBeans, deleteAllContentFlag)
        )
    }

    override fun doAllPicture(currentPage: Int) {
        if (!checkHasSpace()) {
            return
        }
        checkDeviceSpace(
            UrlConstant.deviceSpaceNas.value!!,
            AllPictureResultHandler(this, currentPage)
        )
    }

    /**
     * Pings url directly, without the space checks, and reports the outcome through setPing.
     */
    override fun doPing(url: String) {
        checkViewAttachedAndLogin()
        mRootView?.showLoading()
        val pingNetBean = PingNetBean(url + "/api/v1/ping")
        addSubscription(model.doPing(pingNetBean.url).subscribe({ response ->
                mRootView?.let {
                    it.dismissLoading()
                    // Any emitted response counts as reachable; the body is not inspected.
                    pingNetBean.isResult = true
                    it.setPing(pingNetBean.isResult)
                    Logger.d("doPing" + JsonPrint.toJsonString(response))
                }

            }
            ) { throwable ->
                mRootView?.let {
                    // On error, setPing(false) comes before loading is dismissed and before the
                    // message is shown.
                    pingNetBean.isResult = false
                    it.setPing(pingNetBean.isResult)
                    throwable.printStackTrace()
                    it.dismissLoading()
                    it.showError(
                        ExceptionHandle.handleException(throwable),
                        ExceptionHandle.errorCode
                    )
                }

            })
    }

    override fun doUserMark(
        fileBeans: Array<FileBean>,
        mark: String,
    ) {
        if (!checkHasSpace()) {
            return
        }
        // fileBeans and mark go into UserMarkCallback once the current space passes the checks.
        checkDeviceSpace(
            UrlConstant.deviceSpaceNas.value!!,
            UserMarkCallback(this, fileBeans, mark)
        )
    }

    override fun doClearUserMark(
        fileBeans: Array<FileBean>,
        mark: String,
    ) {
        if (!checkHasSpace()) {
            return
        }
        // Clears the mark through DoClearUserMarkCallback.
        checkDeviceSpace(
            UrlConstant.deviceSpaceNas.value!!,
            DoClearUserMarkCallback(this, fileBeans, mark)
        )
    }

    override fun doAI(aiFlag: String, currentPage: Int) {
        if (!checkHasSpace()) {
            return
        }
        // aiFlag and the page go into DoAiResultHandler.
        checkDeviceSpace(
            UrlConstant.deviceSpaceNas.value!!,
            DoAiResultHandler(this, currentPage, aiFlag)
        )
    }

    override fun doRecycleBin(currentPage: Int) {
        if (!checkHasSpace()) {
            return
        }
        // Loads one page of the recycle bin once the space check passes.
        checkDeviceSpace(
            UrlConstant.deviceSpaceNas.value!!,
            RecycleBinCallback(this, currentPage)
        )
    }

    override fun doRecycleBinRestore(vararg fileBeans: FileBean) {
        if (!checkHasSpace()) {
            return
        }
        // The vararg array is passed on as it is, without a copy.
        checkDeviceSpace(
            UrlConstant.deviceSpaceNas.value!!,
            RecycleBinRestoreCallback(this, fileBeans)
        )
    }

    override fun doRecycleBinRestore(fileBeans: List<FileBean>) {
        if (!checkHasSpace()) {
            return
        }
        checkDeviceSpace(
            UrlConstant.deviceSpaceNas.value!!,
            RecycleBinRestoreAltCallback(this, fileBeans)
        )
    }

    override fun doRecycleBinDelete(fileBeans: List<FileBean>) {
        if (!checkHasSpace()) {
            return
        }
        // toMutableList makes a new list, so changes RecycleBinDeleteCallback makes to it do not
        // touch the caller's list.
        checkDeviceSpace(
            UrlConstant.deviceSpaceNas.value!!,
            RecycleBinDeleteCallback(this, fileBeans.toMutableList())
        )
    }

    /**
     * Loads space management data for raid_id from url. The url and the device bean travel in the
     * callback.
     */
    override fun doSpaceManagerData(
        currentPage: Int,
        raid_id: String,
        url: String,
        deviceBean: DeviceBean
    ) {
        if (!checkHasSpace()) {
            return
        }
        // Only this space request marks uid and hash parameters; checkDeviceSpace takes no such
        // arguments, so its toast and login flags stay at their defaults.
        val isParamsUid = true
        val isParamsHash = true
        checkDeviceSpace(
            UrlConstant.deviceSpaceNas.value!!,
            DoSpaceManagerDataCallback(this, currentPage, raid_id, url, deviceBean),
            isShowToast = true,
            isLogin = false
        )
    }

    override fun doAddSpace(
        spaceSize: String,
        name: String,
        raid_id: String,
        url: String,
        deviceBean: DeviceBean
    ) {
        if (!checkHasSpace()) {
            return
        }
        // Creates a space of spaceSize on raid_id. All parameters travel in
        // DoAddSpaceResultHandler.
        checkDeviceSpace(
            UrlConstant.deviceSpaceNas.value!!,
            DoAddSpaceResultHandler(this, spaceSize, name, raid_id, url, deviceBean)
        )
    }

    /**
     * Adds the current user to spaceId by calling the device's bind_space endpoint directly, with
     * no reachability or token check.
     */
    override fun doSpaceAddUser(device_id: String, spaceId: String, url: String) {
        checkViewAttachedAndLogin()
        val map = mutableMapOf(
            "uid" to (MyApplication.user.value?.uid ?: ""),
            "device_id" to device_id,
            "space_id" to spaceId
        )
        // The hash is built from the stored phone and password through Base64Utils.loginNasString.
        // With no user, both are empty strings.
        val nas = EncryPasswordToNAS(
            MyApplication.user.value?.phone ?: "",
            MyApplication.user.value?.passWord ?: ""
        )
        map["hash"] = Base64Utils.loginNasString(nas)
        mRootView?.showLoading()
        // The path /api/v1/device/bind_space is appended to url.
        addSubscription(model.doSpaceAddUser(map, url + "/api/v1/device/bind_space")
            .subscribe(
                { response ->
                    mRootView?.let {
                        it.dismissLoading()
                        if (response.status != 0) {
                            it.showError(response.msg, response.status)
                        } else {
                            it.setSpaceAddUser()
                        }
                        Logger.d("doSpaceAddUser" + JsonPrint.toJsonString(response))
                    }
                },
                { throwable ->
                    mRootView?.let {
                        it.dismissLoading()
                        it.showError(
                            ExceptionHandle.handleException(throwable),
                            ExceptionHandle.errorCode
                        )
                    }
                }
            ))
    }

    /**
     * Fetches device details from a host given by the caller.
     */
    override fun doDeviceInfo(url: String) {
        checkViewAttachedAndLogin()
        mRootView?.showLoading()
        addSubscription(
            model.doDeviceInfo("http://" + url + ":3000/api/v1/qrcode")
                .subscribe({ response ->
                    mRootView?.let {
                        it.dismissLoading()
                        if (response.status != 0) {
                            it.showError(response.msg, response.status)
                        } else {
                            it.setDeviceInfo(
                                JSON.parseObject(JSON.toJSONString(response.data), ScanDeviceEntity::class.java).item
                            )
                        }
                        Logger.d("doDeviceInfo" + JsonPrint.toJsonString(response))
                    }

                }
                ) { throwable ->
                    mRootView?.let {
                        it.dismissLoading()
                        it.showError(
                            ExceptionHandle.handleException(throwable),
                            ExceptionHandle.errorCode
                        )

                    }

                })
    }

    override fun doMovies(
        flag: String,
        currentPage: Int,
        updateTime: Long,
    ) {
        if (!checkHasSpace()) {
            return
        }
        // Only currentPage goes into MoviesCallback.
        checkDeviceSpace(
            UrlConstant.deviceSpaceNas.value!!,
            MoviesCallback(this, currentPage)
        )


    }

    /**
     * Updates profile fields from map. isShowLoading decides whether loading is shown, but
     * dismissLoading is called on every outcome. isShowToast gates both status errors and network
     * errors.
     */
    override fun doUserInformation(map: MutableMap<String, String>, isShowToast: Boolean, isShowLoading: Boolean) {
        checkViewAttachedAndLogin()
        if (isShowLoading) {
            mRootView?.showLoading()
        }
        // The caller's map gets uid set in place.
        map["uid"] = MyApplication.user.value?.uid ?: ""
        addSubscription(model.doUserInformation(map).subscribe({
            mRootView?.let { view ->
                view.dismissLoading()
                when (it.status) {
                    1 -> {
                        val user = JSON.parseObject(JSON.toJSONString(it.data), User::class.java)
                        // Status 1 with a user replaces MyApplication.user, saves the user and
                        // then notifies the view. The safe calls cover a null parse result.
                        if (user?.item?.isNotEmpty() == true) {
                            MyApplication.user.value = user.item[0]
                            UserDaoOpe.getInstance().insertOrReplace(user.item[0])
                            view.setUserInformation(user.item[0])
                        }
                    }
                    else ->

                        if (isShowToast) {
                            view.showError(it.msg, it.status)
                        }
                }
                Logger.d("doUserInformation" + JsonPrint.toJsonString(it))
            }

        }
        ) { throwable ->
            mRootView?.let {
                it.dismissLoading()
                if (isShowToast) {
                    it.showError(
                        ExceptionHandle.handleException(throwable),
                        ExceptionHandle.errorCode
                    )
                }
            }
        })
    }

    /**
     * Logs in through a third-party platform with the caller's map.
     */
    override fun doUserPlatformLogin(map: Map<String, String>) {
        checkViewAttachedAndLogin()
        mRootView?.showLoading()
        addSubscription(
            model.doUserPlatformLogin(map)
                .subscribe({ response ->
                    mRootView?.let {
                        it.dismissLoading()
                        when (response.status) {
                            1 -> {
                                val user = JSON.parseObject(JSON.toJSONString(response.data), User::class.java)
                                // On status 1 the user is saved to the database, but unlike
                                // doUserInformation this method does not set MyApplication.user.
                                if (user?.item?.isNotEmpty() == true) {
                                    UserDaoOpe.getInstance().insertOrReplace(user.item[0])
                                    it.setUserPlatformLogin(user.item[0])
                                }

                            }
                            else -> it.showError(response.msg, response.status)
                        }
                        Logger.d("doUserPlatformLogin" + JsonPrint.toJsonString(response))
                    }

                }
                ) { throwable ->
                    mRootView?.let {
                        it.dismissLoading()
                        it.showError(
                            ExceptionHandle.handleException(throwable),
                            ExceptionHandle.errorCode
                        )
                    }

                })
    }

    /**
     * 用户绑定第三方平台
     */
    override fun doUserBindPlatform(triInf: TripartiteInf, isShowToast: Boolean, isShowLoading: Boolean) {
        // Binds a third-party platform to the current user.
        checkViewAttachedAndLogin()
        if (isShowLoading) {
            mRootView?.showLoading()
        }
        val uid = if (MyApplication.user.value != null) MyApplication.user.value!!.uid else ""
        val map: MutableMap<String, String> = mutableMapOf(
                "uid" to uid,
                "platform" to triInf.platform,
                "platform_userId" to triInf.platform_userId,
                "nickname" to triInf.nickname,
                "headimgurl" to triInf.headimgurl
        )
        val disposable: Disposable = model.doUserBindPlatform(map)
                .subscribe(
                        //成功
                        {
                            mRootView?.apply {
                                dismissLoading()
                                // Success is status 1. The response data is not read; the binding
                                // is recorded locally instead.
                                if (it.status != 1) {
                                    if (isShowToast)
                                        showError(it.msg, it.status)
                                } else {
                                    (MyApplication.user.value as? UserBean)?.let { user ->
                                        val platformList = user.platformList
                                        // Only a current user that is a UserBean is updated. An
                                        // existing list gets triInf appended unless contains
                                        // already finds it, and a null list becomes a one-element
                                        // list. The user is saved only when it changed.
                                        if (platformList != null) {
                                            if (!platformList.contains(triInf)) {
                                                platformList.add(triInf)
                                                UserDaoOpe.instance.insertOrReplace(user)
                                            }
                                        } else {
                                            val tripartiteInves = arrayListOf(triInf)
                                            user.platformList = tripartiteInves
                                            UserDaoOpe.instance.insertOrReplace(user)
                                        }
                                    }
                                }
                                Logger.d("doUserBindPlatform" + JsonPrint.toJsonString(it))
                            }
                        },
                        //失败
                        {
                            mRootView?.apply {
                                dismissLoading()
                                if (isShowToast)
                                    showError(ExceptionHandle.handleException(it), ExceptionHandle.errorCode)
                            }
                        }
                )
        addSubscription(disposable)
    }

    /**
     * 查询设备WIFI
     */
    override fun doDeviceWifi() {
        // Reads device Wi-Fi information. This call passes no URL or parameters to the model.
        checkViewAttachedAndLogin()
        mRootView?.showLoading()
        val disposable: Disposable = model.doDeviceWifi()
                .subscribe(
                        //成功
                        {
                            mRootView?.apply {
                                dismissLoading()
                                // No status is checked. The response object is serialized and
                                // parsed again, and anything that is not a JSON object reaches
                                // setDeviceWifi as null.
                                val string = JSON.toJSONString(it)
                                val parse = JSON.parse(string)
                                setDeviceWifi(parse as? Map<*, *>)
                                Logger.d("doDeviceWifi" + JsonPrint.toJsonString(it))
                            }
                        },
                        //失败
                        {
                            mRootView?.apply {
                                dismissLoading()
                                showError(ExceptionHandle.handleException(it), ExceptionHandle.errorCode)
                            }
                        }
                )
        addSubscription(disposable)
    }

    /**
     * 配置设备Wifi
     */
    override fun doConfigDeviceWifi(deviceConfig: DeviceConfigWifiEntity) {
        checkViewAttachedAndLogin()
        mRootView?.showLoading()
        // The entity is turned into a JSON tree and serialized, then sent as a raw
        // application/json body instead of form fields.
        val string = JSON.toJSONString(JSON.toJSON(deviceConfig))
        val body = RequestBody.create("application/json; charset=utf-8".toMediaTypeOrNull(), string)
        val disposable: Disposable = model.doConfigDeviceWifi(body)
                .subscribe(
                        //成功
                        {
                            mRootView?.apply {
                                dismissLoading()
                                val null_return = "接口返回值为空"
                                var hashMap: String = JSON.toJSONString(it)
                                val parse = JSON.parse(hashMap) as? Map<*, *>
                                if (parse != null) {
                                    // Success is recognized only by an exact match between the
                                    // status text and the literal below. Any other text is shown
                                    // as the error; a missing status shows the empty-response
                                    // text. Both use ExceptionHandle.errorCode.
                                    val status: String? = parse["status"] as String?
                                    if ("success: got it" == status) {
                                        setConfigDeviceWifi()
                                    } else {
                                        showError(status
                                                ?: null_return, ExceptionHandle.errorCode)
                                    }
                                } else {
                                    // A body that does not parse to a JSON object shows the fixed
                                    // empty-response text.
                                    showError(null_return, ExceptionHandle.errorCode)
                                }
                                Logger.d("doConfigDeviceWifi" + JsonPrint.toJsonString(it))
                            }
                        },
                        //失败
                        {
                            mRootView?.apply {
                                dismissLoading()
                                showError(ExceptionHandle.handleException(it), ExceptionHandle.errorCode)
                            }
                        }
                )
        addSubscription(disposable)
    }

    /**
     * 上报手机信息
     */
    override fun doUserDeviceInformation(map: Map<String, String>) {
        if(!checkHasSpace()) return
        val deviceSpaceNas = UrlConstant.deviceSpaceNas.value!!
        // map goes unchanged into UserDeviceInformationCallback.
        checkDeviceSpace(deviceSpaceNas, UserDeviceInformationCallback(this, map))
    }

    /**
     * 添加书签
     */
    override fun doAddBookmark(url: String, name: String, isCollection: Boolean, collection_id: String?) {
        checkViewAttachedAndLogin()
        mRootView?.showLoading()
        val uid = if (MyApplication.user.value != null) MyApplication.user.value!!.uid else ""
        val map: MutableMap<String, String> = mutableMapOf(
                "uid" to uid,
                "url" to url,
                "name" to name
        )
        collection_id?.let { map["collection_id"] = it }
        // type is "1" for a collection and "0" otherwise. collection_id is added only when it is
        // given.
        if (isCollection) {
            map["type"] = "1"
        } else {
            map["type"] = "0"
        }
        val disposable: Disposable = model.doAddBookmark(map)
                .subscribe(
                        //成功
                        {
                            mRootView?.apply {
                                dismissLoading()
                                if (it.status != 0) {
                                    showError(it.msg, it.status)
                                } else {
                                    val bookMarkEntity = JSON.parseObject(JSON.toJSONString(it.data), BookMarkEntity::class.java)
                                    // Only the first returned bookmark goes to the view. An empty
                                    // list produces no callback.
                                    if (bookMarkEntity.item.isNotEmpty()) {
                                        setAddBookmark(bookMarkEntity.item[0])
                                    }
                                }
                                Logger.d("doAddBookmark" + JsonPrint.toJsonString(it))
                            }
                        },
                        //失败
                        {
                            mRootView?.apply {
                                dismissLoading()
                                showError(ExceptionHandle.handleException(it), ExceptionHandle.errorCode)
                            }
                        }
                )
        addSubscription(disposable)
    }

    /**
     * 删除书签
     */
    override fun doDeleteBookmark(bookMarkBean: BookMarkBean) {
        checkViewAttachedAndLogin()
        mRootView?.showLoading()
        val uid = if (MyApplication.user.value != null) MyApplication.user.value!!.uid else ""
        val map: MutableMap<String, String> = mutableMapOf(
                "uid" to uid,
                "mark_id" to bookMarkBean.mark_id
        )
        // Only uid and the bean's mark_id are sent. On status 0 the caller's own bean is returned
        // to setDeleteBookmark.
        val disposable: Disposable = model.doDeleteBookmark(map)
                .subscribe(
                        //成功
                        {
                            mRootView?.apply {
                                dismissLoading()
                                if (it.status != 0) {
                                    showError(it.msg, it.status)
                                } else {
                                    setDeleteBookmark(bookMarkBean)
                                }
                                Logger.d("doDeleteBookmark" + JsonPrint.toJsonString(it))
                            }
                        },
                        //失败
                        {
                            mRootView?.apply {
                                dismissLoading()
                                showError(ExceptionHandle.handleException(it), ExceptionHandle.errorCode)
                            }
                        }
                )
        addSubscription(disposable)
    }

    /**
     * 收藏书签（取消）
     */
    override fun doCollectionBookmark(id: String) {
        checkViewAttachedAndLogin()
        mRootView?.showLoading()
        val uid = if (MyApplication.user.value != null) MyApplication.user.value!!.uid else ""
        val map: MutableMap<String, String> = mutableMapOf(
                "uid" to uid,
                "id" to id
        )
        // Toggles the collection state of bookmark id. The first returned bookmark goes to the
        // view.
        val disposable: Disposable = model.doCollectionBookmark(map)
                .subscribe(
                        //成功
                        {
                            mRootView?.apply {
                                dismissLoading()
                                if (it.status != 0) {
                                    showError(it.msg, it.status)
                                } else {
                                    val bookMarkEntity = JSON.parseObject(JSON.toJSONString(it.data), BookMarkEntity::class.java)
                                    if (bookMarkEntity.item.isNotEmpty()) {
                                        setCollectionBookmark(bookMarkEntity.item[0])
                                    }

                                }
                                Logger.d("doCollectionBookmark" + JsonPrint.toJsonString(it))
                            }
                        },
                        //失败
                        {
                            mRootView?.apply {
                                dismissLoading()
                                showError(ExceptionHandle.handleException(it), ExceptionHandle.errorCode)
                            }
                        }
                )
        addSubscription(disposable)
    }


    /**
     * 查询书签
     */
    override fun doQueryBookmark(currentPage: Int) {
        checkViewAttachedAndLogin()
        mRootView?.showLoading()
        val uid = if (MyApplication.user.value != null) MyApplication.user.value!!.uid else ""
        val map: MutableMap<String, String> = mutableMapOf(
                "uid" to uid,
                "page" to currentPage.toString()
        )
        // Requests one page of bookmarks. On status 0 the whole BookMarkEntity goes to the view.
        val disposable: Disposable = model.doQueryBookmark(map)
                .subscribe(
                        //成功
                        {
                            mRootView?.apply {
                                dismissLoading()
                                if (it.status != 0) {
                                    showError(it.msg, it.status)
                                } else {
                                    val bookMarkEntity = JSON.parseObject(JSON.toJSONString(it.data), BookMarkEntity::class.java)
                                    setQueryBookmark(bookMarkEntity)
                                }
                                Logger.d("doQueryBookmark" + JsonPrint.toJsonString(it))
                            }
                        },
                        //失败
                        {
                            mRootView?.apply {
                                dismissLoading()
                                showError(ExceptionHandle.handleException(it), ExceptionHandle.errorCode)
                            }
                        }
                )
        addSubscription(disposable)
    }

    //上报收藏
    override fun doReportBookmark(id:String,reasion:String,custom_resion: String?) {
        checkViewAttachedAndLogin()
        mRootView?.showLoading()

        val uid = if (MyApplication.user.value != null) {
            MyApplication.user.value!!.uid
        } else {
            ""
        }
        // The key spellings reasion and custom_resion are sent exactly as written, so renaming
        // them changes the request. custom_resion is added only when it is non-null.
        val map = mutableMapOf<String, String>()

        map["uid"] = uid
        map["mark_id"] = id
        map["reasion"] = reasion

        if (custom_resion != null) {
            map["custom_resion"] = custom_resion
        }
        val disposable = model.doReportBookmark(map)
                .subscribe(
                    { response ->
                        mRootView?.let {
                            mRootView!!.dismissLoading()
                            if (response.status != 0) {
                                mRootView?.showError(response.msg,response.status)
                            } else {
                                mRootView?.setReportBookmark()
                            }
                            Logger.d("doReportBookmark"+JsonPrint.toJsonString(response))
                        }
                    },
                    { throwable ->
                        mRootView?.let {
                            mRootView!!.dismissLoading()
                            it.showError(ExceptionHandle.handleException(throwable),ExceptionHandle.errorCode)
                        }
                    })
        addSubscription(disposable)
    }

    //收藏内容
    override fun doDiscoverBookmark() {
        checkViewAttachedAndLogin()
        mRootView?.showLoading()

        val uid = if (MyApplication.user.value != null) {
            MyApplication.user.value!!.uid
        } else {
            ""
        }
        val map = mutableMapOf<String, String>()
        map["uid"] = uid

        // Status 0 passes the parsed BookMarkEntity without checking its item list.
        val disposable = model.doDiscoverBookmark(map)
                .subscribe(
                    { response ->
                        mRootView?.let {
                            mRootView!!.dismissLoading()
                            if (response.status != 0) {
                                mRootView?.showError(response.msg,response.status)
                            } else {
                                mRootView?.setDiscoverBookmark(JSON.parseObject(JSON.toJSONString(response.data), BookMarkEntity::class.java))
                            }
                            Logger.d("doDiscoverBookmark"+JsonPrint.toJsonString(response))
                        }
                },
                    { throwable ->
                        mRootView?.let {
                            mRootView!!.dismissLoading()
                            it.showError(ExceptionHandle.handleException(throwable),ExceptionHandle.errorCode)
                        }
                    })
        addSubscription(disposable)
    }

    //APK版本
    override fun doCheckApkVersion(currentVersion:String) {
        // Only view attachment is checked, so this runs without a login. No uid is sent and no
        // loading dialog is used.
        checkViewAttached()

        val map = mapOf("version" to currentVersion)

        val disposable = model.doCheckApkVersion(map)
                .subscribe({ response ->
                    mRootView?.let {
                        // Status 1 with at least one item passes the first version entry. An empty
                        // list produces no callback.
                        if (response.status != 1) {
                            mRootView?.showError(response.msg,response.status)
                        } else {
                            val result = JSON.parseObject(JSON.toJSONString(response.data), VersionBeanList::class.java)
                            if (result.item.size>0) {
                                mRootView?.setCheckApkVersion(result.item[0])
                            }
                        }
                        Logger.d("doCheckApkVersion"+JsonPrint.toJsonString(response))
                    }
                }, { throwable ->
                    mRootView?.let {

                        it.showError(ExceptionHandle.handleException(throwable),ExceptionHandle.errorCode)

                    }
                })
        addSubscription(disposable)
    }

    //发送TV
    override fun doSendUseToTV(route:String) {
        checkViewAttachedAndLogin()

        val map = mutableMapOf<String, String>()

        // Only a non-null phone, avatar URL and nickname are added, under tel, headerCode and
        // nickName. With no user the map is empty.
        val user = (MyApplication.user.value as UserBean?)
        if (user != null) {
            map["uid"] = user.uid
            if (user.phone != null) {
                map["tel"] = user.phone
            }
            if (user.headImgUrl != null) {
                map["headerCode"] = user.headImgUrl
            }
            if (user.nickname != null) {
                map["nickName"] = user.nickname
            }
        }

        mRootView?.showLoading()

        // route is passed to the model together with the map.
        val disposable = model.doSendUseToTV(map,route)
                .subscribe({ response ->
                    mRootView?.let {
                        mRootView!!.dismissLoading()
                        if (response.status != 0) {
                            mRootView?.showError(response.msg,response.status)
                        } else {
                            mRootView?.setSendUseToTV()
                        }
                        Logger.d("doSendUseToTV"+JsonPrint.toJsonString(response))
                    }
                }, { throwable ->
                    mRootView?.let {
                        mRootView!!.dismissLoading()
                        it.showError(ExceptionHandle.handleException(throwable),ExceptionHandle.errorCode)
                    }
                })
        addSubscription(disposable)
    }


   //取消收藏
    override fun doRemoveCollected(vararg fileBeans: FileBean) {
        if (!checkHasSpace()) return

        // Copies the vararg into a new array for RemoveCollectedCallback.
        checkDeviceSpace(UrlConstant.deviceSpaceNas.value!!,
                RemoveCollectedCallback(this,arrayOf(*fileBeans)))

    }

    //收藏
    override fun doCollected(vararg fileBeans: FileBean) {
        if (!checkHasSpace()) return

        // Makes the same copy, here for DoCollectedCallback.
        checkDeviceSpace(UrlConstant.deviceSpaceNas.value!!,
                DoCollectedCallback(this,arrayOf(*fileBeans)))
    }

    //查询用户充值空间
    override fun doUserSpace(isLogin: Boolean) {
        checkViewAttached()

        // isLogin only decides whether loading is shown; dismissLoading runs on every outcome.
        if (isLogin) {
            mRootView?.showLoading()
        }

        val uid = if (MyApplication.user.value != null) {
            MyApplication.user.value!!.uid
        } else {
            ""
        }
        val map = mutableMapOf<String, String>()
        map["uid"] = uid

        val disposable = model.doUserSpace(map)
                .subscribe({ response ->
                    mRootView?.let {
                        mRootView!!.dismissLoading()
                        // Status 1 is success, and the whole DeviceSpaceListBean goes to
                        // setUserSpace.
                        if (response.status != 1) {
                            mRootView?.showError(response.msg,response.status)
                        } else {
                            mRootView?.setUserSpace(JSON.parseObject(JSON.toJSONString(response.data), DeviceSpaceListBean::class.java))
                        }
                        Logger.d("doUserSpace"+JsonPrint.toJsonString(response))
                    }
                }, { throwable ->
                    mRootView?.let {
                        mRootView!!.dismissLoading()
                        it.showError(ExceptionHandle.handleException(throwable),ExceptionHandle.errorCode)
                    }
                })
        addSubscription(disposable)
    }

    //查询分享列表给我的空间
    override fun doUserShareSpace(currentPage:Int) {
        // Loads one page of spaces shared with the current user. Status 1 is success.
        checkViewAttachedAndLogin()

        mRootView?.showLoading()

        val uid = if (MyApplication.user.value != null) {
            MyApplication.user.value!!.uid
        } else {
            ""
        }
        val map = mutableMapOf<String, String>()
        map["uid"] = uid
        map["page"] = currentPage.toString()

        val disposable = model.doUserShareSpace(map)
                .subscribe({ response ->
                    mRootView?.let {
                        mRootView!!.dismissLoading()
                        if (response.status != 1) {
                            mRootView?.showError(response.msg,response.status)
                        } else {
                            mRootView?.setUserShareSpace(JSON.parseObject(JSON.toJSONString(response.data), DeviceSpaceShareListBean::class.java))
                        }
                        Logger.d("doUserShareSpace"+JsonPrint.toJsonString(response))
                    }
                }, { throwable ->
                    mRootView?.let {
                        mRootView!!.dismissLoading()
                        it.showError(ExceptionHandle.handleException(throwable),ExceptionHandle.errorCode)
                    }
                })
        addSubscription(disposable)
    }

    //查询RAID的状态
    override fun doRaidProgress(url: String) {
        if (!checkHasSpace()) return

        // url travels in RaidProgressCallback.
        checkDeviceSpace(UrlConstant.deviceSpaceNas.value!!,RaidProgressCallback(this,url))

    }

    //修改设备名字
    override fun doRenameDevice(url: String, name: String, deviceBean: DeviceBean) {
        if (!checkHasSpace()) return

        // name, deviceBean and url travel in RenameDeviceCallback.
        checkDeviceSpace(UrlConstant.deviceSpaceNas.value!!,RenameDeviceCallback(this,name,deviceBean,url))

    }

    //修改空间名字
    override fun doRenameDeviceSpace(url: String, name: String, deviceSpace: DeviceSpaceBean) {
        // Renames deviceSpace by calling url directly with that space's token. Only checkHasSpace
        // runs first, so there is no reachability ping and no token-expiry check.
        if (!checkHasSpace()) return

        mRootView?.showLoading()

        val uid = if (MyApplication.user.value != null) {
            MyApplication.user.value!!.uid
        } else {
            ""
        }

        val map = mutableMapOf<String, String>()
        map["uid"] = uid
        map["new_name"] = name
        map["space_id"] = deviceSpace.id.toLong().toString()


        val disposable = model.doRenameDeviceSpace(map,url,"Bearer " + deviceSpace.space_token)
            .subscribe({ response ->
            mRootView?.let {
                mRootView!!.dismissLoading()
                if (response.status != 0) {
                    mRootView?.showError(response.msg,response.status)
                } else {
                    // On success the new name and the same bean go back to the view; the bean
                    // itself is not renamed here.
                    mRootView?.setRenameDeviceSpace(name,deviceSpace)
                }
                Logger.d("doRenameDeviceSpace"+JsonPrint.toJsonString(response))
            }
        }, { throwable ->
            mRootView?.let {
                mRootView!!.dismissLoading()
                it.showError(ExceptionHandle.handleException(throwable),ExceptionHandle.errorCode)
            }
        })
        addSubscription(disposable)
    }

    override fun doVideoLib(fileId: String, currentPage: Int, type: String) {
        if (!checkHasSpace()) {
            return
        }
        // The listener receives the space, the reachability flag and the ping bean, and reads only
        // the first. projectId stays empty unless that bean is a NasBean with a non-empty
        // projectId.
        checkDeviceSpace(UrlConstant.deviceSpaceNas.value!!, { t1, t2, t3 ->
            var projectId = ""
            if (t1 is NasBean && !t1.projectId.isNullOrEmpty()) {
                projectId = t1.projectId
            }
            val map = mutableMapOf("currentPage" to currentPage.toString(), "projectId" to projectId)
            var disposable = model
                    .doVideoLib(map)
                    .subscribe({ t ->
                        if (t.status == 1) {
                            // Status 1 passes a parsed PublicAlbum to the view.
                            mRootView?.setVideoLib(JSON.parseObject(JSON.toJSONString(t.data), PublicAlbum::class.java))
                        } else {
                            mRootView?.showError(t.msg, t.status)
                        }
                        Logger.d("doVideoLib" + JsonPrint.toJsonString(t))
                    }, { t ->
                        mRootView?.dismissLoading()
                        //网络
                        mRootView?.showError(
                                ExceptionHandle.handleException(t),
                                ExceptionHandle.errorCode
                        )
                    })
            addSubscription(disposable)
        })
    }

    override fun doVideoItems(currentPage: Int, fileType: String?, tag: String?, fileId: String?) {
        if (!checkHasSpace()) {
            return
        }
        checkDeviceSpace(UrlConstant.deviceSpaceNas.value!!, { t1, t2, t3 ->
            var projectId = ""
            if (t1 is NasBean && !t1.projectId.isNullOrEmpty()) {
                projectId = t1.projectId
            }
            // order is fixed to asc. fileId may be null, so the map's values are nullable.
            val map = mutableMapOf(
                    "currentPage" to currentPage.toString(),
                    "order" to "asc",
                    "projectId" to projectId,
                    "fileId" to fileId
            )
            var disposable = model
                    .doVideoItems(map)
                    .subscribe({ t ->
                        if (t.status == 1) {
                            mRootView?.setVideoItems(
                                    JSON.parseObject(
                                            JSON.toJSONString(t.data),
                                            VideoItem::class.java
                                    )
                            )
                        } else {
                            mRootView?.showError(t.msg, t.status)
                        }
                        Logger.d("doVideoItems" + JsonPrint.toJsonString(t))
                    }, { t ->
                        mRootView?.dismissLoading()
                        //网络
                        mRootView?.showError(
                                ExceptionHandle.handleException(t),
                                ExceptionHandle.errorCode
                        )
                    })
            addSubscription(disposable)
        })
    }

    override fun doAudioItems(currentPage: Int, fileId: String) {
        if (!checkHasSpace()) {
            return
        }
        checkDeviceSpace(UrlConstant.deviceSpaceNas.value!!, { t1, t2, t3 ->
            var projectId = ""
            if (t1 is NasBean && !t1.projectId.isNullOrEmpty()) {
                projectId = t1.projectId
            }
            // Follows the same projectId rule as doVideoLib, plus the page and fileId.
            val map = mutableMapOf(
                    "currentPage" to currentPage.toString(),
                    "projectId" to projectId, "fileId" to fileId
            )
            var disposable = model
                    .doAudioItems(map)
                    .subscribe({ t ->
                        if (t.status == 1) {
                            mRootView?.setAudioItems(
                                    JSON.parseObject(
                                            JSON.toJSONString(t.data),
                                            AudioItem::class.java
                                    )
                            )
                        } else {
                            mRootView?.showError(t.msg, t.status)
                        }
                        Logger.d("doAudioItems" + JsonPrint.toJsonString(t))
                    }, { t ->
                        mRootView?.dismissLoading()
                        //网络
                        mRootView?.showError(
                                ExceptionHandle.handleException(t),
                                ExceptionHandle.errorCode
                        )
                    })
            addSubscription(disposable)
        })
    }

    override fun doAudioDatas(
            addDataTimestamp: Long,
            customAlbumsTimestamp: Long,
            fileId: String,
            currentPage: Int
    ) {
        if (!checkHasSpace()) {
            return
        }
        checkDeviceSpace(UrlConstant.deviceSpaceNas.value!!, { t1, t2, t3 ->
            var projectId = ""
            if (t1 is NasBean && !t1.projectId.isNullOrEmpty()) {
                projectId = t1.projectId
            }
            var drive = ""
            if (t2 is DriveBean && !t2.drive.isNullOrEmpty()) {
                drive = t2.drive
            }

            // The map carries the page, drive, projectId and fileId. Status 1 passes a parsed
            // AudioDatas.
            val map = mutableMapOf(
                    "currentPage" to currentPage.toString(),
                    "drive" to drive,
                    "projectId" to projectId,
                    "fileId" to fileId
            )
            var disposable = model
                    .doAudioDatas(map)
                    .subscribe({ t ->
                        if (t.status == 1) {
                            mRootView?.setAudioDatas(
                                    JSON.parseObject(
                                            JSON.toJSONString(t.data),
                                            AudioDatas::class.java
                                    )
                            )
                        } else {
                            mRootView?.showError(t.msg, t.status)
                        }
                        Logger.d("doAudioDatas" + JsonPrint.toJsonString(t))
                    }, { t ->
                        mRootView?.dismissLoading()
                        //网络
                        mRootView?.showError(
                                ExceptionHandle.handleException(t),
                                ExceptionHandle.errorCode
                        )
                    })
            addSubscription(disposable)
        })
    }


    /**
     * 获取html二维码
     */
    override fun doHtmlQrCode(uuid: String, url: String) {
        // Confirms a web QR login for uuid at url, using the current user's identity.
        checkViewAttachedAndLogin()

        val openid = if (MyApplication.user.value != null) {
            MyApplication.user.value!!.uid
        } else {
            ""
        }
        // A missing user, login name or avatar each falls back to an empty string. The uid travels
        // as openid.
        val nickname = if (MyApplication.user.value != null && MyApplication.user.value!!.loginName != null) {
            MyApplication.user.value!!.loginName
        } else {
            ""
        }
        val avatar = if (MyApplication.user.value != null && MyApplication.user.value!!.headImgUrl != null) {
            MyApplication.user.value!!.headImgUrl
        } else {
            ""
        }
        var map = mutableMapOf(
                "openid" to openid,
                "uuid" to uuid,
                "nickname" to nickname,
                "avatar" to avatar
        )
        // No loading is shown before the request, though dismissLoading is called on both
        // outcomes. Status 1 is success.
        var disposable = model
                .doHtmlQrCode(map, url)
                .subscribe(
                        { t ->
                            mRootView?.let {
                                it.dismissLoading()
                                if (t.status == 1) {
                                    it.setHtmlQrCode()
                                } else {
                                    it.showError(t.msg, t.status)
                                }
                                Logger.d("doHtmlQrCode" + JsonPrint.toJsonString(t))
                            }
                        },
                        { t ->
                            mRootView?.let {
                                it.dismissLoading()
                                //网络
                                it.showError(
                                        ExceptionHandle.handleException(t),
                                        ExceptionHandle.errorCode
                                )
                            }
                        }
                )
        addSubscription(disposable)
    }

    /**
     * 获取分享文件链接
     */
    override fun doShare(fileId: String?, fileBean: FileBean, flag: String, isShowBottom: Boolean) {
        if (!checkHasSpace()) {
            return
        }
        // A null fileId is accepted only when isShowBottom is true; then only projectId is sent.
        if (fileId == null && !isShowBottom) {
            ToastUtils.showShortToast("文件id为空")
            return
        }

        // Files of type advideo skip the server. Their filePath is shared directly as both link
        // and title and marked as a file.
        if (fileBean.fileType == "advideo") {
            //推广视频直接分享
            var title = fileBean!!.filePath
            var shareEntity = ShareEntity(fileBean!!.filePath, title, "", "", true)
            Logger.d("doShare分享地址推广视频：" + shareEntity.uri)
            mRootView?.setShare(shareEntity, fileBean, flag, isShowBottom)
            return
        }

        checkDeviceSpace(UrlConstant.deviceSpaceNas.value!!, { t1, t2, t3 ->
            var projectId = ""
            if (t1 is NasBean && !t1.projectId.isNullOrEmpty()) {
                projectId = t1.projectId
            }
            val map = mutableMapOf(
                    "projectId" to projectId
            )
            // fileId is added only when it is present.
            if (fileId != null) {
                map["fileId"] = fileId
            }
            var disposable = model
                    .doShare(map)
                    .subscribe({ t ->
                        if (t.status == 1) {
                            var share = JSON.parseObject(JSON.toJSONString(t.data), ShareList::class.java)
                            if (!share.item.isNullOrEmpty()) {
                                // In test-data builds the link is the device IP prefix plus
                                // download_url, for files and folders alike.
                                if (BuildConfig.USE_TEST_DATA) {
                                    var url = DLPACurrentDeviceIp + share.item[0].download_url
                                    Logger.d("doShare分享地址：" + url)
                                    mRootView?.setShare(
                                            ShareEntity(
                                                    url,
                                                    share.item[0].file_name, share.item[0].file_size,
                                                    share.item[0].file_path, share.item[0].isFile
                                            ), fileBean, flag, isShowBottom
                                    )
                                } else {
                                    // Otherwise a file, or any item when flag is "two", gets the
                                    // device IP prefix, the sharing path and download_url. A
                                    // folder under any other flag gets an empty link, so only its
                                    // name, size and path are shared.
                                    if (flag == "two" || share.item[0].isFile) {
                                        //不是文件夹
                                        var url = DLPACurrentDeviceIp + SharingDownloadUrl + share.item[0].download_url
                                        Logger.d("doShare分享地址不是文件夹：" + url)
                                        mRootView?.setShare(
                                                ShareEntity(
                                                        url, share.item[0].file_name,
                                                        share.item[0].file_size, share.item[0].file_path,
                                                        share.item[0].isFile
                                                ), fileBean, flag, isShowBottom
                                        )
                                    } else {
                                        //是文件夹
                                        mRootView?.setShare(
                                                ShareEntity(
                                                        "", share.item[0].file_name,
                                                        share.item[0].file_size, share.item[0].file_path,
                                                        share.item[0].isFile
                                                ), fileBean, flag, isShowBottom
                                        )
                                    }
                                }
                            }else {
                                // An empty item list on a success status reports the message and
                                // code configured in the build.
                                mRootView?.showError(BuildConfig.fileId_Data_Null_Name, BuildConfig.fileId_Data_Null_Code)
                            }
                        } else {
                            mRootView?.showError(t.msg, t.status)
                        }
                        Logger.d("doShare" + JsonPrint.toJsonString(t))
                    }, { t ->
                        mRootView?.dismissLoading()
                        //网络
                        mRootView?.showError(
                                ExceptionHandle.handleException(t),
                                ExceptionHandle.errorCode
                        )
                    })
            addSubscription(disposable)
        })
    }

    /**
     * 获取轮播
     */
    override fun doPromotional() {
        // Loads promotional content. Only view attachment is required, and a missing user sends an
        // empty uid.
        checkViewAttached()
        val uid = if (MyApplication.user.value != null) {
            MyApplication.user.value!!.uid
        } else {
            ""
        }
        var map = mapOf(
                "uid" to uid
        )
        mRootView?.showLoading()
        var disposable = model
                .doPromotional(map)
                .subscribe({ t ->
                    mRootView?.let {
                        it.dismissLoading()
                        // Status 1 is success. An empty list produces no callback.
                        if (t.status == 1) {
                            var promotional = JSON.parseObject(
                                    JSON.toJSONString(t.data),
                                    PromotionalListEntityList::class.java
                            )
                            if (!promotional.item.isNullOrEmpty()) {
                                //只取第一个
                                it.setPromotional(promotional.item[0])
                            }
                        } else {
                            it.showError(t.msg, t.status)
                        }
                        Logger.d("doPromotional" + JsonPrint.toJsonString(t))
                    }
                }, { t ->
                    mRootView?.let {
                        it.dismissLoading()
                        //网络
                        it.showError(
                                ExceptionHandle.handleException(t),
                                ExceptionHandle.errorCode
                        )
                    }
                })
        addSubscription(disposable)
    }
/**
 * 获取抽取的分享卡的内容
 */
override fun doShareCard() {
    // Loads share card content for the current user.
    checkViewAttachedAndLogin()
    val uid = if (MyApplication.user.value != null){
        MyApplication.user.value!!.uid
    }else{
        ""
    }
    var map = mapOf(
            "uid" to uid
    )
    mRootView?.showLoading()
    var disposable = model
            .doShareCard(map)
            .subscribe({ t ->
                mRootView?.let {
                    it.dismissLoading()
                    // This endpoint uses status 0 for success and passes the whole ShareCardList.
                    if (t.status == 0) {
                        var shareCard = JSON.parseObject(JSON.toJSONString(t.data),ShareCardList::class.java)
                        it.setShareCard(shareCard)
                    } else {
                        it.showError(t.msg, t.status)
                    }
                    Logger.d("doShareCard" + JsonPrint.toJsonString(t))
                }
            }, { t ->
                mRootView?.let {
                    it.dismissLoading()
                    //网络
                    it.showError(
                            ExceptionHandle.handleException(t),
                            ExceptionHandle.errorCode
                    )
                }
            })
    addSubscription(disposable)
}


/**
 * 上传图片
 */
override fun doUserHeader(filePath: String) {
    // Uploads filePath as the new avatar.
    checkViewAttachedAndLogin()
    mRootView?.showLoading()
    val file = File(filePath)
    val requestBody = RequestBody.create("image/*".toMediaTypeOrNull(), file)
    val builder = MultipartBody.Builder()
    val uid = if (MyApplication.user.value!=null){
        MyApplication.user.value!!.uid
    }else{
        ""
    }
    val body: MultipartBody = builder
            .addFormDataPart("uid", uid)
            .addFormDataPart("file", file.name, requestBody).build()


    var disposable = model
            .doUserHeader(body)
            .subscribe({ t ->
                mRootView?.let {
                    it.dismissLoading()
                    // Status 1 replaces MyApplication.user with the returned user and saves it
                    // before setUserHeader runs.
                    if (t.status == 1) {
                        var user = JSON.parseObject(JSON.toJSONString(t.data),User::class.java)
                        if (!user.item.isNullOrEmpty()){
                            MyApplication.user.value = user.item[0]
                            UserDaoOpe.getInstance().insertOrReplace(user.item[0])
                            it.setUserHeader(user.item[0])
                        }
                    } else {
                        it.showError(t.msg, t.status)
                    }
                    Logger.d("doUserHeader" + JsonPrint.toJsonString(t))
                }
            }, { t ->
                mRootView?.let {
                    it.dismissLoading()
                    //网络
                    it.showError(
                            ExceptionHandle.handleException(t),
                            ExceptionHandle.errorCode
                    )
                }
            })
    addSubscription(disposable)
}

/**
 * 添加种子
 */
override fun doAddBtSeed(type:String,url:String?,parent_id:String?,filePath: String?) {
    // Adds a download task as a FORM multipart with type plus whichever of file, url and parent_id
    // are non-null.
    checkViewAttachedAndLogin()
    mRootView?.showLoading()
    val builder = MultipartBody.Builder().setType(MultipartBody.FORM)
            .addFormDataPart("type", type)
    if (filePath != null) {
        val file = File(filePath)
        val requestBody = RequestBody.create("file/*".toMediaTypeOrNull(), file)
        builder.addFormDataPart("file", file.name, requestBody)
    }
    if (url != null) {
        builder.addFormDataPart("url", url)
    }
    if (parent_id != null) {
        builder.addFormDataPart("parent_id", parent_id)
    }
    val body = builder.build()
    // Each part body is logged before sending.
    var parts = body.parts
    parts?.let {
        it.forEach {
            Logger.d("body中的值:"+it.body)
        }
    }

    var disposable = model
            .addBtSeed(body)
            .subscribe({ t ->
                mRootView?.let {
                    it.dismissLoading()
                    // Status 0 is success, and the parsed item goes to setAddBtSeed.
                    if (t.status == 0) {
                        var btDetail = JSON.parseObject(JSON.toJSONString(t.data),BtEntityBean::class.java)
                        it.setAddBtSeed(btDetail.item)
                    } else {
                        it.showError(t.msg, t.status)
                    }
                    Logger.d("addBtSeed" + JsonPrint.toJsonString(t))
                }
            }, { t ->
                mRootView?.let {
                    it.dismissLoading()
                    //网络
                    it.showError(
                            ExceptionHandle.handleException(t),
                            ExceptionHandle.errorCode
                    )
                }
            })
    addSubscription(disposable)

}
/**
 * 查询种子
 */
override fun doQueryBtSeed(currentPage:Int,
                        status:String,
                        isShowLoading:Boolean){
    if (!checkHasSpace()) {
        return
    }
    // isShowLoading goes to checkDeviceSpace. The listener sends the query without reading the
    // reachability arguments.
    checkDeviceSpace(UrlConstant.deviceSpaceNas.value!!, { t1, t2, t3 ->
        var disposable = model
                .queryBtSeed(currentPage, status)
                .subscribe({ t ->
                    if (t.status == 0) {
                        // Status 0 passes the whole BtEntityBean. Loading is dismissed after
                        // either branch.
                        var btEntityBean = JSON.parseObject(JSON.toJSONString(t.data),BtEntityBean::class.java)
                        mRootView?.setQueryBtSeed(btEntityBean)
                    } else {
                        mRootView?.showError(t.msg, t.status)
                    }
                    mRootView?.dismissLoading()
                    Logger.d("queryBfSeed" + JsonPrint.toJsonString(t))
                }, { t ->
                    mRootView?.dismissLoading()
                    //网络
                    mRootView?.showError(
                            ExceptionHandle.handleException(t),
                            ExceptionHandle.errorCode
                    )
                })
        addSubscription(disposable)
    }, isShowLoading = isShowLoading)
}
/**
 * 暂停下载
 */
override fun doStopBtSeed(ids:String,btEntitys: MutableList<BtEntity>) {
    if (!checkHasSpace()) {
        return
    }
    // Stops the tasks in ids. On status 1 the caller's btEntitys list is handed back to the view.
    checkDeviceSpace(UrlConstant.deviceSpaceNas.value!!, { t1, t2, t3 ->
        var disposable = model
                .stopBtSeed(ids)
                .subscribe({ t ->
                    if (t.status == 1) {
                        mRootView?.setStopBtSeed(btEntitys)
                    } else {
                        mRootView?.showError(t.msg, t.status)
                    }
                    Logger.d("stopBtSeed" + JsonPrint.toJsonString(t))
                }, { t ->
                    mRootView?.dismissLoading()
                    //网络
                    mRootView?.showError(
                            ExceptionHandle.handleException(t),
                            ExceptionHandle.errorCode
                    )
                })
        addSubscription(disposable)
    })
}
    /************************************ 上传和下载 ******************************/

    override fun doDeleteBtSeed(ids: String, btEntitys: List<BtEntity>) {
        if (!checkHasSpace()) return
        // doDeleteBtSeedAction builds the listener that checkDeviceSpace calls.
        checkDeviceSpace(UrlConstant.deviceSpaceNas.value!!, doDeleteBtSeedAction(this@BasePresenter,ids,btEntitys))
    }

    override fun doStartBtSeed(ids: String, btEntitys: List<BtEntity>) {
        if (!checkHasSpace()) return
        // doStartBtSeedAction builds the start listener from ids and the entities.
        checkDeviceSpace(UrlConstant.deviceSpaceNas.value!!,  doStartBtSeedAction(this@BasePresenter,ids,btEntitys))
    }

    /**
     * 退出上报
     */
    override fun doLoggerLogout() {
        // Reports a logout to the server. Results are only logged and never shown.
        checkViewAttached()
        // getIPAddress(true) asks for an IPv4 address. An empty result is sent as an empty string.
        val ip:String = NetworkUtils.getIPAddress(true)
        // device_id comes from the current space and is empty when no space or id is set.
        val params = mapOf(
            "uid" to if (MyApplication.user.value != null) MyApplication.user.value!!.uid else "",
            "ip" to if (TextUtils.isEmpty(ip))  "" else ip,
            "device_id" to if (UrlConstant.deviceSpaceNas.value != null && UrlConstant.deviceSpaceNas.value!!.device_id !=null) UrlConstant.deviceSpaceNas.value!!.device_id else ""
        )
        val subscribe = model.doLoggerLogout(params)
            .subscribe(
                Consumer {
                    Logger.d("doLoggerLogout-Consumer:")
                },
                Consumer {
                    Logger.d("doLoggerLogout-Throwable:%s", it?.localizedMessage)
                })
        addSubscription(subscribe)
    }


    /**
     * 下载
     */

    override fun doLoggerDownload() {
        // Same report as logout plus rp_length, which carries System.currentTimeMillis() as
        // decimal text.
        checkViewAttached()
        val ip:String = NetworkUtils.getIPAddress(true)
        val params = mapOf(
            "uid" to if (MyApplication.user.value != null) MyApplication.user.value!!.uid else "",
            "ip" to if (TextUtils.isEmpty(ip))  "" else ip,
            "rp_length" to System.currentTimeMillis().toString(),
            "device_id" to if (UrlConstant.deviceSpaceNas.value != null && UrlConstant.deviceSpaceNas.value!!.device_id !=null) UrlConstant.deviceSpaceNas.value!!.device_id else ""
        )
        val subscribe = model.doLoggerDownload(params).subscribe(
            Consumer {
                Logger.d("doLoggerDownload-Consumer:")
            },
            Consumer {
                Logger.d("doLoggerDownload-Throwable:%s", it?.localizedMessage)
            }
        )
        addSubscription(subscribe)
    }


    /**
     * 上传
     */
    override fun doLoggerUpload() {
        // Upload report with the same fields as the download report.
        checkViewAttached()
        val ip:String = NetworkUtils.getIPAddress(true)
        val params = mapOf(
            "uid" to if (MyApplication.user.value != null) MyApplication.user.value!!.uid else "",
            "ip" to if (TextUtils.isEmpty(ip))  "" else ip,
            "rp_length" to System.currentTimeMillis().toString(),
            "device_id" to if (UrlConstant.deviceSpaceNas.value != null && UrlConstant.deviceSpaceNas.value!!.device_id !=null) UrlConstant.deviceSpaceNas.value!!.device_id else ""
        )
        val subscribe = model.doLoggerUpload(params).subscribe(
            Consumer {
                Logger.d("doLoggerUpload-Consumer:")
            },
            Consumer {
                Logger.d("doLoggerUpload-Throwable:%s", it?.localizedMessage)
            }
        )
        addSubscription(subscribe)
    }


    /**
     * 预览
     */
    override fun doLoggerPreview() {
        // Preview report with the same fields as the download report.
        checkViewAttached()
        val ip:String = NetworkUtils.getIPAddress(true)
        val params = mapOf(
            "uid" to if (MyApplication.user.value != null) MyApplication.user.value!!.uid else "",
            "ip" to if (TextUtils.isEmpty(ip))  "" else ip,
            "rp_length" to System.currentTimeMillis().toString(),
            "device_id" to if (UrlConstant.deviceSpaceNas.value != null && UrlConstant.deviceSpaceNas.value!!.device_id !=null) UrlConstant.deviceSpaceNas.value!!.device_id else ""
        )

        val subscribe = model.doLoggerPreview(params).subscribe(
            Consumer {
                Logger.d("doLoggerPreview-Consumer:")
            },
            Consumer {
                Logger.d("doLoggerPreview-Throwable:%s", it?.localizedMessage)
            }
        )
        addSubscription(subscribe)
    }

    /**
     * Publishes a circle post, either by uploading a video file or by sending a path string.
     */
    override fun doAddUserCircle(
        filePath: String,
        mine_uid:String,
        title: String,
        uploadType: Int,
        downloadPirce:Int,
        videoSize: String?,
        videoType: String?,
        listener: ProgressRequestBodyListener?
    ) {
        checkViewAttachedAndLogin()
        mRootView?.showLoading()
        val builder = MultipartBody.Builder()
            .addFormDataPart("uid", if (MyApplication.user.value != null)  MyApplication.user.value!!.uid else "")
            .addFormDataPart("mine_uid", mine_uid)
            .addFormDataPart("title", title)
            .addFormDataPart("downloadPirce", downloadPirce.toString())
        // uploadType 0 attaches the file as video and records its length. uploadType 1 sends
        // videoPath, videoSize and videoType as text and leaves fileLength at 0. Any other value
        // sends neither uploadType nor any media.
        var fileLength = 0L;
        if(uploadType == 0){
            val file = File(filePath)
            fileLength = file.length()
            val body = RequestBody.create("video/*".toMediaTypeOrNull(), file)
            builder.addFormDataPart("video", file.name, body)
            builder.addFormDataPart("uploadType", "0")
        }else if(uploadType == 1){
            builder.addFormDataPart("uploadType", "1")
            builder.addFormDataPart("videoPath", filePath)
            builder.addFormDataPart("videoSize", videoSize ?: "")
            builder.addFormDataPart("videoType", videoType ?: "")
        }
        val deviceSpaceBean = UrlConstant.deviceSpaceNas.value
        // Follows the same space_id rules as addSpaceId, applied as multipart parts. With no
        // current space no part is added.
        if (deviceSpaceBean != null) {
            when(deviceSpaceBean.is_cloud_space){
                // cloud spaces send no space_id
                "cloud" -> {}
                "nas" -> builder.addFormDataPart("space_id", deviceSpaceBean.space_id)
                else -> builder.addFormDataPart("space_id", "空间类型出错")

            }
        }
        // The built body is wrapped with fileLength and the optional listener. For uploadType 1
        // the length passed is 0.
        val body = ProgressRequestBody(builder.build(), fileLength, mListener = listener)
        val subscribe = model.doAddUserCircle(body)
            .subscribe(
                Consumer {
                    mRootView?.let { rootView ->
                        rootView.dismissLoading()
                        Logger.d("doAddUserCircle--subscribe")
                        // Status 1 is success.
                        if (it.status != 1) {
                            rootView.showError(it.msg, it.status)
                        } else {
                          rootView.setAddUserCircle()
                        }
                        Logger.d("doAddUserCircle"+ JsonPrint.toJsonString(it))
                    }
                },
                Consumer {
                    Logger.d("doAddUserCircle--throwable")
                    mRootView?.let { rootView ->
                        rootView.dismissLoading()
                        rootView.showError(
                            handleException(it),
                            errorCode
                        )
                    }
                })

        addSubscription(subscribe)

    }

    /**
     * Shares circleId without any loading dialog. Status 0 is success.
     */
    override fun doCircleShare(circleId: String) {
        checkViewAttachedAndLogin()
        val params = mapOf(
            "uid" to if (MyApplication.user.value != null) MyApplication.user.value!!.uid else "",
            "circleId" to circleId,
        )
        val subscribe = model.doCircleShare(params)
            .subscribe(
                Consumer {
                    mRootView?.let { rootView ->
                        if (it.status != 0) {
                            rootView.showError(it.msg, it.status)
                        } else {
                            rootView.setCircleShare()
                        }
                        Logger.d("doCircleShare"+ JsonPrint.toJsonString(it))
                    }

                },
                Consumer {
                    mRootView?.let { rootView ->
                        rootView.showError(
                            handleException(it),
                            errorCode
                        )
                    }
                })
        addSubscription(subscribe)
    }

    /**
     * Loads circle navigation for the current user. Status 0 passes a parsed CircleNavigation.
     */
    override fun doAddUserCircleNavigation() {
        checkViewAttachedAndLogin()
        mRootView?.showLoading()
        val params = mapOf(
            "uid" to if (MyApplication.user.value != null) MyApplication.user.value!!.uid else "",
        )
        val subscribe = model.doAddUserCircleNavigation(params)
            .subscribe(
                Consumer {
                    mRootView?.let { rootView ->
                        rootView.dismissLoading()
                        if (it.status != 0) {
                            rootView.showError(it.msg, it.status)
                        } else {
                            val data = JSON.parseObject(JSON.toJSONString(it.data), CircleNavigation::class.java)
                            rootView.setAddUserCircleNavigation(
                                data,
                            )
                        }
                        Logger.d("doAddUserCircleNavigation"+ JsonPrint.toJsonString(it))
                    }

                },
                Consumer {
                    mRootView?.let { rootView ->
                        rootView.dismissLoading()
                        rootView.showError(
                            handleException(it),
                            errorCode
                        )
                    }
                })
        addSubscription(subscribe)
    }

    /**
     * Builds the listener that deletes download tasks once checkDeviceSpace has run. Only the
     * space bean argument is read. The lambda shows loading itself and does nothing if the view is
     * gone when it runs.
     */
    private fun doDeleteBtSeedAction(basePresenter:BasePresenter,
                                           ids: String,
                                           btEntitys: List<BtEntity>): (DeviceSpaceBean, String, String) -> Unit {
       return {deviceSpaceBean: DeviceSpaceBean, _: String, _: String ->
            mRootView?.let { rootView ->
                rootView.showLoading()

                // device_id comes from the space bean passed to the listener, uid from the current
                // user and ids from the caller.
                val params = mutableMapOf(
                    "device_id" to (deviceSpaceBean?.device_id ?: ""),
                    "uid" to (if (MyApplication.user.value != null)  MyApplication.user.value!!.uid else ""),
                    "ids" to ids,
                )
                // The target domain is that of the first local_data entry whose default flag is
                // set.
                val subscribe = basePresenter.model.doDeleteBtSeed(  deviceSpaceBean?.space_data?.local_data?.find { it.default }!!.device_info!!.domain ?: "", params)
                    .subscribe(
                        Consumer {
                            rootView.dismissLoading()
                            // Status 1 is success for this endpoint.
                            if (it.status == 1) {
                                rootView.setDeleteBtSeed()
                            } else {
                                rootView.showError(it.msg, it.status)
                            }
                            Logger.d("doDeleteBtSeed"+ JsonPrint.toJsonString(it))
                        },
                        Consumer {
                            Logger.d("doDeleteBtSeed error: %s", it.localizedMessage)
                            rootView.dismissLoading()
                            rootView.showError(
                                handleException(it),
                                errorCode
                            )
                        })
                basePresenter.addSubscription(subscribe)
            }
        }
    }

    /**
     * Builds the listener that starts download tasks. hashids comes from the first entity only,
     * and nas_device_id comes from the space bean.
     */
    private fun doStartBtSeedAction(basePresenter: BasePresenter,
                                          type: String,
                                          btEntitys: List<BtEntity>): (DeviceSpaceBean, String, String) -> Unit {
        return {deviceSpaceBean: DeviceSpaceBean, _: String, _: String ->
            mRootView?.let { rootView ->
                rootView.showLoading()
                val params = mutableMapOf(
                    "device_id" to (deviceSpaceBean?.device_id ?: ""),
                    "uid" to (if (MyApplication.user.value != null)  MyApplication.user.value!!.uid else ""),
                    "hashids" to (btEntitys[0]!!.hashids ?: ""),
                    "nas_device_id" to (deviceSpaceBean?.nas_device_id ?: ""),
                    "type" to type
                )
                // Type "5" additionally sends order "0".
                if (type=="5"){
                    params.put("order", "0")
                }
                // Uses the same default-entry domain lookup as the delete action.
                val subscribe = basePresenter.model.doStartBtSeed(  deviceSpaceBean?.space_data?.local_data?.find { it.default }!!.device_info!!.domain ?: "", params)
                    .subscribe(
                        Consumer {
                            rootView.dismissLoading()
                            if (it.status == 1) {
                                rootView.setStartBtSeed()
                            } else {
                                rootView.showError(it.msg, it.status)

                            }
                            Logger.d("doStartBtSeed"+ JsonPrint.toJsonString(it))
                        },
                        Consumer {
                            Logger.d("doStartBtSeed error: %s", it.localizedMessage)
                            rootView.dismissLoading()
                            rootView.showError(
                                handleException(it),
                                errorCode
                            )
                        })
                basePresenter.addSubscription(subscribe)
            }
        }
    }
    /************************************ 上传和下载 ******************************/

    override fun doAddCircle(invitationCode: String) {
        // Joins a circle with an invitation code, which is sent as num.
        checkViewAttachedAndLogin()
        mRootView?.showLoading()
        val uid = if (MyApplication.user.value != null) {
            MyApplication.user.value!!.uid
        } else {
            ""
        }
        val map = mapOf(
            Pair("uid", uid),
            Pair("num", invitationCode)
        )
        val disposable = model.doAddCircle(map)
            .subscribe({ t: BaseResponse<Any>? ->
                mRootView?.apply {
                    dismissLoading()
                    // Statuses 0 and -1 through -5 go to setAddCircle for the view to interpret.
                    // Anything else is an error.
                    when (t!!.status) {
                        -1, -2, -3, -4, -5, 0 -> {
                            setAddCircle(t.status)
                        }
                        else -> {
                            showError(t.msg, t.status)
                        }
                    }
                    Logger.d("doAddCircle" + JsonPrint.toJsonString(t))
                }

            }, { t: Throwable ->
                mRootView?.dismissLoading()
                mRootView?.showError(
                    ExceptionHandle.handleException(t),
                    ExceptionHandle.errorCode
                )
            })
        addSubscription(disposable)
    }

    /**
     * Forwards circleId with title on behalf of mineUid. Status 0 is success.
     */
    override fun doForwardCircle(title: String, circleId: String, mineUid: String) {
        checkViewAttachedAndLogin()
        mRootView?.showLoading()
        val uid =
            if (MyApplication.user.value != null) {
                MyApplication.user.value!!.uid
            } else {
                ""
            }
        val map = mapOf(
            Pair("uid", uid),
            Pair("title", title),
            Pair("circleId", circleId),
            Pair("mineUid", mineUid)
        )
        val disposable = model.doForwardCircle(map)
            .subscribe({ t: BaseResponse<Any>? ->
                mRootView?.apply {
                    dismissLoading()
                    if (t!!.status == 0) {
                        setForwardCircle()
                    } else {
                        showError(t.msg, t.status)
                    }
                    Logger.d("doForwardCircle" + JsonPrint.toJsonString(t))
                }
            }, { t: Throwable ->
                mRootView?.dismissLoading()
                mRootView?.showError(
                    ExceptionHandle.handleException(t),
                    ExceptionHandle.errorCode
                )
            })
        addSubscription(disposable)
    }

    /**
     * Checks the user's own circle. No loading is shown, but it is dismissed on error.
     */
    override fun doCircleMine() {
        checkViewAttached()
        // With no current user, a fixed uid literal is sent instead of the empty string the other
        // methods use.
        val uid = if (MyApplication.user.value != null) {
            MyApplication.user.value!!.uid
        } else {
            "47231dcf8c0947b0baace15c4d21ad11"
        }
        val map = mapOf(Pair("uid", uid))
        val disposable = model.doCircleMine(map)
            .subscribe({ t: BaseResponse<Any>? ->
                mRootView?.apply {
                    // 0 and -1 go to setCircleMine; other statuses are errors.
                    when (t!!.status) {
                        -1, 0 -> {
                            setCircleMine(t.status)
                        }
                        else -> {
                            showError(t.msg, t.status)
                        }
                    }
                    Logger.d("doCircleMine" + JsonPrint.toJsonString(t))
                }
            }, { t: Throwable ->
                mRootView?.dismissLoading()
                mRootView?.showError(
                    ExceptionHandle.handleException(t),
                    ExceptionHandle.errorCode
                )
                Logger.d("doCircleMine--throwable")
            })
        addSubscription(disposable)
    }

    override fun doCollectionData(
        updatetimestamp: Long,
        currentPage: Int,
        fileId: String,
        isShowLoading: Boolean
    ) {
        if (!checkHasSpace()) {
            return
        }
        // DoCollectionDataCallback receives the page and fileId, and isShowLoading controls the
        // dialog.
        checkDeviceSpace(
            UrlConstant.deviceSpaceNas.value!!, DoCollectionDataCallback(this, currentPage, fileId),
            isShowLoading = isShowLoading,
        )
    }

    override fun doShareData(
        updatetimestamp: Long,
        currentPage: Int,
        fileId: String,
        isShowLoading: Boolean
    ) {
        if (!checkHasSpace()) {
            return
        }
        // Same shape as doCollectionData, using DoShareDataCallback.
        checkDeviceSpace(
            UrlConstant.deviceSpaceNas.value!!, DoShareDataCallback(this, currentPage, fileId),
            isShowLoading = isShowLoading,
        )
    }

    /**
     * Re-resolves the address of data without any follow-up request. It mirrors the user, space
     * and network checks of checkDeviceSpace but skips the token check and loading. On Wi-Fi it
     * uses the pingCoreConcurrent variant that has no listener.
     */
    override fun doChangeNet(data: DeviceSpaceBean, isShowToast: Boolean) {
        if (MyApplication.checkUserIsEmpty()) {
            MyApplication.context.startActivity(
                Intent(
                    MyApplication.context,
                    LoginChoiceActivity::class.java
                ).apply {
                    flags = Intent.FLAG_ACTIVITY_NEW_TASK
                })
            return
        }
        //判断用户是否已经创建了空间
        if (MyApplication.checkSpaceIsEmpty()) {
            Logger.d("checkViewAttached-用户还没有没有空间")
            return
        }

        // Nothing happens when an address is already cached on data.
        if (!data.connectWifiFlag) {
            Logger.d("checkDeviceSpace ping 网络 connectWifiFlag为false")

            if (NetworkUtils.isWifiConnected()) {
                Logger.d("手机网络 wifi---doChangeNet")
                val pingUrlList: MutableList<String> = mutableListOf()
                if (!TextUtils.isEmpty(data.nas_url)) {
                    pingUrlList.add(data.nas_url)
                }
                if (!TextUtils.isEmpty(data.nas_public_url)) {
                    pingUrlList.add(data.nas_public_url)
                }
                // With no addresses a toast appears, and pingCoreConcurrent then has nothing to
                // ping.
                if (pingUrlList.size == 0) {
                    ToastUtils.showShortToast("设备没有网络地址,请检查网络")
                }
                // This variant only updates current_url and connectWifiFlag on the bean.
                pingCoreConcurrent(data, pingUrlList, isShowToast)
            } else
                if (NetworkUtils.is4G()) {
                    Logger.d("手机网络 4G---doChangeNet")
                    var currentPingUrl: String = ""
                    // On 4G a nas space is reached through nas_public_url and a cloud space
                    // through nas_url. Any other type leaves the URL empty.
                    when (data.is_cloud_space) {
                        "nas" -> currentPingUrl = data.nas_public_url
                        "cloud" -> currentPingUrl = data.nas_url
                        else -> {
                            if (isShowToast)

                                ToastUtils.showShortToast("不知道空间是设备还是云端")
                        }
                    }
                    if (TextUtils.isEmpty(currentPingUrl)) {
                        if (isShowToast)

                            ToastUtils.showShortToast("请确定访问空间是否支持外网访问")
                    } else {
                        // The chosen URL is boxed in a Ref.ObjectRef and handed to
                        // ChangeNetResultHandler along with the bean and the toast flag.
                        pingNet(currentPingUrl, ChangeNetResultHandler(data, Ref.ObjectRef<String>().apply { element = currentPingUrl }, isShowToast))
                    }
                } else {
                    // Any network state other than Wi-Fi or 4G ends with an optional toast.
                    if (isShowToast)

                        ToastUtils.showShortToast("请检查手机是否有网络")
                }
        }
    }

    /**
     * Decides whether data can be reached, then calls listener with the bean, a success flag and
     * the ping bean. Checks run in order: no user opens login and fails, and no spaces fails.
     * Unless isLogin is set, the token is checked next. Then loading is shown, and either the
     * cached connection succeeds at once or addresses are pinged by network type.
     */
    private fun checkDeviceSpace(
        data: DeviceSpaceBean,
        listener: ((data: DeviceSpaceBean, isResul: Boolean, bean: PingNetBean?) -> Unit),
        isShowToast: Boolean = true,
        isLogin: Boolean = false,
        isShowLoading: Boolean = true
    ) {
        // Starting an Activity from a non-Activity context requires FLAG_ACTIVITY_NEW_TASK, which
        // is set here. The listener is then told about the failure.
        if (MyApplication.checkUserIsEmpty()) {
            Logger.d("--MainActivity--BasePresenter--checkDeviceSpace")
            MyApplication.context.startActivity(
                Intent(
                    MyApplication.context,
                    LoginChoiceActivity::class.java
                ).apply {
                    flags = Intent.FLAG_ACTIVITY_NEW_TASK
                })
            listener.invoke(data, false, null)
            return
        }
        //判断用户是否已经创建了空间
        if (MyApplication.checkSpaceIsEmpty()) {
            // A user with no spaces gets a failure callback without any toast.
            Logger.d("checkViewAttached-用户还没有没有空间")
            listener.invoke(data, false, null)
            return
        }
        // Login flows pass isLogin true and skip the token check. For other callers, a false
        // result ends the method without calling listener, so neither a callback nor loading
        // follows.
        if (!isLogin) {
            if (!checkTokenTimeOut(data, isShowToast)) {
                return
            }
        }
        // Loading is shown only after the token check, so the early returns above leave no dialog
        // open.
        if (isShowLoading) {
            mRootView?.showLoading()
        }
        // connectWifiFlag false means no address has been confirmed for this bean yet. true reuses
        // current_url without any network traffic.
        if (!data.connectWifiFlag) {
            Logger.d("checkDeviceSpace ping 网络 connectWifiFlag为false")

            // On Wi-Fi, nas_url and nas_public_url are pinged together, and the first answer is
            // cached as current_url.
            if (NetworkUtils.isWifiConnected()) {
                Logger.d("手机网络 wifi")
                val pingUrlList: MutableList<String> = mutableListOf()
                if (!TextUtils.isEmpty(data.nas_url)) {
                    pingUrlList.add(data.nas_url)
                }
                if (!TextUtils.isEmpty(data.nas_public_url)) {
                    pingUrlList.add(data.nas_public_url)
                }
                // An empty list shows the toast and reports failure to the listener;
                // pingCoreConcurrent then pings nothing.
                if (pingUrlList.size == 0) {
                    ToastUtils.showShortToast("设备没有网络地址,请检查网络")
                    listener.invoke(data, false, null)
                }
                pingCoreConcurrent(data, pingUrlList, isShowToast, listener)
            } else
                if (NetworkUtils.is4G()) {
                    Logger.d("手机网络 4G")
                    var currentPingUrl: String = ""
                    // On 4G only one address is tried: nas_public_url for a nas space, nas_url for
                    // a cloud space.
                    when (data.is_cloud_space) {
                        "nas" -> currentPingUrl = data.nas_public_url
                        "cloud" -> currentPingUrl = data.nas_url
                        else -> {
                            if (isShowToast)

                                ToastUtils.showShortToast("不知道空间是设备还是云端")
                        }
                    }
                    if (TextUtils.isEmpty(currentPingUrl)) {
                        if (isShowToast)

                            ToastUtils.showShortToast("请确定访问空间是否支持外网访问")
                        listener.invoke(data, false, null)
                    } else {
                        // The single URL is boxed in a Ref.ObjectRef and passed, together with the
                        // bean and the listener, to CheckDeviceSpaceResultHandler, which receives
                        // the ping result.
                        pingNet(currentPingUrl, CheckDeviceSpaceResultHandler(data, Ref.ObjectRef<String>().apply { element = currentPingUrl }, listener, isShowToast))
                    }
                } else {
                    // Any other network state, including mobile networks that is4G does not
                    // report, fails at once.
                    if (isShowToast)

                        ToastUtils.showShortToast("请检查手机是否有网络")
                    listener.invoke(data, false, null)
                }
        } else {
            // Cached path: the stored current_url is wrapped in a PingNetBean already marked
            // successful, with no ping.
            val pingNetBean = PingNetBean(data.current_url)
            pingNetBean.isResult = true
            listener.invoke(data, true, pingNetBean)
        }

    }

    /**
     * True only when a current space is set. Callers return silently on false, so no loading,
     * toast or listener runs.
     */
    private fun checkHasSpace(): Boolean {
        //判断用户是否已经创建了空间
        if (UrlConstant.deviceSpaceNas.value == null) {
            return false
        }
        return true
    }

    /**
     * Returns false when the space's login status is not 1, with an optional toast that depends on
     * whether current_url is empty. A tokenIsExpire result of 2 starts a refresh and returns true.
     * A result of 3 sends the user back to login and returns false. Any other result passes.
     */
    private fun checkTokenTimeOut(data: DeviceSpaceBean, isShowToast: Boolean = true): Boolean {
        val space_token_expire = TimeUtils.tokenIsExpire(data.space_token_expire)
        if (data.space_token_login_status != 1) {
            if (isShowToast)
                ToastUtils.showShortToast(
                    if (TextUtils.isEmpty(data.current_url))
                        "设备登录中..."
                    else
                        "设备登录失败,请重新登录"
                )
            return false
        }
        when (space_token_expire) {
            2 -> {
                // The refresh runs in the background and this method still returns true, so the
                // current request goes ahead with the token it already has.
                doRefreshTokenNasDeviceSpace(data.space_token, data)
            }
            3 -> {
                if (isShowToast)

                    ToastUtils.showShortToast("登录已过期，请重新登录")

                // Code 3 closes any loading dialog and routes back to login through
                // URLUtils.loginAgainToMainActivity.
                mRootView?.dismissLoading()
                URLUtils.loginAgainToMainActivity(mRootView)

                return false
            }
        }
        return true
    }


    /**
     * Created on first use and then shared by every request, including the download-task listeners
     * through basePresenter.model.
     */
    internal val model: BaseModel by lazy {
        BaseModel()
    }

    //检查当前设备在线状态
    private fun checkDevice(
        data: DeviceBean,
        listener: ((data: DeviceBean, isLogin: Boolean, pingNetBean: PingNetBean?) -> Unit),
        isShowToast: Boolean = true,
        isLogin: Boolean = false
    ) {
        // DeviceBean counterpart of checkDeviceSpace. It has no empty-space check, always shows
        // loading after the token check, and on 4G tries only nas_public_url. A cached connection
        // succeeds without pinging.
        if (MyApplication.checkUserIsEmpty()) {
            Logger.d("--MainActivity--BasePresenter--checkDevice")
            val homeIntent = Intent(MyApplication.getContext(), LoginChoiceActivity::class.java)
            homeIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            MyApplication.getContext().startActivity(homeIntent)
            listener(data, false, null)
            return
        }
        if (!isLogin) {
            if (!checkTokenTimeOut(data, isShowToast)) {
                return
            }
        }
        mRootView?.showLoading()
        if (!data.connectWifiFlag) {
            Logger.d("checkDevice ping 网络 connectWifiFlag为false")
            if (NetworkUtils.isWifiConnected()) {//wifi连接
                Logger.d("手机网络 wifi")
                val urlList: ArrayList<String> = arrayListOf()
                if (!TextUtils.isEmpty(data.nas_url)) {
                    // The !! calls rely on the isEmpty checks, because these DeviceBean fields are
                    // nullable.
                    urlList.add(data.nas_url!!)
                }
                if (!TextUtils.isEmpty(data.nas_public_url)) {
                    urlList.add(data.nas_public_url!!)
                }
                // With no addresses a toast appears, and pingCoreConcurrent then does nothing, so
                // this path ends without any listener call.
                if (urlList.size == 0) {
                    ToastUtils.showShortToast("设备没有网络地址,请检查网络")
                }
                pingCoreConcurrent(data, urlList, isShowToast, listener)
            } else if (NetworkUtils.is4G()) {//4g
                Logger.d("手机网络 4G")
                if (TextUtils.isEmpty(data.nas_public_url)) {
                    if (isShowToast) {
                        ToastUtils.showShortToast("请确定访问空间是否支持外网访问")
                    }
                    listener(data, false, null)
                } else {
                    // On success the public URL is cached as current_url with connectWifiFlag set,
                    // matching the Wi-Fi path. On failure the listener gets false together with
                    // the ping bean.
                    pingNet(data.nas_public_url!!) {
                        if (it.isResult) {
                            data.current_url = data.nas_public_url
                            data.connectWifiFlag = true
                            listener(data, true, it)
                        } else {
                            if (isShowToast) {
                                ToastUtils.showShortToast("请确定访问空间是否支持外网访问")
                            }
                            listener(data, false, it)
                        }
                    }
                }
            } else {//无网络
                if (isShowToast) {
                    ToastUtils.showShortToast("请检查手机是否有网络")
                }
                listener(data, false, null)
            }
        } else {
            //已经连接过一次
            var pingNetBean = PingNetBean(data.current_url)
            // Cached path, the same as in checkDeviceSpace.
            pingNetBean.isResult = true
            listener(data, true, pingNetBean)
        }
    }

    //判断当前token是否有效
    private fun checkTokenTimeOut(
        data: DeviceBean,
        isShowToast: Boolean
    ): Boolean {
        // 判断当前 token 是否有效 2:表示即将过期 3:表示已过期 其余:表示未过期
        var timeOut: Int = TimeUtils.tokenIsExpire(data?.space_token_expire)
        // A logged-in bean fails only on code 3, which routes back to login. A bean that is not
        // logged in returns false, with an optional toast chosen by whether current_url is empty.
        // Code 2 is handled after these checks.
        if (data != null) {
            if (data.space_token_login_status == 1) {
                if (timeOut == 3) {
                    if (isShowToast) {
                        ToastUtils.showShortToast("登录已过期，请重新登录")
                    }
                    mRootView?.dismissLoading()
                    URLUtils.loginAgainToMainActivity(mRootView)
                    return false
                }
            } else {
                //设备离线 token已过期
                if (isShowToast) {
                    ToastUtils.showShortToast(
                        when {
                            TextUtils.isEmpty(data?.current_url) -> {
                                "设备登录中..."
                            }
                            else -> {
                                "设备登录失败,请重新登录"
                            }
                        }
                    )
                }
                return false
            }
        }
        // Code 2 starts doRefreshTokenNasDevice with the current token and still lets the request
        // proceed.
        if (timeOut == 2) {
            doRefreshTokenNasDevice(data!!.space_token!!, data!!)
        }
        return true
    }

    //判断当前view是否被绑定，没有绑定则抛出异常,并检验是否已登录
    private fun checkViewAttachedAndLogin() {
        // With no user, the login screen is opened and the method returns normally, so callers
        // carry on with their empty-uid fallbacks. In that case the view-attachment check below is
        // skipped. Only a logged-in session with a detached view throws
        // MvpViewNotAttachedException.
        if (MyApplication.checkUserIsEmpty()) {
            Logger.d("--MainActivity--BasePresenter--checkViewAttached")
            val homeIntent = Intent(MyApplication.getContext(), LoginChoiceActivity::class.java)
            homeIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            MyApplication.getContext().startActivity(homeIntent)
            return
        }
        if (!isViewAttached()) throw MvpViewNotAttachedException()
    }

    //判断当前view是否被绑定，没有绑定则抛出异常,不检验登录
    private fun checkViewAttached() {
        // Used by requests that work before login, such as SMS, registration and version checks.
        if (!isViewAttached()) throw MvpViewNotAttachedException()
    }

    //ping nas地址,看与服务器是否连接
    private fun pingNet(url: String, listener: ((pingNetBean: PingNetBean) -> Unit)) {
        // Appends /api/v1/ping to url. Any emitted response counts as success and any error as
        // failure. The listener is skipped entirely when the view is gone, so callers waiting on
        // it get no callback after the view detaches.
        var pingNetBean = PingNetBean(url + "/api/v1/ping")
        val disposable = model.doPing(pingNetBean.url!!)
            .subscribe(Consumer<Any> {
                if (mRootView != null) {
                    pingNetBean.isResult = true
                    listener(pingNetBean)
                }
            }, Consumer<Throwable> {
                //view 为空说明已经被销毁
                if (mRootView != null) {
                    pingNetBean?.isResult = false
                    listener(pingNetBean!!)
                }
            })
        addSubscription(disposable)
    }

    override fun doAllTags(currentPage: Int) {
    }

    override fun doHotWordData() {
    }

    override fun doPassword(phone: String, passWord: String) {
    }

    override fun doChangePassword(phone: String, vcode: String, nPassWord: String) {
    }

    /**
     * 并发get请求
     * @param data DeviceBean
     * @param urlList List<String>
     * @param isShowToast Boolean
     * @param listener Function3<[@kotlin.ParameterName] DeviceBean, Boolean, PingNetBean?, Unit>
     * @return Unit
     */
    private fun pingCoreConcurrent(
        data: DeviceBean,
        urlList: List<String>,
        isShowToast: Boolean,
        listener: ((data: DeviceBean, isLogin: Boolean, pingNetBean: PingNetBean?) -> Unit)
    ) {
        //还没有请求成功
        val isFirst = Ref.BooleanRef()
        //还没有请求成功
        isFirst.element = true
        //请求失败的数量
        val index = Ref.IntRef()
        //请求失败的数量
        index.element = 0
        // Pings every URL at once. The Ref boxes let all callbacks share isFirst and the failure
        // count. With [a, b], if a fails first the count is 1 and b's later success still wins. If
        // both fail, the second failure brings the count to 2 and reports false. An empty list
        // pings nothing.
        for (i in urlList.indices) {
            //ping 服务器
            pingNet(urlList[i]) {
                if (it.isResult) {
                    if (isFirst.element) {
                        isFirst.element = false
                        // urlList[i] is captured per iteration, so each callback records the URL
                        // it actually pinged.
                        data.current_url = urlList[i]
                        data.connectWifiFlag = true
                        listener(data, true, it)
                    }
                } else {
                    // Failures are counted even after a success. isFirst stops a late total from
                    // reporting false once a success has been reported.
                    index.element++
                    if (isFirst.element && index.element == urlList.size) {
                        if (isShowToast) {
                            ToastUtils.showShortToast("请检查手机网络是否和访问空间在同一wifi下,或者访问空间是否支持外网访问")
                        }
                        listener(data, false, it)
                    }
                }
            }
        }
    }

    /**
     * 并发get请求
     * @param data DeviceSpaceBean
     * @param urlList List<String>
     * @param isShowToast Boolean
     * @param listener Function3<[@kotlin.ParameterName] DeviceSpaceBean, Boolean, PingNetBean?, Unit>
     * @return Unit
     */
    private fun pingCoreConcurrent(
        data: DeviceSpaceBean,
        urlList: List<String>,
        isShowToast: Boolean,
        listener: ((data: DeviceSpaceBean, isLogin: Boolean, pingNetBean: PingNetBean?) -> Unit)
    ) {
        //还没有请求成功
        val isFirst = Ref.BooleanRef()
        //还没有请求成功
        isFirst.element = true
        //请求失败的数量
        val index = Ref.IntRef()
        //请求失败的数量
        index.element = 0
        // Same race as the DeviceBean variant, reporting through the DeviceSpaceBean listener.
        for (i in urlList.indices) {
            //ping 服务器
            pingNet(urlList[i]) {
                if (it.isResult) {
                    if (isFirst.element) {
                        isFirst.element = false
                        data.current_url = urlList[i]
                        data.connectWifiFlag = true
                        listener(data, true, it)
                    }
                } else {
                    index.element++
                    if (isFirst.element && index.element == urlList.size) {
                        if (isShowToast) {
                            ToastUtils.showShortToast("请检查手机网络是否和访问空间在同一wifi下,或者访问空间是否支持外网访问")
                        }
                        listener(data, false, it)
                    }
                }
            }
        }
    }

    /**
     * 并发get请求
     * @param data DeviceSpaceBean
     * @param urlList List<String>
     * @param isShowToast Boolean
     * @return Unit
     */
    private fun pingCoreConcurrent(
        data: DeviceSpaceBean,
        urlList: List<String>,
        isShowToast: Boolean
    ) {
        //还没有请求成功
        val isFirst = Ref.BooleanRef()
        //还没有请求成功
        isFirst.element = true
        //请求失败的数量
        val index = Ref.IntRef()
        //请求失败的数量
        index.element = 0
        // Variant used by doChangeNet. The winner only updates the bean, and total failure only
        // shows the toast.
        for (i in urlList.indices) {
            //ping 服务器
            pingNet(urlList[i]) {
                if (it.isResult) {
                    if (isFirst.element) {
                        isFirst.element = false
                        data.current_url = urlList[i]
                        data.connectWifiFlag = true
                    }
                } else {
                    index.element++
                    if (isFirst.element && index.element == urlList.size) {
                        if (isShowToast) {
                            ToastUtils.showShortToast("请检查手机网络是否和访问空间在同一wifi下,或者访问空间是否支持外网访问")
                        }
                    }
                }
            }
        }
    }

    /**
     *
     * 动态获取url并且定位者ping nas
     * @param data DeviceBean 设备空间数据
     * @param urlList List<String> 类型数据
     * @param index Int           索引
     * @param isShowToast Boolean 是否显示吐司
     * @param listener Function3<[@kotlin.ParameterName] DeviceBean, Boolean, PingNetBean?, Unit> 回调返回
     */
    private fun pingCore(
        data: DeviceBean,
        urlList: List<String>,
        index: Int = 0,
        isShowToast: Boolean,
        listener: ((data: DeviceBean, isLogin: Boolean, pingNetBean: PingNetBean?) -> Unit)
    ) {
        // Sequential alternative to pingCoreConcurrent. It pings urlList[index], and on success
        // caches that URL and reports true. With [a, b], where a fails and b answers, current_url
        // becomes b after two round trips. An index at or past the end does nothing.
        if (index < urlList.size) {
            pingNet(urlList[index]) {
                if (it.isResult) {
                    data.current_url = urlList[index]
                    data.connectWifiFlag = true
                    listener(data, true, it)
                } else {
                    if (index == urlList.size - 1) {
                        if (isShowToast) {
                            ToastUtils.showShortToast("请检查手机网络是否和访问空间在同一wifi下,或者访问空间是否支持外网访问")
                        }
                        listener(data, false, it)
                    } else {
                        // Moves on to the next URL only after the current one has failed. The last
                        // failure reports false instead.
                        pingCore(data, urlList, index + 1, isShowToast, listener)
                    }
                }
            }
        }

    }

    /**
     *
     * 动态获取url并且定位者ping nas
     * @param data DeviceSpaceBean 设备空间数据
     * @param urlList List<String> 类型数据
     * @param index Int           索引
     * @param isShowToast Boolean 是否显示吐司
     * @param listener Function3<[@kotlin.ParameterName] DeviceSpaceBean, Boolean, PingNetBean?, Unit> 回调返回
     */
    private fun pingCore(
        data: DeviceSpaceBean,
        urlList: List<String>,
        index: Int = 0,
        isShowToast: Boolean,
        listener: ((data: DeviceSpaceBean, isLogin: Boolean, pingNetBean: PingNetBean?) -> Unit)
    ) {
        // Same sequential walk as the DeviceBean variant, reporting through the DeviceSpaceBean
        // listener.
        if (index < urlList.size) {
            pingNet(urlList[index]) {
                if (it.isResult) {
                    data.current_url = urlList[index]
                    data.connectWifiFlag = true
                    listener(data, true, it)
                } else {
                    if (index == urlList.size - 1) {
                        if (isShowToast) {
                            ToastUtils.showShortToast("请检查手机网络是否和访问空间在同一wifi下,或者访问空间是否支持外网访问")
                        }
                        listener(data, false, it)
                    } else {
                        pingCore(data, urlList, index + 1, isShowToast, listener)
                    }
                }
            }
        }
    }

    /**
     *
     * 动态获取url并且定位者ping nas
     * @param data DeviceSpaceBean 设备空间数据
     * @param urlList List<String> 类型数据
     * @param index Int           索引
     * @param isShowToast Boolean 是否显示吐司
     */
    private fun pingCore(
        data: DeviceSpaceBean,
        urlList: List<String>,
        index: Int = 0,
        isShowToast: Boolean
    ) {
        // Variant with no listener. A success only updates the bean, and the last failure only
        // shows the toast.
        if (index < urlList.size) {
            pingNet(urlList[index]) {
                if (it.isResult) {
                    data.current_url = urlList[index]
                    data.connectWifiFlag = true
                } else {
                    if (index == urlList.size - 1) {
                        if (isShowToast) {
                            ToastUtils.showShortToast("请检查手机网络是否和访问空间在同一wifi下,或者访问空间是否支持外网访问")
                        }
                    } else {
                        pingCore(data, urlList, index + 1, isShowToast)
                    }
                }
            }
        }

    }
}

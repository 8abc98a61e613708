package com.zh.thinnas.mvp.presenter

import com.alibaba.fastjson.JSON
import com.orhanobut.logger.Logger
import com.zh.thinnas.MyApplication
import com.zh.thinnas.constant.UrlConstant
import com.zh.thinnas.db.bean.FileBean
import com.zh.thinnas.model.DeviceBean
import com.zh.thinnas.model.DeviceLoginBeanContain
import com.zh.thinnas.model.DeviceSpaceBean
import com.zh.thinnas.mvp.contract.BaseContract
import com.zh.thinnas.mvp.model.BaseModel
import com.zh.thinnas.mvp.model.bean.BindDeviceBean
import com.zh.thinnas.mvp.model.bean.DeviceListEncryTion
import com.zh.thinnas.mvp.model.bean.InviteUserEntity
import com.zh.thinnas.mvp.model.bean.User
import com.zh.thinnas.net.BaseResponse
import com.zh.thinnas.net.exception.ExceptionHandle
import com.zh.thinnas.utils.JsonPrint

class BasePresenter :
    com.zh.thinnas.base.BasePresenter<BaseContract.View>(),
    BaseContract.Presenter {

    /** 数据模型 */
    private val model by lazy { BaseModel() }

    /**
     * When isShowToast is false, this runs silently: no loading indicator, and failures are
     * neither shown nor reported to the view.
     */
    override fun doCheckUser(uid: String, isShowToast: Boolean) {
        checkViewAttached()
        val map = mapOf("uid" to uid)
        if (isShowToast) {
            mRootView?.showLoading()
        }
        // Every callback goes through mRootView?.apply, so results that arrive after the view is
        // detached are dropped.
        val disposable = model.doCheckUser(map)
            .subscribe({ response ->
                mRootView?.apply {
                    if (isShowToast) {
                        dismissLoading()
                    }
                    // This endpoint treats status 1 as success. doInviteRecord, doBindDevice and
                    // the token refreshes treat 0 as success instead, so the checks are not
                    // interchangeable.
                    if (response.status != 1) {
                        if (isShowToast) {
                            showError(response.msg, response.status)
                        }
                    } else {
                        // response.data is untyped, so it is serialised back to JSON and parsed
                        // into User. An empty item list produces no callback at all.
                        val entity = JSON.parseObject(JSON.toJSONString(response.data), User::class.java)
                        if (entity.item.isNotEmpty()) {
                            setCheckUser(entity.item[0])
                        }
                    }
                    Logger.d("doCheckUser" + JsonPrint.toJsonString(response))
                }
            }) { throwable ->
                mRootView?.apply {
                    if (isShowToast) {
                        dismissLoading()
                        showError(ExceptionHandle.handleException(throwable), ExceptionHandle.errorCode)
                    }
                }
            }
        // The disposable is registered so the subscription is tracked with the presenter's other
        // subscriptions.
        addSubscription(disposable)
    }

    override fun doInviteRecord(currentPage: Int) {
        checkViewAttachedAndLogin()
        // With no logged-in user, the request is still sent, with an empty uid.
        val uid = if (MyApplication.user.value != null) MyApplication.user.value!!.uid else ""
        // The page number is sent as a string because the request map holds strings only.
        val map = mapOf("uid" to uid, "page" to currentPage.toString())
        mRootView?.showLoading()
        val disposable = model.doInviteRecord(map)
            .subscribe({ response ->
                mRootView?.apply {
                    dismissLoading()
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
        // The !! below throws when no space is set; checkHasSpace runs first and returns early
        // when it fails.
        if (!checkHasSpace()) return
        val deviceSpace = UrlConstant.deviceSpaceNas.value!!
        checkDeviceSpace(
            data = deviceSpace,
            listener = DoSearchListener(this, words, currentPage, isAddHistory)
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
        if (!checkHasSpace()) return
        val deviceSpace = UrlConstant.deviceSpaceNas.value!!
        checkDeviceSpace(
            data = deviceSpace,
            listener = DoUploadCategoryDataListener(this, type, currentPage, fileId, parentFile, parentPosition),
            isShowLoading = isShowLoading
        )
    }

    override fun doDevice(device_id: String, ip: String) {
        checkViewAttachedAndLogin()
        val uid = if (MyApplication.user.value != null) MyApplication.user.value!!.uid else ""
        val paramsMap = mapOf("uid" to uid, "device_id" to device_id)
        mRootView?.showLoading()
        val disposable = model.doDevice(paramsMap)
            .subscribe({ response: BaseResponse<Any> ->
                mRootView?.apply {
                    dismissLoading()
                    if (response.status != 1) {
                        showError(response.msg, response.status)
                    } else {
                        val deviceEncryTion = JSON.parseObject(JSON.toJSONString(response.data), DeviceListEncryTion::class.java)
                        // A success status with an empty item list is still reported as an error,
                        // passing the success status (1) as its code.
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

    override fun doBindDevice(ct: String, ip: String) {
        checkViewAttachedAndLogin()
        val body = mapOf("hash" to ct)
        mRootView?.showLoading()
        // The bind URL is built from ip, so ip must already carry the scheme and host that the
        // path is appended to.
        val disposable = model.doBindDevice(body, "$ip/api/v1/device/bind")
            .subscribe({ response ->
                mRootView?.apply {
                    dismissLoading()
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

    override fun doLoginDevice(hash: String, deviceBean: DeviceBean) {
        // The Wi-Fi connection flag is cleared before checkDevice runs the login through
        // DoLoginDeviceListener.
        deviceBean.connectWifiFlag = false
        checkDevice(
            data = deviceBean,
            listener = DoLoginDeviceListener(this, hash, deviceBean),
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
        // The Wi-Fi flag is cleared here too. Loading and toast visibility are left to the caller.
        deviceSpace.connectWifiFlag = false
        checkDeviceSpace(
            data = deviceSpace,
            listener = DoLoginDeviceSpaceListener(this, hash, deviceSpace, isChangeSpace),
            isShowToast = isShowToast,
            isLogin = true,
            isShowLoading = isShowLoading
        )
    }

    /**
     * No loading indicator is shown; on success, the token fields of the passed-in deviceBean are
     * changed in place.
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
                        // If item is missing, the token becomes an empty string and the expiry 0,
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
     * This mirrors doRefreshTokenNasDevice but updates a DeviceSpaceBean in place.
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

}

package com.zh.thinnas.mvp.presenter

import com.alibaba.fastjson.JSON
import com.orhanobut.logger.Logger
import com.zh.thinnas.MyApplication
import com.zh.thinnas.constant.UrlConstant
import com.zh.thinnas.model.DeviceBean
import com.zh.thinnas.model.DeviceSpaceListBean
import com.zh.thinnas.mvp.contract.BaseContract
import com.zh.thinnas.mvp.model.bean.DiskListEntity
import com.zh.thinnas.mvp.model.bean.User
import com.zh.thinnas.net.exception.ExceptionHandle
import com.zh.thinnas.utils.JsonPrint

/**
 * Each request shows loading, subscribes, and registers the disposable through addSubscription.
 * Both result and error paths dismiss loading first. Success status codes differ per endpoint (0,
 * 1, or either), so keep each check as written.
 */
class BasePresenter : com.zh.thinnas.base.BasePresenter<BaseContract.View>(), BaseContract.Presenter {

    override fun doBindDeviceGoBack(device_id: String, ip: String, role: String, spaceId: String?) {
        checkViewAttachedAndLogin()
        // With no logged-in user the request still goes out, with an empty uid.
        val uid = if (MyApplication.user.value != null) MyApplication.user.value!!.uid else ""
        val map = mutableMapOf("uid" to uid, "device_id" to device_id, "is_space" to "1", "role" to role, "nas_url" to ip)

        // space_id is sent only when the caller supplies one.
        spaceId?.let {
            map["space_id"] = it
        }
        Logger.d("doBindDeviceGoBack--ip: $ip")
        mRootView?.showLoading()
        val disposable = model.doBindDeviceGoBack(map)
                .subscribe({ result ->
                    mRootView?.run {
                        dismissLoading()
                        when (result.status) {
                            // Both 0 and 1 count as success here; doSendSms and doLoginByPassword
                            // accept only 1.
                            0, 1 ->
                                setBindDeviceGoBack(JSON.toJSONString(result.data), device_id, ip)
                            else ->
                                showError(result.msg, result.status)
                        }
                        // This log sits inside run, so nothing is logged once the view is gone.
                        Logger.d("doBindDeviceGoBack" + JsonPrint.toJsonString(result))
                    }
                }, {
                    mRootView?.run {
                        dismissLoading()
                        // Kotlin evaluates arguments left to right, so errorCode is read after
                        // handleException has run on this throwable.
                        showError(ExceptionHandle.handleException(it), ExceptionHandle.errorCode)
                    }
                })
        addSubscription(disposable)
    }

    override fun doUpdateDeviceSpace(map: MutableMap<String, String>) {
        checkViewAttachedAndLogin()
        mRootView?.showLoading()
        val uid = if (MyApplication.user.value != null) MyApplication.user.value!!.uid else ""
        // Mutates the caller's map and overwrites any uid already in it.
        map["uid"] = uid
        // With no current space the map goes out with only the caller's keys plus uid.
        UrlConstant.deviceSpaceNas.value?.let {
            when (it.is_cloud_space) {
                // A null or unrecognised space type does not stop the request; it is sent with
                // this fixed text as space_id.
                null -> map["space_id"] = "空间类型出错"
                "cloud" -> {
                    map["is_cloud_space"] = "cloud"
                }
                "nas" -> {
                    map["is_cloud_space"] = "nas"
                    // For "nas", the current space's ids replace any space_id or device_id the
                    // caller put in; for "cloud", the caller's values are kept.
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
                            // data is untyped, so it is serialised back to JSON and parsed into
                            // the bean.
                            val deviceSpaceListBean = JSON.parseObject(JSON.toJSONString(result.data),
                                    DeviceSpaceListBean::class.java)
                            // An empty item list reaches the view as neither a result nor an
                            // error; only the loading indicator is closed.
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

    override fun doSendSms(phone: String) {
        checkViewAttached()
        val map = mapOf("phone" to phone)
        mRootView?.showLoading()
        val disposable = model.doSendSms(map)
                .subscribe({ result ->
                    mRootView?.run {
                        dismissLoading()
                        when (result.status) {
                            // Only status 1 counts as success for this endpoint.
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

    override fun doRegisterUser(phone: String, vcode: String, passWord: String?) {
        checkViewAttached()
        val map = mutableMapOf("phone" to phone, "vcode" to vcode)
        // The passWord key is added only when a password is given.
        passWord?.let {
            map["passWord"] = it
        }
        mRootView?.showLoading()
        val disposable = model.doRegisterUser(map)
                .subscribe({ result ->
                    Logger.d("数据11：" + result)
                    mRootView?.run {
                        dismissLoading()
                        when (result.status) {
                            0, 1 -> {
                                val user = JSON.parseObject(JSON.toJSONString(result.data), User::class.java)
                                // If item is empty, setRegisterUser is never called and no error
                                // is shown.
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
        val map = mapOf("loginName" to phone, "passWord" to password)

        val disposable = model.doLoginByPassword(map)
                .subscribe({ result ->
                    mRootView?.run {
                        dismissLoading()
                        // Only status 1 counts as success for login, unlike doRegisterUser, which
                        // also accepts 0.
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
     * Unlike the account calls, this call does not check the view first. It authenticates with the
     * device's space_token as a Bearer header.
     */
    override fun doDisks(route: String, deviceBean: DeviceBean) {
        mRootView?.showLoading()
        val disposable = model.doDisks(route, "Bearer " + deviceBean.space_token)
                .subscribe({ result ->
                    mRootView?.run {
                        dismissLoading()
                        if (result.status != 0) {
                            showError(result.msg, result.status)
                        } else {
                            val diskListEntity = JSON.parseObject(JSON.toJSONString(result.data),
                                    DiskListEntity::class.java)
                            // The item list is passed on even when empty, so the view handles the
                            // no-disks case itself.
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

    /**
     * Like doDisks, this call has no view check and uses the device's space_token as a Bearer
     * header.
     */
    override fun doFormDisk(devices: String, type: String, name: String, url: String, deviceBean: DeviceBean) {
        val map = mapOf("devices" to devices, "type" to type, "name" to name)
        mRootView?.showLoading()
        val disposable = model.doFormDisk(map, url, "Bearer " + deviceBean.space_token)
                .subscribe({ result ->
                    mRootView?.run {
                        dismissLoading()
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

}

package com.zh.thinnas.mvp.presenter

import com.alibaba.fastjson.JSON
import com.orhanobut.logger.Logger
import com.zh.thinnas.MyApplication
import com.zh.thinnas.constant.UrlConstant
import com.zh.thinnas.db.bean.FileBean
import com.zh.thinnas.db.operation.UserDaoOpe
import com.zh.thinnas.model.DeviceBean
import com.zh.thinnas.model.PingNetBean
import com.zh.thinnas.model.ScanDeviceEntity
import com.zh.thinnas.mvp.contract.BaseContract
import com.zh.thinnas.mvp.model.bean.EncryPasswordToNAS
import com.zh.thinnas.mvp.model.bean.User
import com.zh.thinnas.net.exception.ExceptionHandle
import com.zh.thinnas.utils.Base64Utils
import com.zh.thinnas.utils.JsonPrint

/**
 * Most actions here first check checkHasSpace(), then hand a request-specific callback to
 * checkDeviceSpace() together with the space URL held in UrlConstant.deviceSpaceNas.
 */
class BasePresenter : com.zh.thinnas.base.BasePresenter<BaseContract.View>(),
    BaseContract.Presenter {

    override fun doDeleteCategory(
        fileBeans: Array<FileBean>,
        deleteAllContentFlag: String
    ) {
        // When checkHasSpace() is false the call returns at once, with no request, no loading
        // indicator and no error from this method.
        if (!checkHasSpace()) {
            return
        }
        // deviceSpaceNas.value must be set by this point; the !! throws NullPointerException if it
        // is null.
        checkDeviceSpace(
            UrlConstant.deviceSpaceNas.value!!,
            deleteCategoryCallback(this, fileBeans, deleteAllContentFlag)
        )
    }

    override fun doAllPicture(currentPage: Int) {
        if (!checkHasSpace()) {
            return
        }
        checkDeviceSpace(
            UrlConstant.deviceSpaceNas.value!!,
            allPictureCallback(this, currentPage)
        )
    }

    override fun doPing(url: String) {
        checkViewAttachedAndLogin()
        mRootView?.showLoading()
        val pingNetBean = PingNetBean(url + "/api/v1/ping")
        addSubscription(getModel().doPing(pingNetBean.url).subscribe({ response ->
                mRootView?.let {
                    // Reachability is reported through setPing on both paths: true on any
                    // successful response, false on any error.
                    pingNetBean.isResult = true
                    it.setPing(pingNetBean.isResult)
                    Logger.d("doPing" + JsonPrint.toJsonString(response))
                }

            }
            ) { throwable ->
                mRootView?.let {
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
        checkDeviceSpace(
            UrlConstant.deviceSpaceNas.value!!,
            userMarkCallback(this, fileBeans, mark)
        )
    }

    override fun doClearUserMark(
        fileBeans: Array<FileBean>,
        mark: String,
    ) {
        if (!checkHasSpace()) {
            return
        }
        checkDeviceSpace(
            UrlConstant.deviceSpaceNas.value!!,
            clearUserMarkCallback(this, fileBeans, mark)
        )
    }

    override fun doAI(aiFlag: String, currentPage: Int) {
        if (!checkHasSpace()) {
            return
        }
        checkDeviceSpace(
            UrlConstant.deviceSpaceNas.value!!,
            aiCallback(this, currentPage, aiFlag)
        )
    }

    override fun doRecycleBin(currentPage: Int) {
        if (!checkHasSpace()) {
            return
        }
        checkDeviceSpace(
            UrlConstant.deviceSpaceNas.value!!,
            recycleBinCallback(this, currentPage)
        )
    }

    override fun doRecycleBinRestore(vararg fileBeans: FileBean) {
        if (!checkHasSpace()) {
            return
        }
        checkDeviceSpace(
            UrlConstant.deviceSpaceNas.value!!,
            recycleBinRestoreCallback(this, fileBeans)
        )
    }

    override fun doRecycleBinRestore(fileBeans: List<FileBean>) {
        if (!checkHasSpace()) {
            return
        }
        checkDeviceSpace(
            UrlConstant.deviceSpaceNas.value!!,
            recycleBinRestoreListCallback(this, fileBeans)
        )
    }

    override fun doRecycleBinDelete(fileBeans: List<FileBean>) {
        if (!checkHasSpace()) {
            return
        }
        checkDeviceSpace(
            UrlConstant.deviceSpaceNas.value!!,
            recycleBinDeleteCallback(this, fileBeans)
        )
    }

    override fun doSpaceManagerData(
        currentPage: Int,
        raid_id: String,
        url: String,
        deviceBean: DeviceBean
    ) {
        if (!checkHasSpace()) {
            return
        }
        // Only this space request asks checkDeviceSpace to add uid and hash parameters; the other
        // calls leave those arguments at their defaults.
        val isParamsUid = true
        val isParamsHash = true
        checkDeviceSpace(
            UrlConstant.deviceSpaceNas.value!!,
            spaceManagerDataCallback(this, currentPage, raid_id, url, deviceBean),
            isParamsUid,
            isParamsHash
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
        checkDeviceSpace(
            UrlConstant.deviceSpaceNas.value!!,
            addSpaceCallback(this, spaceSize, name, raid_id, url, deviceBean)
        )
    }

    override fun doSpaceAddUser(device_id: String, spaceId: String, url: String) {
        checkViewAttachedAndLogin()
        // Without a logged-in user, uid, phone and password fall back to empty strings, and the
        // request is still sent.
        val map = mutableMapOf(
            "uid" to (MyApplication.user.value?.uid ?: ""),
            "device_id" to device_id,
            "space_id" to spaceId
        )
        val nas = EncryPasswordToNAS(
            MyApplication.user.value?.phone ?: "",
            MyApplication.user.value?.passWord ?: ""
        )
        // The hash is derived from the current user's phone and password, so it changes whenever
        // either changes.
        map["hash"] = Base64Utils.loginNasString(nas)
        mRootView?.showLoading()
        addSubscription(getModel().doSpaceAddUser(map, url + "/api/v1/device/bind_space")
            .subscribe(
                { response ->
                    mRootView?.let {
                        it.dismissLoading()
                        // This endpoint treats status 0 as success, unlike the user endpoints
                        // below, which expect 1.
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

    override fun doDeviceInfo(url: String) {
        checkViewAttachedAndLogin()
        mRootView?.showLoading()
        addSubscription(
            getModel().doDeviceInfo("http://" + url + ":3000/api/v1/qrcode")
                .subscribe({ response ->
                    mRootView?.let {
                        it.dismissLoading()
                        if (response.status != 0) {
                            it.showError(response.msg, response.status)
                        } else {
                            // response.data is serialized and parsed again to turn the untyped
                            // payload into a ScanDeviceEntity.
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
        checkDeviceSpace(
            UrlConstant.deviceSpaceNas.value!!,
            moviesCallback(this, currentPage)
        )


    }

    override fun doUserInformation(map: MutableMap<String, String>, isShowToast: Boolean, isShowLoading: Boolean) {
        checkViewAttachedAndLogin()
        if (isShowLoading) {
            mRootView?.showLoading()
        }
        // This writes into the caller's map, replacing any uid it already held.
        map["uid"] = MyApplication.user.value?.uid ?: ""
        addSubscription(getModel().doUserInformation(map).subscribe({
            mRootView?.let { view ->
                view.dismissLoading()
                when (it.status) {
                    // Status 1 is success. An empty or missing item list then updates nothing and
                    // shows no error.
                    1 -> {
                        val user = JSON.parseObject(JSON.toJSONString(it.data), User::class.java)
                        if (user?.item?.isNotEmpty() == true) {
                            // Only the first item is used. It becomes the in-memory user before it
                            // is persisted and handed to the view.
                            MyApplication.user.value = user.item[0]
                            UserDaoOpe.getInstance().insertOrReplace(user.item[0])
                            view.setUserInformation(user.item[0])
                        }
                    }
                    else ->

                        if (isShowToast) {
                            // Failure messages are shown only when isShowToast is set, but loading
                            // is dismissed either way.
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

    override fun doUserPlatformLogin(map: Map<String, String>) {
        checkViewAttachedAndLogin()
        mRootView?.showLoading()
        addSubscription(
            getModel().doUserPlatformLogin(map)
                .subscribe({ response ->
                    mRootView?.let {
                        it.dismissLoading()
                        when (response.status) {
                            1 -> {
                                // Unlike doUserInformation, this stores the user in the database
                                // and passes it to the view without setting MyApplication.user.
                                val user = JSON.parseObject(JSON.toJSONString(response.data), User::class.java)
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
}

package com.zh.thinnas.mvp.presenter

import com.alibaba.fastjson.JSON
import com.orhanobut.logger.Logger
import com.zh.thinnas.MyApplication
import com.zh.thinnas.constant.UrlConstant
import com.zh.thinnas.db.bean.FileBean
import com.zh.thinnas.db.bean.UserBean
import com.zh.thinnas.model.DeviceBean
import com.zh.thinnas.model.DeviceSpaceBean
import com.zh.thinnas.model.DeviceSpaceListBean
import com.zh.thinnas.model.DeviceSpaceShareListBean
import com.zh.thinnas.model.VersionBeanList
import com.zh.thinnas.mvp.contract.BaseContract
import com.zh.thinnas.mvp.model.bean.BookMarkEntity
import com.zh.thinnas.net.exception.ExceptionHandle
import com.zh.thinnas.utils.JsonPrint

class BasePresenter : com.zh.thinnas.base.BasePresenter<BaseContract.View>(), BaseContract.Presenter {

    //上报收藏
    override fun doReportBookmark(id:String,reasion:String,custom_resion: String?) {
        checkViewAttachedAndLogin()
        mRootView?.showLoading()

        // With no user the uid key is still sent, with an empty value.
        val uid = if (MyApplication.user.value != null) {
            MyApplication.user.value!!.uid
        } else {
            ""
        }
        val map = mutableMapOf<String, String>()

        map["uid"] = uid
        map["mark_id"] = id
        map["reasion"] = reasion

        // The key is left out entirely when null, rather than sent empty.
        if (custom_resion != null) {
            map["custom_resion"] = custom_resion
        }
        val disposable = getModel().doReportBookmark(map)
                .subscribe(
                    { response ->
                        mRootView?.let {
                            mRootView!!.dismissLoading()
                            // Success here is status 0, while the version, user-space and
                            // share-space calls treat 1 as success, so keep each check with its
                            // own endpoint.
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
                            // Arguments evaluate left to right, so errorCode is read after
                            // handleException(throwable) has run.
                            it.showError(ExceptionHandle.handleException(throwable),ExceptionHandle.errorCode)
                        }
                    })
        // The subscription is registered so it is disposed with the presenter instead of calling
        // back into a dead view.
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

        val disposable = getModel().doDiscoverBookmark(map)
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
        // No login check and no loading indicator here, so neither callback dismisses one.
        checkViewAttached()

        val map = mapOf("version" to currentVersion)

        val disposable = getModel().doCheckApkVersion(map)
                .subscribe({ response ->
                    mRootView?.let {
                        // This endpoint reports success as status 1, not 0.
                        if (response.status != 1) {
                            mRootView?.showError(response.msg,response.status)
                        } else {
                            // The untyped data is serialized back to JSON and parsed again, to
                            // turn it into the typed bean.
                            val result = JSON.parseObject(JSON.toJSONString(response.data), VersionBeanList::class.java)
                            // Only the first item reaches the view. An empty list produces no
                            // callback at all, so the view gets neither a result nor an error.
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

        // With no user the map goes out empty. Optional fields are added only when they are
        // non-null.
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

        val disposable = getModel().doSendUseToTV(map,route)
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

        // The !! throws if deviceSpaceNas has no value even after checkHasSpace passed. The work
        // is handed to checkDeviceSpace as a task rather than sent here.
        checkDeviceSpace(UrlConstant.deviceSpaceNas.value!!,
                collectedRemover(this,fileBeans))

    }

    //收藏
    override fun doCollected(vararg fileBeans: FileBean) {
        if (!checkHasSpace()) return

        checkDeviceSpace(UrlConstant.deviceSpaceNas.value!!,
                collectedAdder(this,fileBeans))
    }

    //查询用户充值空间
    override fun doUserSpace(isLogin: Boolean) {
        checkViewAttached()

        // Loading is shown only when isLogin is true, yet both callbacks always call
        // dismissLoading.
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

        val disposable = getModel().doUserSpace(map)
                .subscribe({ response ->
                    mRootView?.let {
                        mRootView!!.dismissLoading()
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
        checkViewAttachedAndLogin()

        mRootView?.showLoading()

        val uid = if (MyApplication.user.value != null) {
            MyApplication.user.value!!.uid
        } else {
            ""
        }
        val map = mutableMapOf<String, String>()
        map["uid"] = uid
        // The page number is sent as a string because the request map holds only strings.
        map["page"] = currentPage.toString()

        val disposable = getModel().doUserShareSpace(map)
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

        // The RAID query is deferred to checkDeviceSpace like the other device-space calls, so it
        // runs only through that path.
        checkDeviceSpace(UrlConstant.deviceSpaceNas.value!!,raidProgressTask(this,url))

    }

    //修改设备名字
    override fun doRenameDevice(url: String, name: String, deviceBean: DeviceBean) {
        if (!checkHasSpace()) return

        checkDeviceSpace(UrlConstant.deviceSpaceNas.value!!,deviceRenameTask(this,name,deviceBean,url))

    }

    //修改空间名字
    override fun doRenameDeviceSpace(url: String, name: String, deviceSpace: DeviceSpaceBean) {
        // Unlike the other calls, this one skips checkViewAttached and goes only through
        // checkHasSpace.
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
        // toLong() drops any fractional part, so the id is sent as a whole number.
        map["space_id"] = deviceSpace.id.toLong().toString()


        // The space's own token authorizes this call as a Bearer header, separate from the uid in
        // the body.
        val disposable = getModel().doRenameDeviceSpace(map,url,"Bearer " + deviceSpace.space_token)
            .subscribe({ response ->
            mRootView?.let {
                mRootView!!.dismissLoading()
                if (response.status != 0) {
                    mRootView?.showError(response.msg,response.status)
                } else {
                    // The new name and the original bean go back to the view, which applies the
                    // rename locally.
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
}

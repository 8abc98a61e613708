package com.zh.thinnas.mvp.presenter

import com.alibaba.fastjson.JSON
import com.orhanobut.logger.Logger
import com.zh.thinnas.BuildConfig
import com.zh.thinnas.MyApplication
import com.zh.thinnas.constant.UrlConstant
import com.zh.thinnas.constant.UrlConstant.DLPACurrentDeviceIp
import com.zh.thinnas.constant.UrlConstant.SharingDownloadUrl
import com.zh.thinnas.db.bean.FileBean
import com.zh.thinnas.db.operation.UserDaoOpe
import com.zh.thinnas.model.DriveBean
import com.zh.thinnas.model.NasBean
import com.zh.thinnas.mvp.contract.BaseContract
import com.zh.thinnas.mvp.model.bean.AudioDatas
import com.zh.thinnas.mvp.model.bean.AudioItem
import com.zh.thinnas.mvp.model.bean.BtEntity
import com.zh.thinnas.mvp.model.bean.BtEntityBean
import com.zh.thinnas.mvp.model.bean.PromotionalListEntityList
import com.zh.thinnas.mvp.model.bean.PublicAlbum
import com.zh.thinnas.mvp.model.bean.ShareCardList
import com.zh.thinnas.mvp.model.bean.ShareEntity
import com.zh.thinnas.mvp.model.bean.ShareList
import com.zh.thinnas.mvp.model.bean.User
import com.zh.thinnas.mvp.model.bean.VideoItem
import com.zh.thinnas.net.exception.ExceptionHandle
import com.zh.thinnas.utils.JsonPrint
import com.zh.thinnas.utils.ToastUtils
import java.io.File
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.RequestBody

/**
 * Presenter for media libraries, sharing, promotion, share cards, avatar upload and seed tasks.
 * Most calls send a parameter map through model, turn the response data into a typed bean and hand
 * it to the view. Success is status 1 for most calls but status 0 for doShareCard, doAddBtSeed and
 * doQueryBtSeed.
 */
class BasePresenter : com.zh.thinnas.base.BasePresenter<BaseContract.View>(), BaseContract.Presenter {

    override fun doVideoLib(fileId: String, currentPage: Int, type: String) {
        // When checkHasSpace() returns false nothing is requested and the view gets no callback.
        if (!checkHasSpace()) {
            return
        }
        // The !! throws if deviceSpaceNas holds no value. The request is built only inside this
        // callback, which reads t1 as the NasBean.
        checkDeviceSpace(UrlConstant.deviceSpaceNas.value!!, { t1, t2, t3 ->
            var projectId = ""
            // projectId stays an empty string when t1 is not a NasBean or has no projectId, and
            // the request is still sent with that empty value.
            if (t1 is NasBean && !t1.projectId.isNullOrEmpty()) {
                projectId = t1.projectId
            }
            val map = mutableMapOf("currentPage" to currentPage.toString(), "projectId" to projectId)
            var disposable = model
                    .doVideoLib(map)
                    .subscribe({ t ->
                        if (t.status == 1) {
                            // Serialising t.data and parsing it again turns the untyped payload
                            // into the given bean class.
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
            // Sort order is always "asc". fileId is nullable, so the map may carry a null value
            // under "fileId".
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
            // drive comes from t2 and falls back to an empty string in the same way as projectId.
            var drive = ""
            if (t2 is DriveBean && !t2.drive.isNullOrEmpty()) {
                drive = t2.drive
            }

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
        // Unlike the other calls, no showLoading is issued here, though both callbacks call
        // dismissLoading.
        checkViewAttachedAndLogin()

        // Each user field falls back to an empty string when no user is set.
        val openid = if (MyApplication.user.value != null) {
            MyApplication.user.value!!.uid
        } else {
            ""
        }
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
                                // Loading is dismissed before the error is shown. Arguments are
                                // evaluated left to right, so errorCode is read after
                                // handleException(t) has run.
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
        // A null fileId is accepted only when isShowBottom is true. The request then goes out
        // without a "fileId" key.
        if (fileId == null && !isShowBottom) {
            ToastUtils.showShortToast("文件id为空")
            return
        }

        // Promotional videos are shared at once without a request: filePath serves as both uri and
        // title, and no size or path is given.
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
            if (fileId != null) {
                map["fileId"] = fileId
            }
            var disposable = model
                    .doShare(map)
                    .subscribe({ t ->
                        if (t.status == 1) {
                            // Only the first item of the list is used.
                            var share = JSON.parseObject(JSON.toJSONString(t.data), ShareList::class.java)
                            if (!share.item.isNullOrEmpty()) {
                                // In test-data builds the uri is the device address plus
                                // download_url, whatever the item type.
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
                                    // With flag "two" the item is treated as a file even when
                                    // isFile is false. Folders get an empty uri.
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
                                // A success status with an empty item list is reported as the
                                // fileId-data-null error from BuildConfig.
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
        checkViewAttached()
        val uid = if (MyApplication.user.value != null) {
            MyApplication.user.value!!.uid
        } else {
            ""
        }
        var map = mapOf(
                "uid" to uid
        )
        // Loading is shown before subscribing, and both callbacks dismiss it.
        mRootView?.showLoading()
        var disposable = model
                .doPromotional(map)
                .subscribe({ t ->
                    mRootView?.let {
                        it.dismissLoading()
                        if (t.status == 1) {
                            var promotional = JSON.parseObject(
                                    JSON.toJSONString(t.data),
                                    PromotionalListEntityList::class.java
                            )
                            // When the list is empty the view only gets dismissLoading.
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
                    // Here success is status 0, not 1.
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
    // The form carries "uid", which is empty when no user is set, and "file" under the file's own
    // name.
    val body: MultipartBody = builder
            .addFormDataPart("uid", uid)
            .addFormDataPart("file", file.name, requestBody).build()


    var disposable = model
            .doUserHeader(body)
            .subscribe({ t ->
                mRootView?.let {
                    it.dismissLoading()
                    if (t.status == 1) {
                        var user = JSON.parseObject(JSON.toJSONString(t.data),User::class.java)
                        if (!user.item.isNullOrEmpty()){
                            // The global user is replaced and stored before the view is told, so
                            // the view reads the new header. An empty item list leaves the user
                            // unchanged.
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
    checkViewAttachedAndLogin()
    mRootView?.showLoading()
    // "type" is always sent. "file", "url" and "parent_id" are added only when non-null, so any
    // mix of them may reach the server.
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
    // Logs each part's body object to help trace what was sent.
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
                    // Success for adding a seed is status 0.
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
    // isShowLoading is handed to checkDeviceSpace so a silent refresh can skip the loading
    // indicator.
    checkDeviceSpace(UrlConstant.deviceSpaceNas.value!!, { t1, t2, t3 ->
        var disposable = model
                .queryBtSeed(currentPage, status)
                .subscribe({ t ->
                    if (t.status == 0) {
                        var btEntityBean = JSON.parseObject(JSON.toJSONString(t.data),BtEntityBean::class.java)
                        mRootView?.setQueryBtSeed(btEntityBean)
                    } else {
                        mRootView?.showError(t.msg, t.status)
                    }
                    // Loading is dismissed after either branch, so the error branch also clears
                    // it.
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
    checkDeviceSpace(UrlConstant.deviceSpaceNas.value!!, { t1, t2, t3 ->
        var disposable = model
                .stopBtSeed(ids)
                .subscribe({ t ->
                    if (t.status == 1) {
                        // On success the view gets the caller's btEntitys back. Only the response
                        // status is used.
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
}

package com.zh.thinnas.mvp.presenter

import com.alibaba.fastjson.JSON
import com.orhanobut.logger.Logger
import com.zh.thinnas.MyApplication
import com.zh.thinnas.constant.UrlConstant
import com.zh.thinnas.db.bean.BookMarkBean
import com.zh.thinnas.db.bean.TripartiteInf
import com.zh.thinnas.db.bean.UserBean
import com.zh.thinnas.db.operation.UserDaoOpe
import com.zh.thinnas.mvp.contract.BaseContract
import com.zh.thinnas.mvp.model.bean.BookMarkEntity
import com.zh.thinnas.mvp.model.bean.DeviceConfigWifiEntity
import com.zh.thinnas.net.exception.ExceptionHandle
import com.zh.thinnas.utils.JsonPrint
import io.reactivex.disposables.Disposable
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody

class BasePresenter : com.zh.thinnas.base.BasePresenter<BaseContract.View>(), BaseContract.Presenter {

    /**
     * 用户绑定第三方平台
     */
    override fun doUserBindPlatform(triInf: TripartiteInf, isShowToast: Boolean, isShowLoading: Boolean) {
        checkViewAttachedAndLogin()
        if (isShowLoading) {
            mRootView?.showLoading()
        }
        // With no logged-in user the request still goes out with an empty uid; the same applies in
        // every bookmark call.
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
                            // If the view has detached, mRootView is null and the whole result,
                            // including the database update, is skipped.
                            mRootView?.apply {
                                // Loading is dismissed even if it was never shown (isShowLoading
                                // false).
                                dismissLoading()
                                // Binding treats status 1 as success, while the bookmark calls
                                // below treat 0 as success; other codes show the server message
                                // only when isShowToast is set.
                                if (it.status != 1) {
                                    if (isShowToast)
                                        showError(it.msg, it.status)
                                } else {
                                    (MyApplication.user.value as? UserBean)?.let { user ->
                                        val platformList = user.platformList
                                        if (platformList != null) {
                                            // Relies on TripartiteInf equality, so binding the
                                            // same platform twice neither adds a duplicate nor
                                            // writes the user again.
                                            if (!platformList.contains(triInf)) {
                                                platformList.add(triInf)
                                                UserDaoOpe.instance.insertOrReplace(user)
                                            }
                                        } else {
                                            // A user with no platform list gets a new one-element
                                            // list, which is then persisted.
                                            val tripartiteInves = arrayListOf(triInf)
                                            user.platformList = tripartiteInves
                                            UserDaoOpe.instance.insertOrReplace(user)
                                        }
                                    }
                                }
                                // The response is logged whatever its status.
                                Logger.d("doUserBindPlatform" + JsonPrint.toJsonString(it))
                            }
                        },
                        //失败
                        {
                            mRootView?.apply {
                                dismissLoading()
                                if (isShowToast)
                                    // With isShowToast false a failure is silent apart from
                                    // dismissing the loading view.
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
        checkViewAttachedAndLogin()
        mRootView?.showLoading()
        val disposable: Disposable = model.doDeviceWifi()
                .subscribe(
                        //成功
                        {
                            mRootView?.apply {
                                dismissLoading()
                                // Serialising and re-parsing turns the typed response into a
                                // generic map; a result that is not a JSON object reaches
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
        // The entity is converted to its JSON tree and then to text, so the body carries
        // fastjson's field naming.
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
                                    val status: String? = parse["status"] as String?
                                    if ("success: got it" == status) {
                                        setConfigDeviceWifi()
                                    } else {
                                        showError(status
                                                ?: null_return, ExceptionHandle.errorCode)
                                    }
                                } else {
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
        // Returns before any loading or view call when checkHasSpace fails.
        if(!checkHasSpace()) return
        // The non-null assertion throws if deviceSpaceNas holds no value at this point.
        val deviceSpaceNas = UrlConstant.deviceSpaceNas.value!!
        // The report is sent through the space check, with the map carried in the callback.
        checkDeviceSpace(deviceSpaceNas, userDeviceInformationCallback(this, map))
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
        // collection_id is sent only when given, so the key is absent rather than empty.
        collection_id?.let { map["collection_id"] = it }
        // type is "1" for a collection and "0" for a plain bookmark.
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
                                    // Only the first returned item goes to the view; an empty list
                                    // leaves the view without a callback, though loading is still
                                    // dismissed.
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
        val disposable: Disposable = model.doDeleteBookmark(map)
                .subscribe(
                        //成功
                        {
                            mRootView?.apply {
                                dismissLoading()
                                if (it.status != 0) {
                                    showError(it.msg, it.status)
                                } else {
                                    // The view gets back the bean it asked to delete, not data
                                    // from the response.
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
                                        // As with adding, only the first item is reported and an
                                        // empty list reports nothing.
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
                                    // The whole parsed entity goes to the view, including an empty
                                    // item list.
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
}

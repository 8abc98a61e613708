package com.zh.thinnas.mvp.presenter

import android.text.TextUtils
import com.alibaba.fastjson.JSON
import com.orhanobut.logger.Logger
import com.zh.thinnas.MyApplication
import com.zh.thinnas.constant.UrlConstant
import com.zh.thinnas.db.bean.FileBean
import com.zh.thinnas.model.DeviceBean
import com.zh.thinnas.model.DeviceSpaceBean
import com.zh.thinnas.mvp.contract.BaseContract
import com.zh.thinnas.mvp.model.bean.FileRenameEntity
import com.zh.thinnas.mvp.model.bean.User
import com.zh.thinnas.net.exception.ExceptionHandle
import com.zh.thinnas.utils.CheckFileType
import com.zh.thinnas.utils.JsonPrint
import com.zh.thinnas.utils.URLUtils

class BasePresenter : com.zh.thinnas.base.BasePresenter<BaseContract.View>(), BaseContract.Presenter {

    override fun doCreateCategory(parentid: String, filename: String, filetype: String) {
        if (!checkHasSpace()) {
            return
        }
        // The request itself is built in the callback, which runs only after checkDeviceSpace has
        // checked the current space.
        checkDeviceSpace(UrlConstant.deviceSpaceNas.value!!, createCategoryCallback(filetype, filename, parentid))
    }

    private fun addSpaceIdQuery(map: MutableMap<String, String>, parentid: String? = null) {
        try {
            if (parentid != null) {
                // "0" stands for the root folder and is sent as an empty parent_id
                if (parentid == "0") {
                    map["parent_id"] = ""
                } else if (parentid != "0" && !TextUtils.isEmpty(parentid)) {
                    map["parent_id"] = parentid
                }
            }
            // With no current space the map keeps only what was added above.
            UrlConstant.deviceSpaceNas.value?.let { deviceSpaceBean ->
                when (deviceSpaceBean.is_cloud_space) {
                    "nas" -> {
                        map["space_id"] = deviceSpaceBean.space_id
                        // This return leaves addSpaceIdQuery itself, since let is inline, so the
                        // fallback below is skipped.
                        return
                    }
                    "cloud" -> {
                        // Cloud space requests carry no space_id at all.
                        return
                    }
                }
                // Any type other than "nas" or "cloud" still sends a space_id, set to this fixed
                // error text, so the request is not sent without one.
                map["space_id"] = "空间类型出错"
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Unlike addSpaceIdQuery, a "0" or empty parent id leaves parent_id out entirely instead of
     * sending it empty.
     */
    private fun addSpaceIdAndParentId(map: MutableMap<String, String>, parentid: String? = null) {
        try {
            if (parentid != null) {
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


    private fun addSpaceId(map: MutableMap<String, String>) {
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


    override fun doCheckCategory(fileName: String) {
        if (!checkHasSpace()) {
            return
        }
        checkDeviceSpace(UrlConstant.deviceSpaceNas.value!!, checkCategoryCallback(fileName))
    }


    override fun doFilesData(updatetimestamp: Long, fileId: String, currentPage: Int, type: String) {
        if (!checkHasSpace()) {
            return
        }
        checkDeviceSpace(UrlConstant.deviceSpaceNas.value!!, filesDataCallback(currentPage, fileId))
    }


    override fun doFilesDataByFileType(updatetimestamp: Long, fileId: String, currentPage: Int, type: String, isShowLoading: Boolean) {
        if (!checkHasSpace()) {
            return
        }
        checkDeviceSpace(UrlConstant.deviceSpaceNas.value!!, filesDataByFileTypeCallback(type, currentPage, fileId), isShowLoading = isShowLoading)
    }


    override fun doFilesDataByFileTypeNoParentId(updatetimestamp: Long, currentPage: Int, type: String, isShowLoading: Boolean) {
        if (!checkHasSpace()) {
            return
        }
        checkDeviceSpace(UrlConstant.deviceSpaceNas.value!!, filesDataByFileTypeNoParentIdCallback(type,  currentPage), isShowLoading = isShowLoading)
    }

    override fun doFilesDataByFileTypeRandom(updatetimestamp: Long, currentPage: Int, type: String, key: Int, isShowLoading: Boolean) {
        if (!checkHasSpace()) {
            return
        }
        checkDeviceSpace(UrlConstant.deviceSpaceNas.value!!, filesDataByFileTypeRandomCallback(type, currentPage, key), isShowLoading = isShowLoading)
    }


    override fun doTunnelNet(is_client: Boolean, is_server: Boolean, ports: String) {
        if (!checkHasSpace()) {
            return
        }
        checkDeviceSpace(UrlConstant.deviceSpaceNas.value!!, tunnelNetCallback(is_client, is_server, ports))
    }

    /**
     * No checkHasSpace guard here, since this call is what loads a space for the user.
     */
    override fun doFreeSpace(isLogin: Boolean, isChangeSpace: Boolean, isShowLoading: Boolean) {
        checkViewAttachedAndLogin()
        if (isShowLoading) {
            mRootView?.showLoading()
        }
        // Needs a logged-in user, because a null user throws here.
        val uid = MyApplication.user.value!!.uid
        val map = mapOf("uid" to uid)
        val disposable = getModel().doFreeSpace(map).subscribe({ response ->
            mRootView?.let {
                it.dismissLoading()
                // On a server error the view still gets setFreeSpace, with a null space, so the
                // login and space-change flows can finish.
                if (response.status != 0) {
                    it.showError(response.msg, response.status)
                    it.setFreeSpace(response.status, null, isLogin, isChangeSpace)
                } else {
                    // Round-trips the untyped data through JSON to get a typed User.
                    val user = JSON.parseObject(JSON.toJSONString(response.data), User::class.java)
                    // With status 0 and an empty item list, the loading is dismissed but
                    // setFreeSpace is never called.
                    if (!user.item.isEmpty()){
                        // The URL is changed before setFreeSpace, so the view is told only after
                        // the switch.
                        URLUtils.changeUrl(user.item[0])
                        it.setFreeSpace(response.status, user.item[0], isLogin, isChangeSpace)
                    }
                }
                Logger.d("doFreeSpace" + JsonPrint.toJsonString(response))
            }
        }, { e ->
            mRootView?.let {
                it.dismissLoading()
                // Network failures report through the same setFreeSpace path as server errors.
                it.setFreeSpace(ExceptionHandle.errorCode, null, isLogin, isChangeSpace)
                it.showError(ExceptionHandle.handleException(e), ExceptionHandle.errorCode)
            }
        })
        // The disposable is registered so the request can be disposed together with the
        // presenter's others.
        addSubscription(disposable)
    }


    override fun doSpaceSplit(spsize: String, name: String) {
        if (!checkHasSpace()) {
            return
        }
        checkDeviceSpace(UrlConstant.deviceSpaceNas.value!!, spaceSplitCallback(spsize, name))
    }

    override fun doUnBindSpace(deviceSpace: DeviceSpaceBean, deleteData: Boolean, isUseSpaceId: Boolean, isAdmin: Boolean) {
        if (!checkHasSpace()) {
            return
        }
        // The passed space is checked, not the current one, so a space other than the active one
        // can be unbound.
        checkDeviceSpace(deviceSpace, unBindSpaceCallback(isUseSpaceId, deviceSpace, deleteData, isAdmin))
    }

    override fun doUnBindDevice(deviceBean: DeviceBean, deleteData: Boolean) {
        if (!checkHasSpace()) {
            return
        }
        checkDevice(deviceBean, unBindDeviceCallback(deleteData, deviceBean))
    }

    override fun doRenameFileOrCategory(fileBean: FileBean, fileName: String, isCloudSpace: Boolean) {
        if (!checkHasSpace()) {
            return
        }
        // Both the check result and bean.isResult must hold, otherwise the loading is only
        // dismissed and no error is shown.
        checkDeviceSpace(UrlConstant.deviceSpaceNas.value!!, { resultData, isSuccess, bean ->
            if (isSuccess) {
                if (bean != null && bean.isResult) {
                    val map = mutableMapOf("name" to fileName, "id" to fileBean.fileId)
                    // No parent id is passed, so the map holds name, id and, for a nas space,
                    // space_id.
                    addSpaceIdAndParentId(map)
                    // Folders and files are renamed through different endpoints.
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

    private fun doRenameFile(fileBean: FileBean, map: Map<String, String>, fileName: String, isCloudSpace: Boolean) {
        val disposable = getModel().doRenameFile(map).subscribe({ response ->
            mRootView?.let {
                it.dismissLoading()
                if (response.status != 0) {
                    it.showError(response.msg, response.status)
                } else {
                    val fileRenameEntity = JSON.parseObject(JSON.toJSONString(response.data), FileRenameEntity::class.java)
                    // The renamed file comes from the server response.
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

    private fun doRenameCategory(fileBean: FileBean, map: Map<String, String>, fileName: String) {
        val disposable = getModel().doRenameCategory(map).subscribe({ response ->
            mRootView?.let {
                it.dismissLoading()
                if (response.status != 0) {
                    it.showError(response.msg, response.status)
                } else {
                    // The server reply isn't parsed for folders, so the local bean is renamed and
                    // returned to the view.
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

}

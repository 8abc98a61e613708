package com.zh.thinnas.mvp.presenter

import com.alibaba.fastjson.JSON
import com.orhanobut.logger.Logger
import com.zh.thinnas.MyApplication
import com.zh.thinnas.constant.UrlConstant
import com.zh.thinnas.db.bean.FileBean
import com.zh.thinnas.db.operation.UserDaoOpe
import com.zh.thinnas.mvp.contract.BaseContract
import com.zh.thinnas.mvp.model.bean.DevicesListEntity
import com.zh.thinnas.mvp.model.bean.User
import com.zh.thinnas.net.exception.ExceptionHandle
import com.zh.thinnas.utils.CheckFileType
import com.zh.thinnas.utils.JsonPrint

/**
 * The fully qualified supertype is needed because this class has the same simple name as its base
 * class. File operations first pass checkHasSpace and checkDeviceSpace, while account requests go
 * straight to the model.
 */
class BasePresenter : com.zh.thinnas.base.BasePresenter<BaseContract.View>(), BaseContract.Presenter {

    override fun doDeviceListData(currentPage: Int, showDialog: Boolean) {
        // With no logged-in user the request still goes out, with an empty uid.
        val uid = if (MyApplication.user.value != null) MyApplication.user.value!!.uid else ""
        val map = mutableMapOf<String, String>().apply {
            this["uid"] = uid
            this["page"] = currentPage.toString()
        }
        // A true showDialog means no loading indicator here; both callbacks dismiss only under the
        // same condition, so show and dismiss stay paired.
        if (!showDialog) mRootView?.showLoading()
        val disposable1 = getModel()
                .doDeviceListData(map)
                .subscribe({ response ->
                               mRootView?.apply {
                                   if (!showDialog) dismissLoading()
                                   // Here success is status 1, while the account calls below treat
                                   // 0 as success.
                                   if (response.status != 1) {
                                       showError(response.msg, response.status)
                                   } else {
                                       // The untyped data is serialized and parsed again to turn
                                       // it into a DevicesListEntity.
                                       val list = JSON.parseObject(JSON.toJSONString(response.data), DevicesListEntity::class.java)
                                       setDeviceListData(list)
                                   }
                                   // Logged on every response, whatever its status.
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
        // When checkHasSpace fails, nothing is requested and no loading state changes.
        if (!checkHasSpace()) return
        // The !! throws NullPointerException if deviceSpaceNas has no value at this point.
        checkDeviceSpace(UrlConstant.deviceSpaceNas.value!!, doAlbumDataCallback(this, currentPage, fileId))
    }

    override fun doFileLately() {
        if (!checkHasSpace()) return
        // Unlike the other space checks, this one passes false for both trailing flags.
        checkDeviceSpace(UrlConstant.deviceSpaceNas.value!!, doFileLatelyCallback(this), false, flag3 = false)
    }

    override fun doUserPasswordHasCode(phone: String, vcode: String, passWord: String) {
        checkViewAttachedAndLogin()
        mRootView?.showLoading()
        val map = mutableMapOf<String, String>().apply {
            this["phone"] = phone
            this["vcode"] = vcode
            this["nPassWord"] = passWord
        }
        val disposable1 = getModel()
                .doUserPasswordHasCode(map)
                .subscribe({ response ->
                               mRootView?.apply {
                                   dismissLoading()
                                   if (response.status != 0) {
                                       showError(response.msg, response.status)
                                   } else {
                                       val list = JSON.parseObject(JSON.toJSONString(response.data), User::class.java)
                                       // With an empty item list, loading is already dismissed but
                                       // no user is stored and the view gets no callback at all.
                                       if (!list.item.isEmpty()) {
                                           // The in-memory user is set and persisted before the
                                           // view is told, so the view already sees the new user
                                           // when setUserPasswordHasCode runs.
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

    override fun doUserPassword(phone: String, passWord: String) {
        checkViewAttachedAndLogin()
        mRootView?.showLoading()
        val map = mutableMapOf<String, String>().apply {
            this["phone"] = phone
            this["passWord"] = passWord
        }
        val disposable1 = getModel()
                .doUserPassword(map)
                .subscribe({ response ->
                               mRootView?.apply {
                                   dismissLoading()
                                   if (response.status != 0) {
                                       showError(response.msg, response.status)
                                   } else {
                                       val list = JSON.parseObject(JSON.toJSONString(response.data), User::class.java)
                                       if (!list.item.isEmpty()) {
                                           // Same order as the code-based reset: update the
                                           // in-memory user, persist it, then notify the view.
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

    override fun doUserUpdatePassword(phone: String, oPassWord: String, nPassWord: String) {
        checkViewAttachedAndLogin()
        mRootView?.showLoading()
        val map = mutableMapOf<String, String>().apply {
            this["phone"] = phone
            this["oPassWord"] = oPassWord
            this["nPassWord"] = nPassWord
        }
        val disposable1 = getModel()
                .doUpdatePassword(map)
                .subscribe({ response ->
                               mRootView?.apply {
                                   dismissLoading()
                                   when (response.status) {
                                       // These three statuses all go to setUserUpdatePassword for
                                       // the view to tell apart; any other status is shown as an
                                       // error.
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
        checkDeviceSpace(UrlConstant.deviceSpaceNas.value!!, doCustomCategoryFileCallback(this, updateTimestamp, fileId, currentPage))
    }

    /**
     * The vararg and list overloads go through different callbacks, doDeleteFileCallback and
     * doDeleteFileListCallback.
     */
    override fun doDeleteFile(vararg fileBeans: FileBean) {
        if (!checkHasSpace()) return
        checkDeviceSpace(UrlConstant.deviceSpaceNas.value!!, doDeleteFileCallback(this, fileBeans))
    }

    override fun doDeleteFile(fileBeans: List<FileBean>) {
        if (!checkHasSpace()) return
        checkDeviceSpace(UrlConstant.deviceSpaceNas.value!!, doDeleteFileListCallback(this, fileBeans))
    }

    override fun doMoveFileOrCategory(fileBean: FileBean, parentId: String) {
        if (!checkHasSpace()) return
        // Directories and plain files use separate move endpoints. When the space check fails or
        // the ping result is missing or negative, loading is only dismissed and logged, and no
        // error reaches the view.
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

    private fun doMoveCategory(fileBean: FileBean, parentId: String) {
        val map = mutableMapOf<String, String>().apply {
            // The server is given the item's fileId; the target parent and space ids are added by
            // addSpaceIdAndParentId.
            this["id"] = fileBean.fileId
            addSpaceIdAndParentId(this, parentId)
        }
        val disposable1 = getModel()
                .doMoveCategory(map)
                .subscribe({ response ->
                               mRootView?.apply {
                                   dismissLoading()
                                   if (response.status != 0) {
                                       showError(response.msg, response.status)
                                   } else {
                                       // The server's time_out, path, snapshot and name are copied
                                       // onto the caller's own fileBean in place, so anything
                                       // holding that object sees the moved values; the view gets
                                       // it as a one-item list.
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

    private fun doMoveFile(fileBean: FileBean, parentId: String) {
        val map = mutableMapOf<String, String>().apply {
            this["id"] = fileBean.fileId
            addSpaceIdAndParentId(this, parentId)
        }
        val disposable1 = getModel()
                .doMoveFile(map)
                .subscribe({ response ->
                               mRootView?.apply {
                                   dismissLoading()
                                   if (response.status != 0) {
                                       showError(response.msg, response.status)
                                   } else {
                                       // Same in-place update as the category move, so callers
                                       // holding fileBean see the new path and name.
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
        checkDeviceSpace(UrlConstant.deviceSpaceNas.value!!, doMoveFileOrCategoryListCallback(this, fileBeans, parentId))
    }
}

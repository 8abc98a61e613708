/*
 * A view model that sends file operations to the server through RetrofitManager.service and
 * reports each outcome on its own MutableLiveData of VmState: creating, renaming, moving, copying
 * and deleting, marking, collecting and sharing. Each method launches in viewModelScope, sets
 * Loading, builds a string parameter map (mostly completed by URLUtils.addSpaceIdAndParentId),
 * then maps the response status to Success or Error; any thrown exception goes to
 * vmParseException. Every call treats status 0 as success except doAddShareUrl, which expects 1.
 * Several methods change the passed FileBean in place on success before publishing it. Methods
 * that need UrlConstant.user or deviceSpaceNas return without emitting anything when those are
 * null.
 */
package com.zh.thinnas.ui.viewmodel

import android.text.TextUtils
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.google.common.net.UrlEscapers
import com.zh.thinnas.constant.AppConstant
import com.zh.thinnas.constant.UrlConstant
import com.zh.thinnas.db.bean.FileBean
import com.zh.thinnas.db.bean.ShareEntity
import com.zh.thinnas.model.MobBean
import com.zh.thinnas.mvp.model.bean.AddShareUrlBean
import com.zh.thinnas.mvp.model.bean.CopyFileList
import com.zh.thinnas.mvp.model.bean.DeleteCategory
import com.zh.thinnas.mvp.model.bean.FileList
import com.zh.thinnas.mvp.model.bean.MoveFileList
import com.zh.thinnas.mvp.model.bean.Share
import com.zh.thinnas.mvp.model.bean.UserMark
import com.zh.thinnas.mvvm.AppException
import com.zh.thinnas.mvvm.BaseViewModel
import com.zh.thinnas.mvvm.VmState
import com.zh.thinnas.mvvm.vmParseException
import com.zh.thinnas.net.RetrofitManager
import com.zh.thinnas.utils.Base64Utils
import com.zh.thinnas.utils.CheckFileType
import com.zh.thinnas.utils.LoggerUtils
import com.zh.thinnas.utils.SuffixUtils
import com.zh.thinnas.utils.ToastUtils
import com.zh.thinnas.utils.URLUtils
import kotlinx.coroutines.launch

/**
 * Each operation has its own LiveData, so observers of one operation never see another's Loading
 * or Error states.
 */
class FileOperateViewModel : BaseViewModel() {

    //数据改变后通知
    val mRenameCategory= MutableLiveData<VmState<FileBean>>()
    val mRenameFile= MutableLiveData<VmState<FileBean>>()
    /**
     * Single-item move result; it carries a one-element list so it shares the MoveFileList shape
     * with mMoveBatchFile.
     */
    val mMoveFile= MutableLiveData<VmState<MoveFileList>>()
    val mMoveBatchFile= MutableLiveData<VmState<MoveFileList>>()
    val mCollected= MutableLiveData<VmState<FileList>>()
    val mRemoveCollected= MutableLiveData<VmState<FileList>>()
    val mCreateCategory= MutableLiveData<VmState<FileBean>>()
    val mUserMark= MutableLiveData<VmState<UserMark>>()
    val mClearUserMark= MutableLiveData<VmState<UserMark>>()
    val mDeleteFileList= MutableLiveData<VmState<FileList>>()
    val mDeleteCategory= MutableLiveData<VmState<DeleteCategory>>()
    val mCopyBatchFile= MutableLiveData<VmState<CopyFileList>>()
    val mAddShareUrl = MutableLiveData<VmState<AddShareUrlBean>>()
    val mShare = MutableLiveData<VmState<Share>>()
    /**
     * Success carries only true; the request body is not echoed back.
     */
    val mCircleShare = MutableLiveData<VmState<Boolean>>()

    /**
     * Registers a share link for one file. On status 1 it also rewrites shareEntity.shareDes and
     * shareUserName in place, so the caller's ShareEntity is changed.
     */
    fun doAddShareUrl(
        fileBean: FileBean,
        mobBean : MobBean,
        shareEntity : ShareEntity,
        createTime: Long,  //分享开始时间
        endTime: Long,  //分享结束时间
        type: Int)
    {
        // Returns before any Loading is emitted, so observers get no state at all when no user or
        // space is set.
        val user = UrlConstant.user.value ?:return
        //空间id device_id space_id is_cloud_space
        val deviceSpaceNas = UrlConstant.deviceSpaceNas.value?:return
        viewModelScope.launch {
            kotlin.runCatching {
                // viewModelScope runs on the main thread, so assigning value directly is allowed
                // here and in every method below.
                mAddShareUrl.value = VmState.Loading
                // All values are strings; numbers such as fileSize and the two timestamps are
                // interpolated. The share path and snapshot pass through Base64Utils.encryString
                // before being sent.
                val parameters = mutableMapOf(
                    "fileId" to fileBean.fileId,
                    "file_size" to "${fileBean.fileSize}",
                    "share_create_at" to "$createTime",
                    "share_end_at" to "$endTime",
                    "uid" to user.uid,
                    "encryption_url" to Base64Utils.encryString(URLUtils.getNasShareFilePath(shareEntity.uri)) ,
                    "file_type" to fileBean.fileType,
                    "file_title" to fileBean.fileName,
                    "type" to "${type}",
                    "device_id" to "${deviceSpaceNas.device_id}",
                    "space_id" to "${deviceSpaceNas.space_id}",
                    "is_cloud" to deviceSpaceNas.is_cloud_space,
                    "is_share" to "share",
                    "share_uuid" to "${shareEntity.uuid}",
                    "request_type" to "app"
                )
                // video_len is sent for the two video file types, or for any name whose suffix is
                // in AppConstant.SUFFER_VIDEO, even if fileType says otherwise.
                if(fileBean.fileType == "video" || fileBean.fileType == "advideo"
                    || SuffixUtils.ext(fileBean.fileName) in AppConstant.SUFFER_VIDEO){
                    parameters["video_len"] =  "${fileBean.duration}"
                }
                // An empty or null snapshot sends no file_snapshot key at all.
                if (!TextUtils.isEmpty(fileBean.fileSnapshot)){
                    parameters["file_snapshot"] =
                        Base64Utils.encryString(URLUtils.getNasShareSnapshot(fileBean.fileSnapshot))
                }
                // A null code omits extraction_code.
                shareEntity.code?.let {
                    parameters["extraction_code"] = "$it"
                }
                RetrofitManager.service.doAddShareUrl(
                   parameters
                )
            }.onSuccess {
               // This endpoint signals success with 1, unlike the other calls, which use 0.
               if (it.status==1){
                   // isSecret 1 prefixes a no-password note and 2 prefixes the extraction code;
                   // any other value leaves shareDes unchanged. Each successful call prepends
                   // again to the existing text.
                   if (shareEntity.isSecret == 1) {
                       shareEntity.shareDes = "免密，${shareEntity.shareDes}，可登录APP下载。"
                   } else if (shareEntity.isSecret == 2) {
                       shareEntity.shareDes = "提取码:${shareEntity.code}，${shareEntity.shareDes}，可登录APP下载。"
                   }
                   shareEntity.shareUserName = user.loginName
                   mAddShareUrl.value = VmState.Success(AddShareUrlBean(fileBean,mobBean,shareEntity))
               }else{
                   mAddShareUrl.value = VmState.Error(AppException(it.msg))
               }
            }.onFailure {
                vmParseException(mAddShareUrl,it)
            }
        }
    }
    /**
     * The server returns the new folder in data.item, which is published unchanged. parentid is
     * handed to addSpaceIdAndParentId as the target parent.
     */
    fun doCreateCategory(parentid: String, filename: String, filetype: String){
        viewModelScope.launch {
            kotlin.runCatching {
                mCreateCategory.value = VmState.Loading
                val parameters: MutableMap<String, String> = mutableMapOf(
                    "file_type" to filetype,
                    "name" to filename
                )
                URLUtils.addSpaceIdAndParentId(parameters,parentid)
                RetrofitManager.service.doCreateCategory(parameters)
            }.onSuccess {
                if (it.status==0){
                    val fileBean = it.data.item
                    mCreateCategory.value = VmState.Success(fileBean)
                }else{
                    mCreateCategory.value = VmState.Error(AppException(it.msg))
                }
            }.onFailure {
                vmParseException(mCreateCategory,it)
            }
        }
    }
    /**
     * Only the server is told the new name; on success the same FileBean is updated and
     * republished, so list items holding it change too.
     */
    fun doRenameCategory(fileBean: FileBean, fileName: String){
        viewModelScope.launch {
            kotlin.runCatching {
                mRenameCategory.value = VmState.Loading
                val parameters: MutableMap<String, String> = mutableMapOf("name" to fileName,
                    "id" to fileBean.fileId)
                URLUtils.addSpaceIdAndParentId(parameters)
                RetrofitManager.service.doRenameCategory(parameters)
            }.onSuccess {
                if (it.status==0){
                    // Cleared so that the stale value derived from the old name is not kept.
                    fileBean.fileNameNoExt = null
                    fileBean.fileName = fileName
                    mRenameCategory.value = VmState.Success(fileBean)
                }else{
                    mRenameCategory.value = VmState.Error(AppException(it.msg))
                }
            }.onFailure {
                vmParseException(mRenameCategory,it)
            }
        }
    }
    /**
     * Renames a file and, outside cloud spaces, also rewrites filePath so the stored path matches
     * the new name.
     */
    fun doRenameFile(fileBean: FileBean, fileName: String){
        // Read once before launching, so the space at call time decides whether the path is
        // rewritten, even if it changes during the request.
        val deviceSpaceNas = UrlConstant.deviceSpaceNas.value?:return
        viewModelScope.launch {
            kotlin.runCatching {
                mRenameFile.value = VmState.Loading
                val parameters: MutableMap<String, String> = mutableMapOf("name" to fileName,
                    "id" to fileBean.fileId)
                URLUtils.addSpaceIdAndParentId(parameters)
                RetrofitManager.service.doRenameFile(parameters)
            }.onSuccess {
                if (it.status==0){
                    if (deviceSpaceNas.is_cloud_space != "cloud"){
                        LoggerUtils.d("编码前的文件路径：${fileBean.filePath.toString()} 名称：${fileBean.fileName.toString()}" +
                                " 移除名称：${fileBean.filePath.removeSuffix( fileBean.fileName.toString())}$fileName")
                        // The old name is stripped before fileName is overwritten below, so this
                        // must stay ahead of that assignment. For example, "a/b.txt" renamed from
                        // "b.txt" to "c.txt" becomes "a/c.txt". If the path does not end with the
                        // old name, nothing is removed and the new name is appended.
                        // An encoded path gets the encoded new name in place of the encoded old name.
                        val escaper = UrlEscapers.urlFragmentEscaper()
                        val oldEncodedName = escaper.escape(fileBean.fileName.toString())
                        fileBean.filePath = if (fileBean.filePath.endsWith(oldEncodedName)) fileBean.filePath
                            .removeSuffix(oldEncodedName)+escaper.escape(fileName) else fileBean.filePath
                            .removeSuffix( fileBean.fileName.toString())+fileName
                        LoggerUtils.d("编码后的文件路径：${fileBean.filePath}")
                    }
                    // Set only after the path rewrite above, which still needs the old name.
                    fileBean.fileNameNoExt = null
                    fileBean.fileName = fileName
                    mRenameFile.value = VmState.Success(fileBean)
                }else{
                    mRenameFile.value = VmState.Error(AppException(it.msg))
                }
            }.onFailure {
                vmParseException(mRenameFile,it)
            }
        }
    }
    /**
     * deleteAllContentFlag is not sent to the server; it is only carried back in the
     * DeleteCategory result for observers.
     */
    fun doDeleteCategory(fileBean: FileBean, deleteAllContentFlag: String){
        viewModelScope.launch {
            kotlin.runCatching {
                mDeleteCategory.value = VmState.Loading
                val parameters: MutableMap<String, String> = mutableMapOf("id" to fileBean.fileId)
                URLUtils.addSpaceIdAndParentId(parameters)
                RetrofitManager.service.doDeleteCategory(parameters)
            }.onSuccess {
                if (it.status==0){
                    mDeleteCategory.value = VmState.Success(DeleteCategory(listOf(fileBean),deleteAllContentFlag))
                }else{
                    mDeleteCategory.value = VmState.Error(AppException(it.msg))
                }
            }.onFailure {
                vmParseException(mDeleteCategory,it)
            }
        }
    }
    /**
     * Moves one item, choosing the folder or file endpoint by CheckFileType.checkIsDir, then
     * updates the bean's parent and, outside cloud spaces, its path.
     */
    fun doMoveFile(fileBean: FileBean, parentFileBean: FileBean){
        val deviceSpaceNas = UrlConstant.deviceSpaceNas.value?:return
        viewModelScope.launch {
            kotlin.runCatching {
                mMoveFile.value = VmState.Loading
                val parameters: MutableMap<String, String> = mutableMapOf("id" to fileBean.fileId)
                URLUtils.addSpaceIdAndParentId(parameters,parentFileBean.fileId)
                if (CheckFileType.checkIsDir(fileBean)) RetrofitManager.service.doMoveCategory(
                    parameters
                )  else RetrofitManager.service.doMoveFile(
                    parameters
                )
            }.onSuccess {
                if (it.status==0){
                    // The old parentId is saved into fileIdOrigin before it is overwritten on the
                    // next line; swapping these two lines loses it.
                    fileBean.fileIdOrigin = fileBean.parentId
                    fileBean.parentId = parentFileBean.fileId
                    //移动到云空间 不需要修改路径
                    if (deviceSpaceNas.is_cloud_space != "cloud"){
                        // Builds the path from the parent's already encoded path. For example,
                        // parent "root%2Fdocs" and name "a b.txt" give "root%2Fdocs%2Fa%20b.txt";
                        // the separator is written as the literal "%2F".
                        fileBean.filePath =parentFileBean.filePath.toString()+"%2F"+UrlEscapers.urlFragmentEscaper().escape(fileBean.fileName.toString())
                        LoggerUtils.d("编码后的文件路径：${fileBean.filePath}")
                    }
                    mMoveFile.value = VmState.Success(MoveFileList(listOf(fileBean),parentFileBean))
                }else{
                    mMoveFile.value = VmState.Error(AppException(it.msg))
                }
            }.onFailure {
                vmParseException(mMoveFile,it)
            }
        }
    }
    /**
     * Unlike doMoveFile, the beans are not updated here; observers receive the original list and
     * the destination.
     */
    fun doMoveFileBatch(fileBeans: List<FileBean>, parentFileBean: FileBean){
        viewModelScope.launch {
            kotlin.runCatching {
                mMoveBatchFile.value = VmState.Loading
                // Prefixing each id with a comma and dropping the first character yields a comma
                // list, e.g. ids 1 and 2 give ",1,2" then "1,2". An empty list makes substring(1)
                // throw, which runCatching routes to vmParseException after Loading.
                val parameters: MutableMap<String, String> = mutableMapOf("ids" to fileBeans.joinToString("") { ",${it.fileId}" }.substring(1))
                URLUtils.addSpaceIdAndParentId(parameters,parentFileBean.fileId)

                RetrofitManager.service.doMoveFileBatch(parameters)
            }.onSuccess {
                if (it.status==0){
                    mMoveBatchFile.value = VmState.Success(MoveFileList(fileBeans,parentFileBean))
                }else{
                    mMoveBatchFile.value = VmState.Error(AppException(it.msg))
                }
            }.onFailure {
                vmParseException(mMoveBatchFile,it)
            }
        }
    }
    /**
     * parentId is the destination; the result echoes the same beans and parentId, not the ids of
     * the new copies.
     */
    fun doCopyFileOrCategory(fileBeans: List<FileBean>,parentId: String){
        viewModelScope.launch {
            kotlin.runCatching {
                mCopyBatchFile.value = VmState.Loading
                val parameters: MutableMap<String, String> = mutableMapOf("ids" to fileBeans.joinToString("") { ",${it.fileId}" }.substring(1))
                URLUtils.addSpaceIdAndParentId(parameters,parentId)
                RetrofitManager.service.doCopyFileOrCategory(parameters)
            }.onSuccess {
                if (it.status==0){
                    mCopyBatchFile.value = VmState.Success(CopyFileList(fileBeans,parentId))
                }else{
                    mCopyBatchFile.value = VmState.Error(AppException(it.msg))
                }
            }.onFailure {
                vmParseException(mCopyBatchFile,it)
            }
        }
    }
    /**
     * Sends the ids under "id" rather than "ids". The returned user_mark may be null because item
     * is read with a safe call; it is published with the requested mark.
     */
    fun doUserMark(fileBeans: Array<FileBean>, mark: String){
        viewModelScope.launch {
            kotlin.runCatching {
                mUserMark.value = VmState.Loading
                val parameters: MutableMap<String, String> = mutableMapOf("id" to fileBeans.joinToString("") { ",${it.fileId}" }.substring(1),
                    "mark" to mark)
                URLUtils.addSpaceIdAndParentId(parameters)
                RetrofitManager.service.doUserMark(parameters)
            }.onSuccess {
                if (it.status==0){
                    val userMark = it.data.item?.user_mark
                    mUserMark.value = VmState.Success(UserMark(fileBeans.asList(),userMark,mark))
                }else{
                    mUserMark.value = VmState.Error(AppException(it.msg))
                }
            }.onFailure {
                vmParseException(mUserMark,it)
            }
        }
    }
    /**
     * Same request shape as doUserMark against the clearing endpoint, publishing on
     * mClearUserMark.
     */
    fun doClearUserMark(fileBeans: Array<FileBean>, mark: String){
        viewModelScope.launch {
            kotlin.runCatching {
                mClearUserMark.value = VmState.Loading
                val parameters: MutableMap<String, String> = mutableMapOf("id" to fileBeans.joinToString("") { ",${it.fileId}" }.substring(1),
                    "mark" to mark)
                URLUtils.addSpaceIdAndParentId(parameters)
                RetrofitManager.service.doClearUserMark(parameters)
            }.onSuccess {
                if (it.status==0){
                    val userMark = it.data.item?.user_mark
                    mClearUserMark.value = VmState.Success(UserMark(fileBeans.asList(),userMark,mark))
                }else{
                    mClearUserMark.value = VmState.Error(AppException(it.msg))
                }
            }.onFailure {
                vmParseException(mClearUserMark,it)
            }
        }
    }
    /**
     * Takes varargs, so a single bean or an array spread works; zero beans fails in substring as
     * in the other joins.
     */
    fun doCollected(vararg fileBeans: FileBean){
        viewModelScope.launch {
            kotlin.runCatching {
                mCollected.value = VmState.Loading
                val parameters: MutableMap<String, String> = mutableMapOf("id" to fileBeans.joinToString("") { ",${it.fileId}" }.substring(1))
                URLUtils.addSpaceIdAndParentId(parameters)
                RetrofitManager.service.doCollected(parameters)
            }.onSuccess {
                if (it.status==0){
                    mCollected.value = VmState.Success(FileList(fileBeans.asList()))
                }else{
                    mCollected.value = VmState.Error(AppException(it.msg))
                }
            }.onFailure {
                vmParseException(mCollected,it)
            }
        }
    }

    /**
     * Uses "ids" as the key, like the move and copy batches.
     */
    fun doDeleteFileList(fileBeans: List<FileBean>) {
        viewModelScope.launch {
            kotlin.runCatching {
                mDeleteFileList.value = VmState.Loading
                val parameters: MutableMap<String, String> = mutableMapOf("ids" to fileBeans.joinToString("") { ",${it.fileId}" }.substring(1))
                URLUtils.addSpaceIdAndParentId(parameters)
                RetrofitManager.service.doDeleteFile(parameters)
            }.onSuccess {
                if (it.status == 0) {
                    mDeleteFileList.value = VmState.Success(FileList(fileBeans))
                } else {
                    mDeleteFileList.value = VmState.Error(AppException(it.msg))
                }
            }.onFailure {
                vmParseException(mDeleteFileList, it)
            }
        }
    }

    fun doRemoveCollected(vararg fileBeans: FileBean){
        viewModelScope.launch {
            kotlin.runCatching {
                mRemoveCollected.value = VmState.Loading
                val parameters: MutableMap<String, String> = mutableMapOf("id" to fileBeans.joinToString("") { ",${it.fileId}" }.substring(1))
                URLUtils.addSpaceIdAndParentId(parameters)

                RetrofitManager.service.doRemoveCollected(parameters)
            }.onSuccess {
                if (it.status==0){
                    mRemoveCollected.value = VmState.Success(FileList(fileBeans.asList()))
                }else{
                    mRemoveCollected.value = VmState.Error(AppException(it.msg))
                }
            }.onFailure {
                vmParseException(mRemoveCollected,it)
            }
        }
    }

    /**
     * Prepares a share for one file: cloud file types are answered locally, and the rest ask the
     * server for a ShareEntity.
     */
    fun doShare(fileBean: FileBean,mobBean: MobBean,isShowBottom: Boolean){
        // A null fileId is rejected only when isShowBottom is false; otherwise the request goes on
        // with an empty id.
        if (fileBean.fileId==null && !isShowBottom){
            ToastUtils.showShortToast("文件id为空")
            return
        }
        // For types in AppConstant.FILE_TYPE_CLOUD no request is made and no Loading is emitted;
        // the entity is built from filePath and Success is set immediately.
        if (fileBean.fileType in AppConstant.FILE_TYPE_CLOUD){
            val shareEntity = ShareEntity(fileBean.filePath,fileBean.filePath,
                "","",true)
            mShare.value = VmState.Success(Share(shareEntity,fileBean,mobBean,isShowBottom))
            return
        }
        viewModelScope.launch {
            kotlin.runCatching {
                mShare.value = VmState.Loading
                val parameters: MutableMap<String, String> = mutableMapOf("id" to (fileBean.fileId?:""))
                URLUtils.addSpaceIdAndParentId(parameters)
                RetrofitManager.service.doShare(parameters)
            }.onSuccess {
                if (it.status==0){
                    mShare.value = VmState.Success(Share(it.data.item
                        ,fileBean,mobBean,isShowBottom))
                    // postValue on the shared UrlConstant.refreshShare notifies any observer
                    // elsewhere that a share was created.
                    UrlConstant.refreshShare.postValue(true)
                }else{
                    mShare.value = VmState.Error(AppException(it.msg))
                }
            }.onFailure {
                vmParseException(mShare,it)
            }
        }
    }
    //圈子分享文件
    fun doCircleShare(circleId: String){
        // Unlike the other calls, no space or parent ids are added; only the user's uid and the
        // circle id are sent.
        val user = UrlConstant.user.value ?:return
        viewModelScope.launch {
            kotlin.runCatching {
                mCircleShare.value = VmState.Loading
                val parameters: Map<String, String> = mapOf(
                    "uid" to user.uid,
                    "circleId" to circleId
                )
                RetrofitManager.service.doCircleShare(parameters)
            }.onSuccess {
                if (it.status==0){
                    mCircleShare.value = VmState.Success(true)
                }else{
                    mCircleShare.value = VmState.Error(AppException(it.msg))
                }
            }.onFailure {
                vmParseException(mCircleShare,it)
            }
        }
    }

}

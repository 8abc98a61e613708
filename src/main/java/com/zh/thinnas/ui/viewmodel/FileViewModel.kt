/*
 * Loads paged file lists from the server for recent uploads, recent downloads, files by type and a
 * random selection by type, and publishes each result as a VmState on its own LiveData. Every
 * request builds a string-to-string parameter map, passes it to URLUtils.addSpaceIdAndParentId to
 * add space and parent identifiers, and then calls the matching RetrofitManager.service endpoint.
 * Four methods hand the request block and the target LiveData to vmLaunchRequest0. The random-list
 * method sets Loading, Success or Error itself. The methods share no state beyond their LiveData,
 * so they can be called in any order.
 */
package com.zh.thinnas.ui.viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.zh.thinnas.constant.UrlConstant
import com.zh.thinnas.mvp.model.bean.FileListEntity
import com.zh.thinnas.mvp.model.bean.FileRandomList
import com.zh.thinnas.mvvm.AppException
import com.zh.thinnas.mvvm.BaseViewModel
import com.zh.thinnas.mvvm.VmState
import com.zh.thinnas.mvvm.vmLaunchRequest0
import com.zh.thinnas.mvvm.vmParseException
import com.zh.thinnas.net.RetrofitManager
import com.zh.thinnas.utils.URLUtils
import kotlinx.coroutines.launch

class FileViewModel : BaseViewModel() {

    /**
     * Each LiveData here receives the results of the request method with the matching name.
     */
    val mFileUploadLately: MutableLiveData<VmState<FileListEntity>> = MutableLiveData()
    val mFileDownloadLately: MutableLiveData<VmState<FileListEntity>> = MutableLiveData()
    val mFilesDataByFileType: MutableLiveData<VmState<FileListEntity>> = MutableLiveData()
    val mFilesDataByFileTypeNoParentId: MutableLiveData<VmState<FileListEntity>> = MutableLiveData()
    val mFileRandomList: MutableLiveData<VmState<FileRandomList>> = MutableLiveData()

    fun doFileUploadLately(
        fileId: String? = null,
        currentPage: Int,
        perPage: Int = 20,
        sort: String = "created_at desc"
    ) {
        vmLaunchRequest0(this, {
            // 设置请求参数
            val paramsMap = mutableMapOf<String, String>()
            // Only pictures and videos are requested. With the defaults and page 2, the map holds
            // page=2, per_page=20, order_by=created_at desc and upload=1.
            paramsMap["file_type"] = "picture,video"
            paramsMap["page"] = currentPage.toString()
            paramsMap["per_page"] = perPage.toString()
            paramsMap["order_by"] = sort
            paramsMap["upload"] = "1"
            URLUtils.addSpaceIdAndParentId(paramsMap, fileId)
            // 发起请求
            RetrofitManager.service.doFileUploadLately(params = paramsMap)
        }, mFileUploadLately)
    }

    fun doFileDownloadLately(
        fileId: String? = null,
        currentPage: Int,
        perPage: Int = 20,
        sort: String = "created_at desc"
    ) {
        // Without a user in UrlConstant.user the request is skipped, and mFileDownloadLately keeps
        // its previous value.
        UrlConstant.user.value?.let { userBean ->
            vmLaunchRequest0(this, {
                // 设置请求参数
                val paramsMap = mutableMapOf<String, String>()
                paramsMap["uid"] = userBean.uid
                paramsMap["page"] = currentPage.toString()
                paramsMap["per_page"] = perPage.toString()
                paramsMap["order_by"] = sort
                URLUtils.addSpaceIdAndParentId(paramsMap, fileId)
                // 发起请求
                RetrofitManager.service.doFileDownloadLately(params = paramsMap)
            }, mFileDownloadLately)
        }
    }

    fun doFilesDataByFileType(
        fileId: String?,
        currentPage: Int,
        type: String,
        sort: String = "created_at desc"
    ) {
        viewModelScope.launch {
            // Inside launch, this is the coroutine scope, so the view model is passed with a
            // qualified this.
            vmLaunchRequest0(this@FileViewModel, {
                // 设置请求参数
                val paramsMap = mutableMapOf<String, String>()
                paramsMap["file_type"] = type
                paramsMap["page"] = currentPage.toString()
                paramsMap["order_by"] = sort
                URLUtils.addSpaceIdAndParentId(paramsMap, fileId)
                // 发起请求
                RetrofitManager.service.doFilesDataByFileType(params = paramsMap)
            }, mFilesDataByFileType)
        }
    }

    fun doFilesDataByFileTypeNoParentId(
        currentPage: Int,
        type: String
    ) {
        vmLaunchRequest0(this, {
            // 设置请求参数
            val paramsMap = mutableMapOf<String, String>()
            paramsMap["file_type"] = type
            paramsMap["page"] = currentPage.toString()
            // No fileId is passed here, so the parent identifier is left to the helper's default.
            URLUtils.addSpaceIdAndParentId(paramsMap)
            // 发起请求
            RetrofitManager.service.doFilesDataByFileTypeNoParentId(params = paramsMap)
        }, mFilesDataByFileTypeNoParentId)
    }

    fun doFilesDataByFileTypeRandom(
        currentPage: Int,// 当前页数
        type: String,// 文件类型
        key: Int,// 排序条件
        isRefresh: Boolean = true// 是否是刷新
    ) {
        viewModelScope.launch {
            runCatching {
                // Loading is set before the request and inside runCatching, so a failure while
                // building the parameters also reaches onFailure.
                mFileRandomList.value = VmState.Loading
                val paramsMap = mutableMapOf<String, String>()
                paramsMap["file_type"] = type
                paramsMap["page"] = currentPage.toString()
                paramsMap["key"] = key.toString()
                URLUtils.addSpaceIdAndParentId(paramsMap)
                RetrofitManager.service.doFilesDataByFileTypeRandom(params = paramsMap)
            }.onSuccess {
                // Only status 0 counts as success. isRefresh is wrapped together with the data in
                // FileRandomList.
                when (it.status) {
                    0 -> {
                        mFileRandomList.value =
                            VmState.Success(FileRandomList(it.data, isRefresh))
                    }

                    else -> {
                        // Any other status becomes an error that carries the server's message.
                        mFileRandomList.value = VmState.Error(AppException(it.msg))
                    }
                }
            }.onFailure {
                // Exceptions thrown by the request, such as network failures, are converted by
                // vmParseException onto the same LiveData.
                mFileRandomList.vmParseException(it)
            }
        }
    }

}

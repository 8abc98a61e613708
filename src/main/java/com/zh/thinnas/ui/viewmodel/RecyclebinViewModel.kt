/*
 * Backs the recycle-bin screen: it fetches one page of trashed items, restores selected files or
 * deletes them for good, and publishes each result as a VmState in its own LiveData. Restore and
 * delete follow the same steps. They set Loading, join the file ids with commas, add the space and
 * parent ids through URLUtils, and call the service. A status of 0 becomes Success and any other
 * status becomes Error with the server message. Thrown exceptions go to vmParseException.
 */
package com.zh.thinnas.ui.viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.zh.thinnas.db.bean.FileBean
import com.zh.thinnas.mvp.model.bean.FileList
import com.zh.thinnas.mvp.model.bean.RecycleListEntity
import com.zh.thinnas.mvvm.AppException
import com.zh.thinnas.mvvm.BaseViewModel
import com.zh.thinnas.mvvm.VmState
import com.zh.thinnas.mvvm.vmLaunchRequest0
import com.zh.thinnas.mvvm.vmParseException
import com.zh.thinnas.net.RetrofitManager
import com.zh.thinnas.utils.URLUtils
import kotlinx.coroutines.launch

class RecyclebinViewModel : BaseViewModel() {

    val mRecycleBinList = MutableLiveData<VmState<RecycleListEntity>>()
    /**
     * Leaves launching and state handling to vmLaunchRequest0, which runs the block and reports
     * into mRecycleBinList; the page number is sent as a string.
     */
    fun doRecycleBin(currentPage: Int) {
        vmLaunchRequest0<RecycleListEntity>(
            {
                val params = mutableMapOf("page" to currentPage.toString())
                URLUtils.addSpaceIdAndParentId(params)
                RetrofitManager.service.doRecycleBin(map = params)
            },
            mRecycleBinList
        )
    }

    val mRecycleBinRestore = MutableLiveData<VmState<FileList>>()
    fun doRecycleBinRestore(vararg fileBeans: FileBean) {
        viewModelScope.launch {
            runCatching {
                mRecycleBinRestore.value = VmState.Loading
                // Each id gets a leading comma, so ids 3 and 7 build ",3,7", and substring(1)
                // turns that into "3,7".
                val sb = StringBuilder()
                fileBeans.forEach { fileBean ->
                    sb.append(",").append(fileBean.getFileId())
                }
                // With no beans the builder is empty, so substring(1) throws, and runCatching
                // routes that to onFailure.
                val params = mutableMapOf("ids" to sb.substring(1))
                URLUtils.addSpaceIdAndParentId(params)
                RetrofitManager.service.doRecycleBinRestore(params)
            }.onSuccess {
                if (0 == it.status) {
                    // Success wraps the caller's own beans rather than response data, so observers
                    // know which items were restored.
                    mRecycleBinRestore.value = VmState.Success(FileList(fileBeans.asList()))
                } else {
                    mRecycleBinRestore.value = VmState.Error(AppException(it.msg))
                }
            }.onFailure {
                mRecycleBinRestore.vmParseException(it)
            }
        }
    }

    val mRecycleBinDelete = MutableLiveData<VmState<FileList>>()
    fun doRecycleBinDelete(fileBeans: List<FileBean>) {
        viewModelScope.launch {
            runCatching {
                mRecycleBinDelete.value = VmState.Loading
                val sb = StringBuilder()
                fileBeans.forEach { fileBean ->
                    sb.append(",").append(fileBean.getFileId())
                }
                val params = mutableMapOf("ids" to sb.substring(1))
                URLUtils.addSpaceIdAndParentId(params)
                RetrofitManager.service.doRecycleBinDelete(params)
            }.onSuccess {
                if (0 == it.status) {
                    // Carries the same list that was passed in, so the UI can drop exactly those
                    // items.
                    mRecycleBinDelete.value = VmState.Success(FileList(fileBeans))
                } else {
                    mRecycleBinDelete.value = VmState.Error(AppException(it.msg))
                }
            }.onFailure {
                mRecycleBinDelete.vmParseException(it)
            }
        }
    }
}

/*
 * Asks the server for share information about a set of files and publishes the result as Loading,
 * Success or Error states on two LiveData streams. Both methods build a request map from the
 * is_share flag and comma-joined ids, then call the same service endpoint. Each wraps the returned
 * items with the is_share it sent in a ShareInfoList. Each method reports only on its own stream,
 * so observers of one never see the other's results.
 */
package com.zh.thinnas.ui.viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.zh.thinnas.db.bean.FileBean
import com.zh.thinnas.mvp.model.bean.ShareInfoList
import com.zh.thinnas.mvvm.AppException
import com.zh.thinnas.mvvm.BaseViewModel
import com.zh.thinnas.mvvm.VmState
import com.zh.thinnas.mvvm.vmParseException
import com.zh.thinnas.net.RetrofitManager
import kotlinx.coroutines.launch

/**
 * @description 我的分享ViewModel
 */
class ShareInfoViewModel : BaseViewModel() {

    /**
     * Result of doShareInfoList; it carries no data until that method first runs.
     */
    val mShareInfoList = MutableLiveData<VmState<ShareInfoList?>>()
    /**
     * Result of doShareDownInfoList, kept apart from mShareInfoList.
     */
    val mShareDownInfoList = MutableLiveData<VmState<ShareInfoList?>>()


    fun doShareInfoList(fileBeans: List<FileBean>, is_share: String) {
        viewModelScope.launch {
            runCatching {
                // Loading is set inside runCatching, so every call emits Loading before it emits
                // Success or Error.
                mShareInfoList.value = VmState.Loading
                var fileIds = StringBuilder()
                val map = mutableMapOf<String, String>()
                map["is_share"] = is_share
                for (fileBean: FileBean in fileBeans) {
                    // Every id gets a leading comma, so ids 5 and 7 give ",5,7", and substring(1)
                    // trims this to "5,7".
                    fileIds.append(",").append(fileBean.fileId)
                }
                // On an empty list this throws, and onFailure turns it into an Error.
                val tempFileIds = fileIds.substring(1)
                map["fileids"] = tempFileIds
                RetrofitManager.service.doShareInfoList(map)
            }.onSuccess {
                // Status 1 publishes a result. Any other status becomes an Error with the server's message.
                if (it.status == 1) {
                    val shareInfoList = it.data
                    // The is_share value is passed back with the items, so an observer can tell
                    // which mode the result belongs to.
                    mShareInfoList.value = VmState.Success(ShareInfoList(shareInfoList.item,is_share))
                } else {
                    mShareInfoList.value = VmState.Error(AppException(it.msg))
                }
            }.onFailure {
                // Exceptions from building the map or from the network call are turned into a
                // state on this stream.
                mShareInfoList.vmParseException(it)
            }
        }

    }

    /**
     * Sends share_id values instead of fileId values, plus a parallel list of uuids in the same
     * order.
     */
    fun doShareDownInfoList(fileBeans: List<FileBean>, is_share: String) {
        viewModelScope.launch {
            runCatching {
                mShareDownInfoList.value = VmState.Loading
                var fileIds = StringBuilder()
                var uuids = StringBuilder()
                val map = mutableMapOf<String, String>()
                map["is_share"] = is_share
                for (fileBean: FileBean in fileBeans) {
                    fileIds.append(",").append(fileBean.share_id)
                    uuids.append(",").append(fileBean.uuid)
                }
                // Both joined strings drop their first comma. An empty fileBeans list makes this
                // throw, and the failure is reported as an Error on mShareDownInfoList.
                val tempFileIds = fileIds.substring(1)
                val tempUUid = uuids.substring(1)
                map["fileids"] = tempFileIds
                map["uuids"] = tempUUid
                RetrofitManager.service.doShareInfoList(map)
            }.onSuccess {
                if (it.status == 1) {
                    val shareInfoList = it.data
                    mShareDownInfoList.value = VmState.Success(ShareInfoList(shareInfoList.item,is_share))
                } else {
                    mShareDownInfoList.value = VmState.Error(AppException(it.msg))
                }
            }.onFailure {
                mShareDownInfoList.vmParseException(it)
            }
        }

    }

}

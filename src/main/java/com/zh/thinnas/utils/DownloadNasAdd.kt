/*
 * Registers a shared transfer item as a NAS download task. It builds string parameters from the
 * user, the item and the current deviceSpaceNas, then sends them through RetrofitManager. On the
 * main thread it clears the clipboard and dismisses loading. A status of 0 triggers
 * refreshDownload and opens a transfer screen chosen by space type.
 */
package com.zh.thinnas.utils

import com.blankj.utilcode.util.ClipboardUtils
import com.zh.thinnas.base.BaseActivity
import com.zh.thinnas.constant.UrlConstant
import com.zh.thinnas.db.bean.TransferItemData
import com.zh.thinnas.db.bean.UserBean
import com.zh.thinnas.extension.showToast
import com.zh.thinnas.mvvm.parseErrorString
import com.zh.thinnas.net.RetrofitManager
import com.zh.thinnas.ui.activity.TransferDownloadToNasActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun doDownloadNasAdd(user: UserBean, item: TransferItemData, activity: BaseActivity) {
    // With no NAS space selected, this returns before any request, and dismissLoading is not
    // called.
    val deviceNas = UrlConstant.deviceSpaceNas.value ?: return
    val params = mutableMapOf<String, String>()
    params["uid"] = user.uid
    // toString on a null field yields "null", so every key is always present.
    params["url"] = item.filePath.toString()
    params["is_dir"] = "0"
    params["space_id"] = deviceNas.space_id.toString()
    params["file_name"] = item.fileName.toString()
    params["file_id"] = item.fileId.toString()
    params["file_type"] = item.fileType.toString()
    params["file_size"] = item.fileSize.toString()
    params["uuid"] = item.share_uuid.toString()
    val result = runCatching {
        RetrofitManager.service.doDownloadNasAdd(params)
    }.onFailure {
        ClipboardUtils.clear()
        activity.dismissLoading()
        activity.showToast(it.parseErrorString())
    }.getOrNull() ?: return

    withContext(Dispatchers.Main) {
        ClipboardUtils.clear()
        activity.dismissLoading()
        if (result.status == 0) {
            activity.showToast("添加成功")
            // If the space was cleared during the request, the success toast still shows but no
            // refresh or navigation happens.
            val deviceNas = UrlConstant.deviceSpaceNas.value ?: return@withContext
            UrlConstant.refreshDownload.postValue(true)
            // "cloud" spaces open the transfer screen with 3; any other value opens the NAS
            // download screen.
            if (deviceNas.is_cloud_space == "cloud") {
                StartActivityUtils.startTransferActivity(activity, 3)
            } else {
                TransferDownloadToNasActivity.startActivity(activity,"分享内容下载至NAS设备")
            }
        } else {
            activity.showToast(result.msg)
        }
    }
}

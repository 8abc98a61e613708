/*
 * Reads the clipboard after an optional delay. If it holds share text that starts with the app's
 * prefix, it looks up the shared file and asks the user whether to download it. A file id and a
 * share id are parsed from the text and sent to the share-info call, and the confirm dialog runs
 * on the main thread. Confirming builds a TransferItemData and registers a download link on an IO
 * coroutine. On success it hands the item to DialogTipUtil.doDownloadNasAdd. Without a logged-in
 * user and a device space, it returns early.
 */
package com.zh.thinnas.utils

import android.text.TextUtils
import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.ClipboardUtils
import com.zh.thinnas.base.BaseActivity
import com.zh.thinnas.constant.AppConstant
import com.zh.thinnas.constant.UrlConstant
import com.zh.thinnas.db.bean.TransferItemData
import com.zh.thinnas.db.bean.UserBean
import com.zh.thinnas.extension.showToast
import com.zh.thinnas.model.DeviceSpaceBean
import com.zh.thinnas.mvp.model.bean.LoadingStyle
import com.zh.thinnas.mvvm.parseErrorString
import com.zh.thinnas.net.BaseResponse
import com.zh.thinnas.net.RetrofitManager
import java.util.Date
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * defer is passed to delay, so it is in milliseconds; zero skips the wait.
 */
suspend fun checkClipboardShare(defer: Long) {
    try {
        if (defer != 0L) {
            delay(defer)
        }
        // Both values are read once here and captured by the dialog callbacks, so a download
        // confirmed later uses this user and device space.
        val user = UrlConstant.user.value as? UserBean ?: return
        val deviceSpace = UrlConstant.deviceSpaceNas.value as? DeviceSpaceBean ?: return
        val clipString = ClipboardUtils.getText().toString()
        if (!TextUtils.isEmpty(clipString) && clipString.startsWith("\uD83D\uDC48ThinNas:")) {
            // the share text carries a 36-character file id right after the prefix
            val fileId = clipString.removePrefix("\uD83D\uDC48ThinNas:").subSequence(0, 36).toString()
            // The share id lies between the uuid marker and the key marker. For text ending in
            // ",uuid:abc " followed by the key marker, the range starts at ",uuid:" and
            // removePrefix leaves "abc". If a marker is missing, indexOf gives -1 and subSequence
            // throws, which the outer catch absorbs.
            val shareID =
                clipString.subSequence(clipString.indexOf(",uuid:"), clipString.indexOf(" \uD83D\uDD11~"))
                    .removePrefix(",uuid:").toString()
            val mapDevice = mapOf("fileId" to fileId, "uid" to user.uid, "share_uuid" to shareID)
            val response = RetrofitManager.getService().doShareInfo(mapDevice)
            // Only the first returned item is offered; a failed status or an empty list ends the
            // check without any message.
            if (response.status == 1 && response.data.item.isNotEmpty()) {
                withContext(Dispatchers.Main) {
                    val shareFile = response.data.item[0]
                    // Without a BaseActivity on top there is nowhere to show the dialog or the
                    // loading state, so nothing is shown.
                    val topActivity = ActivityUtils.getTopActivity() as? BaseActivity
                    if (topActivity != null) {
                        DialogTipUtil.showTipMessageDialog(topActivity,
                            "下载文件", "您是否要下载${shareFile.file_title}文件?", "取消",
                            "确定",
                            object : TipInterface {
                                override fun cancelClick() {
                                    // Clearing the clipboard means a later check finds no share
                                    // text and does not prompt again.
                                    ClipboardUtils.clear()
                                }

                                override fun sureClick(value: String) {
                                    val item = TransferItemData()
                                    item.filePath = shareFile.url
                                    // The snapshot arrives encoded and is decoded here, then
                                    // encoded again before it is sent in the download request.
                                    item.thumbPath = Base64Utils.decryString(shareFile.file_snapshot)
                                    item.fileName = shareFile.file_title
                                    item.fileId = shareFile.fileId
                                    item.fileType = shareFile.file_type
                                    // Converting through Double drops the fraction, so a size of
                                    // 1536.7 becomes 1536.
                                    item.fileSize = shareFile.file_size.toDouble().toLong()
                                    item.isUpload = false
                                    item.isDir = false
                                    item.share_uuid = shareFile.share_uuid
                                    item.uid = user.uid
                                    // This coroutine is not tied to the activity or the caller. It
                                    // runs after the outer try has been left, so its errors are
                                    // caught only by its own try.
                                    GlobalScope.launch(Dispatchers.IO) {
                                        var resultBean: BaseResponse<*>? = null
                                        var errorMsg: Throwable? = null
                                        try {
                                            withContext(Dispatchers.Main) {
                                                topActivity.showLoading(loadingStyle = LoadingStyle.DialogStyle)
                                            }
                                            val map: MutableMap<String, String> = mutableMapOf()
                                            map["fileId"] = item.fileId
                                            map["file_size"] = item.fileSize.toString()
                                            // share_create_at is the current time in epoch
                                            // milliseconds.
                                            map["share_create_at"] = Date().time.toString()
                                            map["uid"] = user.uid
                                            map["encryption_url"] = Base64Utils.encryString(item.filePath)
                                            map["file_type"] = item.fileType
                                            map["file_title"] = item.fileName
                                            map["device_id"] = deviceSpace.device_id.toString()
                                            map["space_id"] = deviceSpace.space_id.toString()
                                            map["is_cloud"] = deviceSpace.is_cloud_space
                                            map["is_share"] = "download"
                                            map["share_uuid"] = item.share_uuid.toString()
                                            map["request_type"] = "app"
                                            // video_len is sent for the two video file types and
                                            // for names whose extension is listed in SUFFER_VIDEO.
                                            if (item.fileType == "video" || item.fileType == "advideo") {
                                                map["video_len"] = item.duration.toString()
                                            } else if (AppConstant.SUFFER_VIDEO.contains(SuffixUtils.ext(item.fileName))) {
                                                map["video_len"] = item.duration.toString()
                                            }
                                            if (!TextUtils.isEmpty(item.thumbPath)) {
                                                map["file_snapshot"] = Base64Utils.encryString(item.thumbPath)
                                            }
                                            resultBean = RetrofitManager.getService().doAddDownlaodUrl(map)
                                        } catch (e: Throwable) {
                                            errorMsg = e
                                        }

                                        // On success the loading dialog is not dismissed here
                                        // before doDownloadNasAdd runs. On a failed status it is
                                        // dismissed and the server message is shown. A thrown
                                        // error leaves resultBean null, so only the errorMsg
                                        // branch runs.
                                        if (resultBean != null) {
                                            if (resultBean.status == 1) {
                                                DialogTipUtil.doDownloadNasAdd(topActivity, item, user)
                                            } else {
                                                topActivity.dismissLoading()
                                                topActivity.showToast(resultBean.msg)
                                            }
                                        }

                                        errorMsg?.let {
                                            topActivity.dismissLoading()
                                            topActivity.showToast(it.parseErrorString())
                                        }

                                    }
                                }
                            })

                    }

                }
            }
        }
    } catch (e: Throwable) {
        // clipboard content that cannot be parsed or fetched is ignored
    }

}

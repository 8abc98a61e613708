/*
 * Turns FileBean entries into TransferItemData download records and queues them with
 * FileDownloadManagerExecutor. Afterwards it shows a toast and can open a tip dialog whose "查看"
 * button starts the transfer screen. One overload takes a single file and the other takes a list.
 * Directories are never queued, and each one produces a toast instead. The optional LogViewModel
 * records the download and adds a price of 15.
 */
package com.zh.thinnas.utils

import android.content.Context
import androidx.appcompat.app.AppCompatActivity
import com.zh.thinnas.constant.UrlConstant
import com.zh.thinnas.db.bean.FileBean
import com.zh.thinnas.db.bean.TransferItemData
import com.zh.thinnas.extension.showToast
import com.zh.thinnas.file.FileDownloadManagerExecutor
import com.zh.thinnas.ui.viewmodel.LogViewModel

object TransferItemDataUtils {

    fun addDownload(
        presenter: LogViewModel?,
        activity: Context?,
        data: FileBean,
        isShowDialog: Boolean = true
    ) {
        // The directory check runs before logging and pricing, so a folder triggers only the
        // toast.
        if (!CheckFileType.checkIsDir(data)) {
            presenter?.doLoggerDownload()
            presenter?.doAddPrice(15)
            val transferItemData = TransferItemData()
            transferItemData.filePath = URLUtils.getFilePathUrl(data)
            transferItemData.thumbPath = URLUtils.getSnapShot(data)
            transferItemData.fileName = data.fileName
            transferItemData.fileId = data.fileId
            transferItemData.parentId = data.parentId
            transferItemData.fileType = data.fileType
            transferItemData.fileSize = data.fileSize.toLong()
            // Status 0 and isUpload = false are the initial state given to every new download
            // record.
            transferItemData.status = 0
            transferItemData.isUpload = false
            transferItemData.isDir = CheckFileType.checkIsDir(data)
            // Falls back to an empty string when no user is loaded.
            transferItemData.uid = UrlConstant.user.value?.uid ?: ""
            FileDownloadManagerExecutor.addData(transferItemData)

            activity?.showToast ("正在添加到列表中")

            if (isShowDialog) {
                // The dialog needs an AppCompatActivity. A plain or null Context skips the dialog
                // silently, while the toast above still shows for any non-null Context.
                val tempActivity = activity as? AppCompatActivity
                if (tempActivity != null) {
                    DialogTipUtil.showTipMessageDialog(tempActivity,
                        "已加入下载列表",
                        "下载到[我的-离线文件夹]",
                        "取消",
                        "查看",
                        object :
                            TipInterface {
                            override fun sureClick(value: String) {
                                StartActivityUtils.startTransferActivity(tempActivity)
                            }

                            override fun cancelClick() {

                            }
                        }, true)
                }
            }
        } else {
            activity?.showToast("文件夹暂不支持下载")
        }
    }

    /**
     * List overload. Records for files are collected first, and the queue, price and dialog are
     * then handled once for the whole batch.
     */
    fun addDownload(
        presenter: LogViewModel?,
        activity: Context?,
        list: List<FileBean>,
        isShowDialog: Boolean = true
    ) {
        // Logging runs before any filtering, so it happens even when nothing ends up queued.
        presenter?.doLoggerDownload()
        val dataList = mutableListOf<TransferItemData>()
        list.forEach {
            if (!CheckFileType.checkIsDir(it)) {
                val transferItemData = TransferItemData()
                transferItemData.filePath = URLUtils.getFilePathUrl(it)
                transferItemData.thumbPath = URLUtils.getSnapShot(it)
                transferItemData.fileName = it.fileName
                transferItemData.fileId = it.fileId
                transferItemData.parentId = it.parentId
                transferItemData.fileType = it.fileType
                transferItemData.fileSize = it.fileSize.toLong()
                transferItemData.status = 0
                transferItemData.isUpload = false
                transferItemData.isDir = CheckFileType.checkIsDir(it)
                dataList.add(transferItemData)
            } else {
                // Shown once per directory, so three folders in the list produce three toasts.
                activity?.showToast("文件夹暂不支持下载")
            }
        }
        // Queueing happens only if at least one file survived filtering. An empty list or an
        // all-folder list gets "请下载具体的文件" instead.
        if (dataList.size > 0) {
            // The price of 15 is charged once per batch, not once per file.
            presenter?.doAddPrice(15)
            FileDownloadManagerExecutor.addData(dataList)
            activity?.showToast("正在添加到列表中")
            if (isShowDialog) {
                val tempActivity = activity as? AppCompatActivity
                if (tempActivity != null) {
                    DialogTipUtil.showTipMessageDialog(
                        tempActivity,
                        "已加入下载列表",
                        "下载到[我的-离线文件夹]",
                        "取消",
                        "查看",
                        object :
                            TipInterface {
                            override fun sureClick(value: String) {
                                StartActivityUtils.startTransferActivity(tempActivity)
                            }

                            override fun cancelClick() {

                            }
                        }, true)
                }
            }
        } else {
            activity?.showToast("请下载具体的文件")
        }
    }
}

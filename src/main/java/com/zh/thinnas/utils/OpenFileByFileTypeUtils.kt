/*
 * Routes a file to a viewer by its fileType. Pictures, audio and video go to their network helpers
 * together with the whole list, position and flags. Any other type is opened alone through
 * FileUtils.openSingleFile.
 */
package com.zh.thinnas.utils

import android.text.TextUtils
import androidx.appcompat.app.AppCompatActivity
import com.zh.thinnas.db.bean.FileBean

object OpenFileByFileTypeUtils {


    /**
     * 根据URL打开对应的文件(一般为网络文件)
     */
    fun openFile(act: AppCompatActivity, mDatas: List<FileBean>, position: Int, isFilterCategory: Boolean = true, data: FileBean, urlToFilePath: Boolean = false) {
        when (data.fileType) {
            "picture" -> {
                PreviewNetworkUtils.sendDatas(act, mDatas, position, isFilterCategory, data, urlToFilePath)
            }
            "audio" -> {
                AudioNetworkUtils.sendDatas(act, mDatas, position, isFilterCategory, data, urlToFilePath)
            }
            "video" -> {
                VideoNetworkUtils.sendDatas(act, mDatas, position, isFilterCategory, data, urlToFilePath)
            }
            else -> {
                // filePath 为空时使用 url 地址
                if (urlToFilePath && TextUtils.isEmpty(data.filePath)) {
                    data.filePath = data.url
                }
                FileUtils.openSingleFile(act, data, position)
            }
        }
    }
}

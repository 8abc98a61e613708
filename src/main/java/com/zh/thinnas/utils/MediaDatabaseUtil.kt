/*
 * Keeps the system media store in step with local files. One method adds an image entry and asks
 * the scanner to index its path. Three others delete the row whose DATA column equals the file
 * path from the image, video or audio table, and log whether any row was removed.
 */
package com.zh.thinnas.utils

import android.content.Intent
import android.net.Uri
import android.provider.MediaStore
import com.zh.thinnas.MyApplication
import com.zh.thinnas.db.bean.TransferItemData

object MediaDatabaseUtil {

    /**
     * 将图片保存到系统数据库
     */
    fun savePicToDatabase(data: TransferItemData){
        // Adds an image entry for the file at filePath, titled fileName, with no description.
        MediaStore.Images.Media.insertImage(MyApplication.context.contentResolver, data.filePath, data.fileName, null)
        MyApplication.context.sendBroadcast(Intent( Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,Uri.parse("file://" + data.filePath)))
    }

    /**
     * 删除对应条目图片
     */
    fun deletePicFromDatabase(bean: TransferItemData) {
        // Exact match on the path: only the row for this very file is deleted.
        val where: String = MediaStore.Images.Media.DATA + " = ?"
        // If contentResolver is null, delNum is null and the let block below is skipped, so
        // nothing is logged.
        val delNum = MyApplication.context.contentResolver?.delete(
            MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
            where, arrayOf(bean.filePath)
        )
        delNum?.let {
            // A count of 0 means no image row had exactly this path.
            if (it > 0) {
                LoggerUtils.d( "删除本地成功")
            }else{
                LoggerUtils.d( "删除失败")
            }
        }
    }

    /**
     * 删除对应条目视频
     */
    fun deleteVideoFromDatabase(bean: TransferItemData) {
        // Same exact match as for images, applied to video rows.
        val where: String = MediaStore.Video.Media.DATA + " = ?"
        // The same delete as for images, run against the external video table.
        val delNum = MyApplication.context.contentResolver?.delete(
            MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
            where, arrayOf(bean.filePath)
        )
        // A count of 0 means no video row had exactly this path.
        delNum?.let {
            if (it > 0) {
                LoggerUtils.d( "删除本地成功")
            }else{
                LoggerUtils.d( "删除失败")
            }
        }
    }

    /**
     * 删除对应条目音频
     */
    fun deleteAudioFromDatabase(bean: TransferItemData) {
        // Same exact match as for images, applied to audio rows.
        val where: String = MediaStore.Audio.Media.DATA + " = ?"
        // The same delete as for images, run against the external audio table.
        val delNum = MyApplication.context.contentResolver?.delete(
            MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
            where, arrayOf(bean.filePath)
        )
        // A count of 0 means no audio row had exactly this path.
        delNum?.let {
            if (it > 0) {
                LoggerUtils.d( "删除本地成功")
            }else{
                LoggerUtils.d( "删除失败")
            }
        }
    }
}

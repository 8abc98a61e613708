/*
 * Registers local files with the device media library. scanFile asks the media scanner to index a
 * path. The insert methods add a MediaStore row directly: initCommonContentValues fills the name,
 * path, size and timestamps, then each method adds a MIME type from the file extension and picks
 * the image, audio or video table.
 */
package com.zh.thinnas.utils

import android.content.ContentValues
import android.content.Intent
import android.net.Uri
import android.provider.MediaStore
import com.zh.thinnas.MyApplication
import com.zh.thinnas.constant.AppConstant
import com.zh.thinnas.db.bean.TransferItemData
import java.io.File

object AlbumNotifyHelper {

    fun scanFile(data: TransferItemData) {
        try {
            val filePath = data.filePath
            val file = File(filePath)
            if (file.exists()) {
                val scanIntent = Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE)
                scanIntent.data = Uri.parse("file://" + file.absolutePath)
                MyApplication.context.sendBroadcast(scanIntent)
            }
        } catch (e: Throwable) {
            e.printStackTrace()
        }
    }

    /**
     * File.length() is read at call time and is 0 if the file is absent, so the file should
     * already be written before its row is built.
     */
    private fun initCommonContentValues(
        filePath: String,
        time: Long
    ): ContentValues {
        val values = ContentValues()
        val file = File(filePath)
        values.put(MediaStore.MediaColumns.TITLE, file.name)
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, file.name)
        values.put(MediaStore.MediaColumns.DATE_MODIFIED, time)
        values.put(MediaStore.MediaColumns.DATE_ADDED, time)
        values.put(MediaStore.MediaColumns.DATA, file.absolutePath)
        values.put(MediaStore.MediaColumns.SIZE, file.length())
        return values
    }

    private fun insertImageToMediaStore(data: TransferItemData) {
        // Divided by 1000 because MediaStore date columns hold seconds, not milliseconds.
        val time = System.currentTimeMillis() / 1000
        val filePath = data.filePath
        val values: ContentValues = initCommonContentValues(filePath, time)
        values.put(MediaStore.Images.Media.DATE_ADDED, time)
        values.put(MediaStore.Images.ImageColumns.ORIENTATION, 0)
        // When the extension from SuffixUtils.ext is in SUFFER_PICTURE it becomes the subtype, so
        // png gives image/png. Any other extension gives image/jpeg.
        val suffix: String = SuffixUtils.ext(data.fileName)
        values.put(
            MediaStore.Images.ImageColumns.MIME_TYPE,
            "image/" + if (AppConstant.SUFFER_PICTURE.contains(suffix)) suffix else "jpeg"
        )
        MyApplication.context.contentResolver
            .insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values)
    }

    /**
     * Unlike the image and video inserts, this one catches every Throwable, so a failed insert
     * only prints a stack trace.
     */
    fun insertAudioToMediaStore(data: TransferItemData) {
        try {
            val time = System.currentTimeMillis() / 1000
            val filePath = data.filePath
            val values: ContentValues = initCommonContentValues(filePath, time)
            values.put(MediaStore.Images.Media.DATE_ADDED, time)
            val suffix: String = SuffixUtils.ext(data.fileName)
            // Same fallback rule as images: a listed extension such as flac gives audio/flac, and
            // anything else gives audio/mp3.
            values.put(
                MediaStore.Images.ImageColumns.MIME_TYPE,
                "audio/" + if (AppConstant.SUFFER_AUDIO.contains(suffix)) suffix else "mp3"
            )
            // Marks the row as music so music players list it and do not treat it as a ringtone or
            // notification.
            values.put(MediaStore.Audio.AudioColumns.IS_MUSIC, true)
            MyApplication.context.contentResolver
                .insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values)
        } catch (e: Throwable) {
            e.printStackTrace()
        }
    }

    private fun insertVideoToMediaStore(data: TransferItemData) {
        val time = System.currentTimeMillis() / 1000
        val filePath = data.filePath
        val values: ContentValues = initCommonContentValues(filePath, time)
        values.put(MediaStore.Images.Media.DATE_ADDED, time)
        // An extension not listed in SUFFER_VIDEO gives video/mp4.
        val suffix: String = SuffixUtils.ext(data.fileName)
        values.put(
            MediaStore.Images.ImageColumns.MIME_TYPE,
            "video/" + if (AppConstant.SUFFER_VIDEO.contains(suffix)) suffix else "mp4"
        )
        MyApplication.context.contentResolver
            .insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values)
    }

    private fun checkFile(filePath: String): Boolean = File(filePath).exists()
}

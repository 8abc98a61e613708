/*
 * Sets up the app's local download folders and the database record for the root folder, and routes
 * a file to a viewer. openSingleFile with a FileBean dispatches on fileType and otherwise falls
 * back to suffixOpen, which dispatches on the lowercased extension. Both start a viewer activity
 * and then post a sticky EventBus event carrying the file list and a start index, so the viewer
 * reads its data from the bus rather than from the Intent. A local File goes to an external app
 * through an ACTION_VIEW Intent. Bitmaps are written to the MediaStore image collection, by a
 * different API below Android Q and from Q on.
 */
package com.zh.thinnas.utils

import android.content.ActivityNotFoundException
import android.content.ContentValues
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Build
import android.provider.MediaStore
import android.text.TextUtils
import android.webkit.MimeTypeMap

import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.FileProvider

import com.tencent.bugly.crashreport.CrashReport
import com.zh.thinnas.MyApplication
import com.zh.thinnas.constant.AppConstant
import com.zh.thinnas.constant.UrlConstant
import com.zh.thinnas.db.bean.FileBean
import com.zh.thinnas.db.bean.TransferItemData
import com.zh.thinnas.db.operation.FileDaoOpe
import com.zh.thinnas.extension.showToast
import com.zh.thinnas.model.FileAudioDatasBean
import com.zh.thinnas.model.FileAudioDatasLocalBean
import com.zh.thinnas.model.FileImageDatasBean
import com.zh.thinnas.model.FileVideoDatasBean
import com.zh.thinnas.ui.activity.PreviewNetworkActivity
import com.zh.thinnas.ui.activity.WebviewActivity
import com.zh.thinnas.ui.activity.WebviewCommonActivity
import com.zh.thinnas.ui.activity.second.AVAudioDetailLocalSecondActivity
import com.zh.thinnas.ui.activity.second.AVAudioDetailSecondActivity
import com.zh.thinnas.ui.activity.second.AVVideoDetailActivity

import java.io.File

import org.greenrobot.eventbus.EventBus

object FileUtils {


    /**
     * Request code passed to startActivityForResult when a local file is opened in an external
     * app.
     */
    private const val ACTIVITY_VIEW_ATTACHMENT = 0
    /**
     * Creates the five download folders in turn. runCatching swallows any exception, so a throw
     * stops the remaining folders from being made and the caller is not told. The mkdirs results
     * are not checked.
     */
    fun createAllCategory() {
        runCatching {
            val f1 = File(AppConstant.FILE_DOWN_PATH_FILE)
            if(!f1.exists()){
                f1.mkdirs()
            }
            val f2 = File(AppConstant.FILE_DOWN_PATH_PIC)
            if(!f2.exists()){
                f2.mkdirs()
            }
            val f3 = File(AppConstant.FILE_DOWN_PATH_VIDEO)
            if(!f3.exists()){
                f3.mkdirs()
            }
            val f4 = File(AppConstant.FILE_DOWN_PATH_VIDEO_THUNBNAIL)
            if( !f4.exists()) {
                f4.mkdirs()
            }
            val f6 = File(AppConstant.FILE_DOWN_PATH_AUDIO)
            if(!f6.exists()){
                f6.mkdirs()
            }
        }

    }
    /**
     * Returns the root folder record, creating and storing it on first use. The lookup id and the
     * id given to the new bean are the same value, so once it is inserted, the next call finds the
     * stored row instead of inserting again. uid comes from the current user and is null if no
     * user is set.
     */
    fun getRootDir():FileBean{
        var rootDirBean =FileDaoOpe.getInstance().queryForFileId("")
        if(rootDirBean == null) {
            rootDirBean =  FileBean()
            rootDirBean.fileId = ""
            rootDirBean.fileName = "根目录"
            rootDirBean.createTime = 0
            rootDirBean.fileType =   "dir-file"
            rootDirBean.updateTime = 0
            rootDirBean.uid = UrlConstant.user.value?.uid
            // 插入数据库
            FileDaoOpe.getInstance().insertOrReplace( rootDirBean)
        }
        return rootDirBean

    }
    /**
     * Makes the folder and any missing parents and returns the File whether or not mkdirs
     * succeeded. Only an exception, which is reported to Bugly, gives null.
     */
    fun createCategory(filePath: String): File?{
        try {
            val file = File(filePath)
            if (!file.exists()) {
                file.mkdirs()
            }
            return file
        } catch (e: Exception) {
            CrashReport.postCatchedException(e)
            e.printStackTrace()
            return null
        }
    }
    /**
     * 打开单个文件
     */
    fun openSingleFile(context: AppCompatActivity?, file: File) {
        if (context != null) {
            try {
                // The MIME type is looked up from the file's extension and is null when the
                // platform map has no entry for it.
                val extension = MimeTypeMap.getSingleton().getMimeTypeFromExtension(
                    SuffixUtils.ext(file.name)
                )
                var type = if (TextUtils.isEmpty(extension)) {
                    val _s = if (AppConstant.SUFFER_VIDEO.contains(SuffixUtils.ext(file.name).toLowerCase())) {
                        "video/*"
                    } else {
                        extension
                    }
                    _s
                } else {
                    extension
                }


                val intent = Intent()
                intent.action = Intent.ACTION_VIEW
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    intent.flags = Intent.FLAG_GRANT_READ_URI_PERMISSION
                    val uri =
                            FileProvider.getUriForFile(context, MyApplication.context.packageName + ".fileProvider", file)

                    intent.setDataAndType(uri, type)
                } else {
                    intent.setDataAndType(Uri.fromFile(file), type)
                }
                // Only ActivityNotFoundException is caught: when no installed app handles the
                // type, a toast is shown instead.
                context.startActivityForResult(intent, ACTIVITY_VIEW_ATTACHMENT)
            } catch (e:ActivityNotFoundException) {
                context.showToast("没有可以打开当前文件的应用！")
            }

        }
    }

    /**
     * 打开单个音频文件
     */
    fun openAudio(context: AppCompatActivity?, fileBean: FileBean) {
        if (context != null) {
            val intent = Intent()
            intent.setDataAndType(Uri.parse(URLUtils.getFilePathUrl(fileBean)),"audio/*")
            context.startActivity(intent)
        }
    }

    /**
     * 保存图片
     * @return true 成功 false 失败
     */
    fun saveImage(context: AppCompatActivity, bmp: Bitmap): Boolean {
        return saveBitmap2Gallery(context, bmp)
    }
    /**
     * Returns true only when the image was stored. Every exception is reported to Bugly and gives
     * false.
     */
    private fun saveBitmap2Gallery(context: AppCompatActivity, bmp: Bitmap): Boolean{
        return try {
            // Below Android Q, the legacy insertImage call writes the bitmap and returns a URI
            // string, or null on failure.
            if(Build.VERSION.SDK_INT < Build.VERSION_CODES.Q){
                MediaStore.Images.Media.insertImage(context.application.contentResolver, bmp, "title", "desc") != null
            }else{
                // From Q on, a row with empty ContentValues is inserted first, and the bitmap is
                // then streamed into the returned URI.
                val insertUri: Uri? =
                    context.application.contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, ContentValues())
                if(insertUri == null) {false} else {

                    // use closes the stream even if compress throws.
                    context.application.contentResolver.openOutputStream(insertUri).use {
                        if (it == null) {
                            false
                        } else {
                            // Writes JPEG at quality 100. If compression fails, the inserted row
                            // is deleted so no empty entry is left in the gallery.
                            if (bmp.compress(Bitmap.CompressFormat.JPEG, 100, it)) {
                                true
                            } else {
                                context.application.contentResolver.delete(insertUri, null, null)
                                false
                            }
                        }
                    }
                }

            }
        } catch (e: Exception) {
            CrashReport.postCatchedException(e)
            e.printStackTrace()
            false
        }

    }
    /**
     * Opens a remote file by its fileType. Picture, video and audio types go to their in-app
     * viewers, and every other value, "unknown" included, goes to suffixOpen. The viewer is
     * started before its data is posted. Because the event is sticky, the bus keeps the last event
     * of that type, so the new activity can still read it after it registers.
     */
    fun openSingleFile(context: AppCompatActivity, data: FileBean, position: Int, datas: List<FileBean>? = null){
        when(data.fileType) {
            "picture", "adpicture", "banner" -> {
                context.startActivity(Intent(context, PreviewNetworkActivity::class.java))
                if (datas != null) {
                    // indexOf compares with equals, so when data is not in datas the index is -1
                    // and the viewer starts at 0. Example: a list of three items that does not
                    // contain data gives cursor -1, and the first item is shown. With no list, a
                    // one-item list at index 0 is posted.
                    val cursor = datas.indexOf(data)
                    EventBus.getDefault().postSticky(FileImageDatasBean(datas, cursor.takeIf { it != -1 } ?: 0 ))
                }else {
                    EventBus.getDefault().postSticky(FileImageDatasBean(arrayListOf(data), 0))
                }
            }
            "video", "advideo" -> {
                // Uses the same list and index rule as the picture branch; the activity is started
                // in each branch before the event is posted.
                if (datas != null) {
                    val cursor = datas.indexOf(data)
                    context.startActivity(Intent(context, AVVideoDetailActivity::class.java))
                    EventBus.getDefault().postSticky(FileVideoDatasBean(datas, cursor.takeIf { it != -1 } ?: 0))
                }else {
                    context.startActivity(Intent(context, AVVideoDetailActivity::class.java))
                    EventBus.getDefault().postSticky(FileVideoDatasBean(arrayListOf(data), 0))
                }

            }
            "unknown" -> {
                suffixOpen(context, data, datas)
            }

            "audio" -> {
                // Sends audio files to the audio viewer with the same list and index rule.
                context.startActivity(Intent(context, AVAudioDetailSecondActivity::class.java))
                if (datas != null) {
                    val cursor = datas.indexOf(data)
                    EventBus.getDefault().postSticky(FileAudioDatasBean(datas, cursor.takeIf { it != -1 } ?: 0 ))
                }else {
                    EventBus.getDefault().postSticky(FileAudioDatasBean(arrayListOf(data), 0))
                }
            }
            else -> {
               suffixOpen(context, data, datas)
            }

        }
    }
    /**
     * 按后缀识别文件类型并打开
     */
    private fun suffixOpen(context: AppCompatActivity, data: FileBean, datas: List<FileBean>? = null) {
        // An empty ext is filled from fileName and written back onto the caller's bean, so later
        // reads of data.ext see the derived value. The checks below run in the order audio, video,
        // picture, html, and the first list that contains the lowercased extension decides the
        // viewer.
        if (TextUtils.isEmpty(data.ext)) {
            data.ext = SuffixUtils.ext(data.fileName)
        }
        when {
            // No extension could be derived, so nothing opens and no message is shown.
            data.ext == null -> {
                // 啥都不干
            }

            // The audio, video and picture branches post the same list and start index as
            // openSingleFile.
            AppConstant.SUFFER_AUDIO.contains(data.ext!!.toLowerCase()) -> {
                context.startActivity(Intent(context, AVAudioDetailSecondActivity::class.java))
                if (datas != null) {
                    val cursor = datas.indexOf(data)
                    EventBus.getDefault().postSticky(FileAudioDatasBean(datas, cursor.takeIf { it != -1 } ?: 0 ))
                }else {
                    EventBus.getDefault().postSticky(FileAudioDatasBean(arrayListOf(data), 0))
                }
            }
            AppConstant.SUFFER_VIDEO.contains(data.ext!!.toLowerCase()) -> {
                if (datas != null) {
                    val cursor = datas.indexOf(data)
                    context.startActivity(Intent(context, AVVideoDetailActivity::class.java))
                    EventBus.getDefault().postSticky(FileVideoDatasBean(datas, cursor.takeIf { it != -1 } ?: 0))
                }else {
                    context.startActivity(Intent(context, AVVideoDetailActivity::class.java))
                    EventBus.getDefault().postSticky(FileVideoDatasBean(arrayListOf(data), 0))
                }
            }

            AppConstant.SUFFER_PICTURE.contains(data.ext!!.toLowerCase()) -> {
                context.startActivity(Intent(context, PreviewNetworkActivity::class.java))
                if (datas != null) {
                    val cursor = datas.indexOf(data)
                    EventBus.getDefault().postSticky(FileImageDatasBean(datas, cursor.takeIf { it != -1 } ?: 0 ))
                }else {
                    EventBus.getDefault().postSticky(FileImageDatasBean(arrayListOf(data), 0))
                }
            }

            // Lowercased like the checks above, so "HTML" opens here too.
            data.ext!!.toLowerCase() == "html" ->{
                // The HTML branch passes the file name first and the URL second, the reverse of
                // the WebviewActivity call below.
                WebviewCommonActivity.startActivity(context, data.fileName, URLUtils.getFilePathUrl(data))
            }
            else -> { // 其他类型，调用自带这个web界面
                // Any other extension opens its URL in WebviewActivity, but only when filePath is
                // set. Otherwise a toast says the file address is wrong.
                if(!TextUtils.isEmpty(data.filePath)) {
                    WebviewActivity.startActivity(context, URLUtils.getFilePathUrl(data), data.fileName)
                }
                else context.showToast( "文件地址错误,无法打开文件")
            }


        }
    }

    /**
     * Opens a local audio item from TransferItemData in the local audio viewer, with the same
     * start-then-post-sticky order and the same index rule as the remote viewers.
     */
    fun openLocalAudioFile(context: AppCompatActivity, data: TransferItemData, datas: List<TransferItemData>? = null) {
        context.startActivity(Intent(context, AVAudioDetailLocalSecondActivity::class.java))
        if (datas != null) {
            val cursor = datas.indexOf(data)
            EventBus.getDefault().postSticky(FileAudioDatasLocalBean(datas, cursor.takeIf { it != -1 } ?: 0 ))
        } else{
            EventBus.getDefault().postSticky(FileAudioDatasLocalBean(arrayListOf(data), 0))
        }

    }





}

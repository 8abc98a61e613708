/*
 * Saves an OkHttp response body to a local file path inside a coroutine started through the
 * activity's coroutineHandDataIoNoCheckIsMain helper. The body is copied in 4096-byte chunks, and
 * progress, success or error goes to an optional listener. The copy runs only when the activity is
 * a BaseActivity. Otherwise nothing is written and the listener is not called.
 */
package com.zh.thinnas.utils

import android.app.Activity
import com.tencent.bugly.crashreport.CrashReport
import com.zh.thinnas.base.BaseActivity
import com.zh.thinnas.extension.coroutineHandDataIoNoCheckIsMain
import com.zh.thinnas.interf.FileDownListener
import okhttp3.ResponseBody
import java.io.FileOutputStream
import java.io.InputStream
import java.io.OutputStream

class FileToSdcard {

    object FileDownload {
        /**
         * des 创建本地下载文件
         */
        fun writeFileToSDCard(activity: Activity, filePath: String, body: ResponseBody, listener: FileDownListener?) {
            if(activity is BaseActivity) {

                activity.coroutineHandDataIoNoCheckIsMain(activity, {
                    //从url下载返回数据解析为本地文件
                    var inputStream: InputStream? = null
                    var outputStream: OutputStream? = null
                    try {
                        val fileReader = ByteArray(4096)

                        // contentLength is -1 when the length is unknown, and that value is passed
                        // unchanged to prograss as the total.
                        val fileSize = body.contentLength()
                        var fileSizeDownloaded: Long = 0

                        inputStream = body.byteStream()
                        outputStream = null

                        // available only estimates how many bytes can be read without blocking. It
                        // is logged and not used as the file size.
                        val available = inputStream.available()
                        LoggerUtils.d("file11 download: $available")

                        outputStream = FileOutputStream(filePath)

                        while (true) {
                            // Each pass may fill fewer than 4096 bytes. Only that count is written
                            // and added to the running total, and -1 marks the end of the stream.
                            val read = inputStream.read(fileReader)

                            if (read == -1) {
                                break
                            }

                            outputStream.write(fileReader, 0, read)

                            fileSizeDownloaded += read.toLong()

                            LoggerUtils.d("file download: $fileSizeDownloaded of $fileSize")
                            listener?.prograss(fileSizeDownloaded,fileSize)
                        }

                        // success fires only after every chunk has been written and flushed.
                        outputStream.flush()
                        if (listener != null) {
                            listener.success()
                        }
                    }
                    catch (e: Exception) {
                        CrashReport.postCatchedException(e)
                        e.printStackTrace()
                        listener?.error(e)
                    }
                    finally {
                        try {
                            inputStream?.close()
                            outputStream?.close()
                        }
                        catch (e: Exception) {
                            // A close failure also goes to listener.error, which can arrive after
                            // success has already been called.
                            CrashReport.postCatchedException(e)
                            e.printStackTrace()
                            listener?.error(e)
                        }
                    }
                })
            }
        }
    }
}

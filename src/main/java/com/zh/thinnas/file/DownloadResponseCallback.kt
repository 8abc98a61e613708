/*
 * Handles the Retrofit reply to one file download by writing the body into a local file from the
 * item's saved offset, then reporting the outcome through FileDownloadManagerExecutor. Both
 * callbacks pass their work to FileManagerHelper.coroutineHandDataIo, and failed calls go to
 * DownloadFailureAction. The write loop shares the TransferItemData with other code and re-reads
 * data.status before every chunk, so a pause, delete or cancel set elsewhere stops the copy at the
 * next chunk. data.current is both the seek offset and the progress counter, so it has to match
 * the bytes already in the file when the reply arrives.
 */
package com.zh.thinnas.file

import android.os.SystemClock
import com.zh.thinnas.constant.TransferError
import com.zh.thinnas.constant.TransferType
import com.zh.thinnas.db.bean.TransferItemData
import java.io.File
import java.io.InputStream
import java.io.RandomAccessFile
import java.nio.channels.FileChannel
import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class DownloadResponseCallback(private val data: TransferItemData,
                               private val executor: FileDownloadManagerExecutor,
                               private val file: File) :
    Callback<ResponseBody> {

    override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
        FileManagerHelper.coroutineHandDataIo(DownloadFailureAction(data, t, call))
    }

    override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
        FileManagerHelper.coroutineHandDataIo {
            when {
                // 404 is tested first; it fails the item with the no-file error and cancels the
                // call so nothing more is read.
                response.code() == 404 -> {
                    data.errorStr = TransferError.TRANSFER_EROOR_NO_FILE
                    executor.updateFail(data)
                    call.cancel()
                }
                // Retrofit leaves body() null for non-2xx replies, so this branch takes successful
                // responses, and codes such as 416 fall through to the cases below.
                response.body() != null -> {
                    var lastTime: Long = 0
                    response.body()?.let { body ->
                        var inputStream: InputStream? = null
                        // One 1 MiB buffer (1,048,576 bytes) is reused for every read, and len
                        // says how much of it each read filled.
                        val b = ByteArray(1024 * 1024)
                        var os: RandomAccessFile? = null
                        var channel: FileChannel? = null
                        var ioException: Exception? = null
                        try {
                            inputStream = body.byteStream()
                            // Mode rw creates the file if needed and keeps its existing bytes,
                            // which the seek below relies on to continue a partial download.
                            os = RandomAccessFile(file, "rw")
                            channel = os.channel
                            // resume writing where the previous transfer stopped
                            os.seek(data.current)
                            if (null != inputStream) {
                                var len: Int = inputStream.read(b)
                                // Status is checked before each write, so a chunk already read
                                // when a pause, delete or cancel is seen is dropped, and
                                // data.current still matches the file length.
                                while (len != -1) {
                                    // paused
                                    if (data.status == TransferType.TRANSFER_TYPE_PAUSE) {
                                        data.errorStr = TransferError.TRANSFER_EROOR_PAUSE
                                        executor.pause(data)
                                        break
                                    }
                                    // deleted
                                    if(data.status == TransferType.TRANSFER_TYPE_DELETE) {
                                        data.errorStr = TransferError.TRANSFER_EROOR_DELETE
                                        executor.delete(data)
                                        break
                                    }
                                    // canceled
                                    if(data.status == TransferType.TRANSFER_TYPE_CANCEL) {
                                        data.errorStr = TransferError.TRANSFER_EROOR_CANCLE
                                        executor.cancel(data)
                                        break
                                    }

                                    if (FileManagerHelper.loginSuccess)
                                    {
                                            // already finished
                                            if(data.status == TransferType.TRANSFER_TYPE_SUCCESS)
                                            {
                                                data.errorStr = TransferError.TRANSFER_EROOR_SUCCESS
                                                executor.updateSuccess(data, file.path!!)
                                                break
                                            }
                                            // The completion check comes after the write: with
                                            // fileSize 3,000,000, two full reads bring current to
                                            // 2,097,152, and a third read of 902,848 bytes reaches
                                            // 3,000,000 and ends the loop.
                                            os.write(b, 0, len)
                                            data.current += len
                                            val currentTime = SystemClock.elapsedRealtime()
                                            if(data.current >= data.fileSize)
                                            {
                                                data.errorStr = TransferError.TRANSFER_EROOR_SUCCESS
                                                executor.updateSuccess(data, file.path!!)
                                                break
                                            }
                                            // Progress is reported at most once per second, and
                                            // because lastTime starts at 0 the first chunk is
                                            // reported at once. eachBytes holds only the last
                                            // chunk's length, not the bytes since the last report.
                                            if (currentTime - lastTime >= 1000) {
                                                data.eachBytes = len.toLong()
                                                data.intervalTime = currentTime - lastTime
                                                executor.updateProgress(data)
                                                lastTime = currentTime
                                            }
                                    } else {
                                        data.errorStr = TransferError.TRANSFER_EROOR_ERROR_SPACE_LOGIN_ERROR
                                        executor.updateFail(data)
                                        break
                                    }
                                    len = inputStream.read(b)
                                }
                            } else {
                                data.errorStr = TransferError.TRANSFER_EROOR_NO_STREAM
                                executor.updateFail(data)
                                call.cancel()
                            }
                        } catch (e: Exception) {
                            // The exception is kept until after finally, so the stream, channel
                            // and file are closed before it is reported.
                            ioException = e
                        } finally {
                            inputStream?.close()
                            channel?.close()
                            os?.close()
                        }

                        // only report errors for transfers still waiting or in progress
                        if (null != ioException && (data.status == 1 || data.status == 0)) {
                            // delError runs only while the status is still 0 or 1, so a failure
                            // that arrives after another path has changed the status is not
                            // reported.
                            FileManagerHelper.delError(ioException, data, call)
                        }
                    }
                }
                // 416 is HTTP Range Not Satisfiable, returned when the requested range cannot be
                // served.
                response.code() == 416 -> {
                    // Example: with a fileSize of 10,000 and current at 9,000, 10,024 >= 10,000
                    // counts as finished. A larger gap fails the item.
                    if(data.current + 1024 >= data.fileSize) {
                        data.errorStr = TransferError.TRANSFER_EROOR_SUCCESS
                        executor.updateSuccess(data, file.path!!)
                    } else {
                        data.errorStr = TransferError.TRANSFER_EROOR_ERROR
                        executor.updateFail(data)
                    }
                }
                else -> {
                    // Any other code without a body fails the item with the no-stream error and
                    // cancels the call.
                    data.errorStr = TransferError.TRANSFER_EROOR_NO_STREAM
                    executor.updateFail(data)
                    call.cancel()
                }
            }
        }

    }
}

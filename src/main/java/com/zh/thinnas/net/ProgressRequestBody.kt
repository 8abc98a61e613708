package com.zh.thinnas.net

import android.os.SystemClock
import com.tencent.bugly.crashreport.CrashReport
import okhttp3.MediaType
import okhttp3.RequestBody
import okio.Buffer
import okio.BufferedSink
import okio.ForwardingSink
import okio.Sink
import okio.buffer
import java.io.IOException

/**
 * @param requestBody       requestBody
 * @param fileSize          文件大小
 * @param listener          进度监听
 */
class ProgressRequestBody(
    private val requestBody: RequestBody,
    val fileSize: Long,
    val listener: ProgressRequestBodyListener?
) : RequestBody() {
    override fun contentType(): MediaType? {
        return requestBody.contentType()
    }


    /**
     * The wrapped sink is made anew for each writeTo call.
     */
    private var mBufferedSink: BufferedSink? = null

    //写入
    override fun writeTo(sink: BufferedSink) {
        //包装
        mBufferedSink = CountingSink(sink).buffer()
        mBufferedSink?.let { bufferedSink ->
            try {
                // Failures are sent to Bugly and the listener, then thrown to the caller.
                requestBody.writeTo(bufferedSink)
                //必须调用flush，否则最后一部分数据可能不会被写入
                bufferedSink.flush()
            } catch (e: Exception) {
                CrashReport.postCatchedException(e)
                e.printStackTrace()
                listener?.error(e)
                // OkHttp's async call rethrows anything but an IOException on its own thread.
                throw if (e is IOException) e else IOException(e)
            }
        }

    }


    inner class CountingSink(delegate: Sink) : ForwardingSink(delegate) {
        private var current: Long = 0L //当前写入字节数
        private var lastRefreshTime: Long = 0L //最后一次刷新的时间
        override fun write(source: Buffer, byteCount: Long) {
            // A failed write is thrown on; writeTo reports it once.
            super.write(source, byteCount)
            //增加当前写入的字节数
            current += byteCount
            listener?.apply {
                //当前时间
                val nowTimestamp = SystemClock.elapsedRealtime()
                //时间差已经达到1s，触发刷新进度
                if (nowTimestamp - lastRefreshTime >= 1000L) {
                    progress(current, fileSize)
                    lastRefreshTime = nowTimestamp
                }
                //判断是否完成
                if (current >= fileSize)
                    success()
            }
        }
    }

}

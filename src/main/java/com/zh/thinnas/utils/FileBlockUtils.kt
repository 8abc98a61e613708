/*
 * Reads one block of a file starting at a byte offset. Each call opens its own read-only
 * RandomAccessFile and closes it in finally. Any exception is printed, sent to the crash reporter
 * and turned into a null result.
 */
package com.zh.thinnas.utils

import com.tencent.bugly.crashreport.CrashReport
import java.io.File
import java.io.RandomAccessFile

object FileBlockUtils {

    /**
     *   根据偏移量获取文件的字节数组
     */
    fun getBlock(offset: Long, file: File, blockSize: Int): ByteArray? {
        var fis2: RandomAccessFile? = null
        try {
            var block = ByteArray(blockSize)
            fis2 = RandomAccessFile(file, "r")
            fis2.seek(offset)
            val result = fis2.read(block)
            // RandomAccessFile.read returns -1 when the offset is at or past the end of the file,
            // so no block exists there.
            if (result == -1) {
                return null
            }
            // A read near the end can return fewer bytes than asked for. With a 10-byte tail and
            // blockSize 4096, the array is trimmed to 10 bytes, so callers get only real data.
            if (result != blockSize) {
                val temp = ByteArray(result)
                System.arraycopy(block, 0, temp, 0, result)
                block = temp
            }
            return block
        } catch (e: Exception) {
            e.printStackTrace()
            CrashReport.postCatchedException(e)
        } finally {
            try {
                fis2?.close()
            } catch (e: Exception) {
                e.printStackTrace()
                CrashReport.postCatchedException(e)
            }
        }
        return null
    }
}

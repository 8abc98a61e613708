/*
 * Computes an MD5 digest of a file from at most its last 1 MiB and returns it as a lowercase hex
 * string. A new MessageDigest is taken on each use, and errors are reported to Bugly instead of
 * being thrown.
 */
package com.zh.thinnas.utils

import com.tencent.bugly.crashreport.CrashReport

import java.io.File
import java.io.IOException
import java.io.RandomAccessFile
import java.security.MessageDigest

object MD5Utils {
    /**
     * Each access returns a new instance, since MessageDigest is not thread-safe.
     */
    private val messagedigest: MessageDigest get() = MessageDigest.getInstance("MD5")

    /**
     * 如果目标文件大于1m, 则取最后1m作为MD5
     */
    @Throws(IOException::class)
    fun getMd5(filePath: String): String {
        val file = File(filePath)
        var md5 = ""
        // The digest covers this whole 1 MiB buffer, so for a shorter file its bytes are followed
        // by zeros in the hashed input.
        val buffer = ByteArray(1024 * 1024)
        var `in`: RandomAccessFile? = null
        try {
            if (file.exists()) {
                `in` = RandomAccessFile(file, "r")
                val pos = file.length()
                if (pos < 1024 * 1024) {
                    `in`.read(buffer)
                } else {
                    // Example: a 3 MiB file is read from offset 2 MiB, so only its last 1 MiB is
                    // hashed.
                    `in`.seek(pos - 1024 * 1024)
                    `in`.read(buffer)
                }
                val stringBuilder: StringBuilder = StringBuilder()
                for (b in messagedigest.digest(buffer)) {
                    //与运算
                    val i = b.toInt() and 0xff
                    //取16进制
                    var hexString = Integer.toHexString(i)
                    // Each byte becomes two hex digits: -1 masks to 255, giving "ff", and 10 gives
                    // "a", padded to "0a". The 16 bytes make 32 characters.
                    if (hexString.length < 2) {
                        //如果是一位的话，补0
                        hexString = "0$hexString"
                    }
                    stringBuilder.append(hexString)
                }
                md5 = stringBuilder.toString()
            }
        } catch (ex: Exception) {
            CrashReport.postCatchedException(ex)
            ex.printStackTrace()
        } finally {
            `in`?.close()
        }
        // The result is empty when the file does not exist or an exception was caught.
        return md5
    }

}

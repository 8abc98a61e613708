/*
 * Reports app and device facts: the version code and name, a number derived from the version name,
 * the MD5 hex of the signing certificate, memory figures, the trimmed device model and the SDK
 * level. Everything sits in the companion object and the constructor is private, so the class is
 * used only statically. Most failures are caught and turned into a default: -1, "0", "" or null.
 * Some are also sent to Bugly's CrashReport.
 */
package com.zh.thinnas.utils

import android.app.ActivityManager
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import com.tencent.bugly.crashreport.CrashReport
import java.security.MessageDigest

class AppUtils private constructor() {

    companion object {

        /**
         * 获取应用程序的版本号
         */
        fun getVerCode(context: Context): Int {
            // Stays -1 when the package lookup fails.
            var verCode = -1
            try {
                val packageName = context.packageName
                verCode = context.packageManager.getPackageInfo(packageName, 0).versionCode
            } catch (e: PackageManager.NameNotFoundException) {
                e.printStackTrace()
            }
            return verCode
        }

        /**
         * 获取系统为应用程序分配的最大内存
         */
        val maxMemory: Long
            get() = Runtime.getRuntime()
                .maxMemory() / 1024

        /**
         * 根据版本名计算数字版本号
         */
        fun getVerNameCode(context: Context): String {
            // The name must have at least three dot-separated integers. Fewer parts or a
            // non-number throws, which is caught, so the result stays "0". For example, 1.2.3
            // gives 1*100 + 2*10 + 3 = 123. Parts after the third are ignored.
            var verCode = "0"
            try {
                val packageName = context.packageName
                val versionName =
                    context.packageManager.getPackageInfo(packageName, 0).versionName
                val split = versionName.split(".")
                verCode =
                    (split[0].toInt() * 100 + 0 + split[1].toInt() * 10 + split[2].toInt()).toString()
            } catch (e: Exception) {
                CrashReport.postCatchedException(e)
                e.printStackTrace()
            }
            return verCode
        }

        /**
         * 获取应用程序的版本名字
         */
        fun getVerName(context: Context): String {
            var verName = ""
            try {
                val packageName = context.packageName
                verName = context.packageManager.getPackageInfo(packageName, 0).versionName
            } catch (e: Exception) {
                CrashReport.postCatchedException(e)
                e.printStackTrace()
            }
            return verName
        }

        /**
         * 获取应用签名的MD5
         */
        fun getSign(context: Context, pkgName: String): String? {
            // Only NameNotFoundException is caught here. hexDigest returns "" on its own failure,
            // so callers can get null, "" or a 32-character hex string.
            var tSign: String? = null
            tSign = try {
                val pis = context.packageManager.getPackageInfo(
                    pkgName,
                    PackageManager.GET_SIGNATURES
                )
                // Only the first signature is hashed.
                hexDigest(pis.signatures[0].toByteArray())
            } catch (e: PackageManager.NameNotFoundException) {
                e.printStackTrace()
                null
            }
            return tSign
        }

        /**
         * Turns the 16-byte MD5 digest into 32 lowercase hex characters, high nibble first.
         */
        private fun hexDigest(paramArrayOfByte: ByteArray): String {
            val arrayOfChar = charArrayOf(
                '0', '1', '2', '3', '4', '5',
                '6', '7', '8', '9', 'a', 'b',
                'c', 'd', 'e', 'f'
            )
            try {
                val localMessageDigest =
                    MessageDigest.getInstance("MD5")
                localMessageDigest.update(paramArrayOfByte)
                val arrayOfByte = localMessageDigest.digest()
                val arrayOfChar2 = CharArray(32)
                var i = 0
                var j = 0
                while (true) {
                    if (i >= 16) return String(arrayOfChar2)
                    // For a negative byte, the high nibble still comes out right: 0xA3 widens to
                    // 0xFFFFFFA3, ushr 4 gives 0x0FFFFFFA, and the mask with 0x0f leaves 0xA. The
                    // byte therefore yields the characters a and 3.
                    val k = arrayOfByte[i]
                    arrayOfChar2[j++] =
                        arrayOfChar[k
                            .toInt() ushr 4 and 0x0f]
                    arrayOfChar2[j++] =
                        arrayOfChar[0x0f and k.toInt()]
                    i++
                }
            } catch (e: Exception) {
                CrashReport.postCatchedException(e)
                e.printStackTrace()
                return ""
            }
        }

        /**
         * availMem is in bytes. Dividing by 1024*1024 gives whole megabytes, rounded down.
         */
        fun getDeviceUsableMemory(context: Context): Int {
            val am = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
            val mi = ActivityManager.MemoryInfo()
            am.getMemoryInfo(mi)
            return (mi.availMem / (1024 * 1024)).toInt()
        }

        val mobileModel: String
            get() {
                // Strips characters at or below a space from both ends, as String.trim does, so "
                // Pixel 5 " becomes "Pixel 5". A null MODEL gives "".
                val result = Build.MODEL?.let {
                    // 去掉首尾的空白字符
                    var start = 0
                    var end = it.length - 1
                    var startFlag = false
                    // The first phase advances start to the first visible character. The second
                    // moves end back from the tail. If every character is blank, start passes end
                    // and the substring is empty.
                    while (start <= end) {
                        val index = if (!startFlag) start else end
                        val match = it[index] <= ' '
                        if (!startFlag) {
                            if (!match) {
                                startFlag = true
                            } else {
                                start++
                            }
                        } else {
                            if (!match) {
                                break
                            } else {
                                end--
                            }
                        }
                    }
                    it.subSequence(start, end + 1).toString()
                }
                return result ?: ""
            }

        val sdkVersion: Int
            get() = Build.VERSION.SDK_INT
    }
}

/*
 * Turns a string map into a QR code bitmap whose content is the map serialized as JSON. Two entry
 * points share the same steps and differ only in the screen margin used to size the code. Each
 * size is worked out from the screen width on the first call and cached; the bitmap side is then
 * clamped to 600 pixels. Any failure is reported to Bugly, and the caller gets null.
 */
package com.zh.thinnas.utils

import android.graphics.Bitmap
import com.alibaba.fastjson.JSON
import com.king.zxing.util.CodeUtils
import com.tencent.bugly.crashreport.CrashReport

object CreateBitmapUtils {
    //二维码大小：屏幕宽度减去两侧间距
    var qrCodeSize: Int = 0

    //另一种间距下计算得到的大小
    var spaceQrCodeSize: Int = 0

    fun createBitmap(map: Map<String, String>): Bitmap? {
        var qrCode: Bitmap? = null
        try {
            // 生成二维码
            if (this.qrCodeSize == 0) {
                this.qrCodeSize = ScreenUtil.sScreenWidth - ScreenUtil.dp2px(110)
            }
            var value = qrCodeSize
            // Values outside 1..600 become 600: a computed 800 is drawn at 600, and so is a
            // computed 0 or a negative value.
            if (value !in (1..600)) {
                value = 600
            }
            LoggerUtils.d(
                "二维码大小" +
                        "$value  计算得到的大小" +
                        "${this.qrCodeSize}"
            )
            // The QR payload is the JSON form of the map, for example {"id":"1"}, and null is
            // passed for the optional center logo.
            qrCode =
                CodeUtils.createQRCode(JSON.toJSONString(map), value, null)
        } catch (e: Exception) {
            CrashReport.postCatchedException(e)
            e.printStackTrace()
        }

        return qrCode
    }

    /**
     * Same flow as createBitmap, but with a 70dp margin, so on the same screen the raw size is
     * larger and more likely to be clamped to 600.
     */
    fun createSpaceBitmap(map: MutableMap<String, String>): Bitmap? {
        var qrCode: Bitmap? = null
        try {
            // 生成二维码
            if (spaceQrCodeSize == 0) {
                // Cached the same way as qrCodeSize, with 0 meaning not yet computed.
                spaceQrCodeSize = ScreenUtil.sScreenWidth - ScreenUtil.dp2px(70)
            }
            var value = spaceQrCodeSize
            if (value !in (1..600)) {
                value = 600
            }
            LoggerUtils.d(
                "二维码大小" +
                        "$value  计算得到的大小" +
                        "${this.spaceQrCodeSize}"
            )
            qrCode =
                CodeUtils.createQRCode(JSON.toJSONString(map), value, null)
        } catch (e: Exception) {
            CrashReport.postCatchedException(e)
            e.printStackTrace()
        }

        return qrCode
    }
}

/*
 * Builds the text and images used to share a file. Two functions turn a FileBean and ShareEntity
 * into a share link plus a code label, as a map or as one clipboard sentence. Two others draw
 * bitmaps: a small square badge with the share password centred on it, and a poster that downloads
 * an image, stretches it to a target size and paints a title, two description lines and a QR
 * bitmap near its bottom. The URL-based functions open an HttpURLConnection and block the calling
 * thread. The last two recycle bitmaps held by an ImageView's drawable or background.
 */
package com.zh.thinnas.utils

import android.content.Context
import android.content.res.Resources
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.drawable.BitmapDrawable
import android.text.Layout
import android.text.StaticLayout
import android.text.TextPaint
import android.widget.ImageView

import com.tencent.bugly.crashreport.CrashReport
import com.zh.thinnas.R
import com.zh.thinnas.db.bean.FileBean
import com.zh.thinnas.db.bean.ShareEntity

import java.io.InputStream
import java.net.HttpURLConnection
import java.net.URL

object BitmapUtils {
    /**
     * When isSecret is 1 the link ends at the uuid and the password entry is a fixed no-code
     * label. Otherwise the code becomes the last path segment and is shown after the prefix. For
     * example, uuid "u1" with code "ab12" gives a link ending "/u1/ab12".
     */
    fun bitMapText(fileBean: FileBean, shareEntity: ShareEntity) =
            mapOf(
                    "url" to "http://share.example/video/${fileBean.fileId}/${fileBean.uid}/${shareEntity.uuid}${if (shareEntity.isSecret == 1) "" else "/${shareEntity.code}"}",
                    "password" to if (shareEntity.isSecret == 1) "免密" else "提取码:${shareEntity.code}"
            )


    /**
     * Uses the same link and code rule as bitMapText, wrapped in a sentence with the file name and
     * the sharer's name, so a change to the link format must be made in both places.
     */
    fun clipString(fileBean: FileBean, shareEntity: ShareEntity) =
            "我用ThinNAS发给你《${fileBean.fileName}》，链接：http://share.example/video/${fileBean.fileId}/${fileBean.uid}/${shareEntity.uuid}${if (shareEntity.isSecret == 1) "" else "/${shareEntity.code}"}，${if (shareEntity.isSecret == 1) "免密" else "提取码:${shareEntity.code}"}，免费，点击链接打开可预览内容并支持保存。++[来自${shareEntity.shareUserName}的“私密”分享]++"


    /**
     * The text drawn is the entity's password, not its code. Any exception is reported and the
     * function returns null.
     */
    fun drawTextToBitmap(mContext: Context, data: ShareEntity, bitmapResourceId: Int = R.mipmap.ic_logo): Bitmap? {
        var bitmap: Bitmap? = null
        // Get text
        val text = "提取码:\n${data.password}"

        try {
            val resources: Resources = mContext.resources
            // Density converts the text size into pixels: a density of 3 makes the 10-unit text 30
            // px tall.
            val scale: Float = resources.displayMetrics.density
            // Size of frame
            val hegiht = ScreenUtil.dp2px(50f)
            // The badge is square, 50 dp per side.
            val width = hegiht
            // Construct a mutable bitmap
            bitmap = Bitmap.createBitmap(width, hegiht, Bitmap.Config.ARGB_4444)
            // Fills the whole bitmap with the background colour before any text is drawn on it.
            bitmap.eraseColor(ColorUtils.getColor(R.color.color_006BFE))

            val canvas = Canvas(bitmap)
            // New antialised Paint
            val paint = TextPaint()
            // Text color
            paint.color = Color.WHITE
            // Text size in pixels
            paint.textSize = 10 * scale
            paint.isAntiAlias = true
            // The layout width is the widest line, rounded up to a whole pixel, so neither line
            // wraps. For example, line widths of 52.3 and 40.6 give 53.
            var textMaxWidth: Int = 0
            text.split("\n").forEach {
                val i = Math.ceil(paint.measureText(it).toDouble()).toInt()
                if (i > textMaxWidth) {
                    textMaxWidth = i
                }
            }
            LoggerUtils.d("textMaxWidth: $textMaxWidth")
            val staticLayout = StaticLayout(text, paint, textMaxWidth,
                    Layout.Alignment.ALIGN_NORMAL, 1.0f, 0f, true)
            // Draw text to the Canvas center
            canvas.save()
            // Centres the layout by splitting the spare space evenly. A 150 px bitmap with a 53 px
            // layout gives x = 48.5. If the text is wider than the bitmap, x goes negative and the
            // edges are clipped.
            val x: Double = (bitmap!!.width - staticLayout.width) / 2.0
            val y: Double = (bitmap.height - staticLayout.height) / 2.0
            canvas.translate(x.toFloat(), y.toFloat())
            staticLayout.draw(canvas)
            canvas.restore()
            return bitmap
        } catch (e: Exception) {
            // The bitmap is reset to null so that a half-drawn image is never returned.
            CrashReport.postCatchedException(e)
            e.printStackTrace()
            bitmap = null
        }

        return bitmap
    }

    /**
     * 从url创建bitmap
     */
    fun createBitmap(url: String): Bitmap? {
        // Returns null if the connection fails, if the stream can't be decoded, or if anything
        // else is thrown, since every Throwable is swallowed.
        var bitmap: Bitmap? = null
        try {
            val imageUrl = URL(url)
            val conn = imageUrl.openConnection() as HttpURLConnection
            conn.doInput = true
            conn.connect()
            val iS: InputStream = conn.inputStream
            bitmap = BitmapFactory.decodeStream(conn.inputStream)
            iS.close()
        } catch (_: Throwable) {
        }
        return bitmap
    }

    /**
     * 从url创建bitmap
     */
    fun createShareBitmap(mContext: Context, url: String, newWidth: Int, newHeight: Int, title: String, des1: String, des2: String, createQRCode: Bitmap): Bitmap? {
        // If something is thrown partway through, the function returns whatever srcBitmap holds at
        // that point: null, or the downloaded or scaled image without the text and QR overlays.
        var srcBitmap: Bitmap? = null
        try {
            val imageUrl = URL(url)
            val conn = imageUrl.openConnection() as HttpURLConnection
            conn.doInput = true
            conn.connect()
            val iS: InputStream = conn.inputStream
            srcBitmap = BitmapFactory.decodeStream(conn.inputStream)
            iS.close()

            if (srcBitmap != null) {
                val width = srcBitmap.width
                val height: Int = srcBitmap.height // 得到源图片的大小

                val m = Matrix() // 生成矩阵，用于缩放


                // Width and height are scaled separately, so the aspect ratio is not kept. A
                // 400x400 source scaled to 800x600 gets factors 2.0 and 1.5, which stretches it
                // horizontally.
                val scaleWidth = (newWidth / width.toFloat()) // 计算宽的缩放量
                val scaleHeight = (newHeight / height.toFloat()) // 计算高的缩放量

                m.postScale(scaleWidth, scaleHeight) // 设置矩阵的缩放
                // 根据矩阵缩放源图片，生成新的图片bitmap
                srcBitmap = Bitmap.createBitmap(srcBitmap, 0, 0, width, height,
                        m, true)
            }

            if (srcBitmap != null) {
                val width = srcBitmap.width
                val height: Int = srcBitmap.height
                // Copies the scaled image onto a new mutable bitmap so the canvas can draw over
                // it.
                val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_4444)
                //新建画布
                val canvas = Canvas(bitmap)
                //绘制bitmap
                canvas.drawBitmap(srcBitmap, 0f, 0f, null)


                //            获取屏幕的像素密度
                val resources: Resources = mContext.resources
                val scale: Float = resources.displayMetrics.density

                // Every overlay is inset 10 dp from the left and bottom edges.
                val padding = ScreenUtil.dp2px(10).toFloat()

                //文本绘制对象
                val paint = Paint()

                val rect = Rect()
                paint.getTextBounds(title, 0, title.length, rect)
                // The title is measured with the paint's default size before the text size is set,
                // and the result is passed through dp2px. Multiples of this height stack the lines
                // upward from the bottom: des2 sits one step above the padding, des1 two steps,
                // and the title three steps plus 5 dp.
                val textHeight = ScreenUtil.dp2px(rect.height()).toFloat()

                //        文字颜色
                paint.color = Color.BLACK

                //        文字大小
                paint.textSize = 13 * scale
                paint.isFakeBoldText = true
//        是否抗锯齿
                paint.isAntiAlias = true
//        绘制文本，起始y坐标不一样
                canvas.drawText(title, padding, (height - padding) - textHeight * 3 - ScreenUtil.dp2px(5), paint)
                //        标题是否加粗
                paint.isFakeBoldText = false
                //        文字大小
                paint.textSize = 10 * scale
                canvas.drawText(des1, padding, (height - padding) - textHeight * 2, paint)
                canvas.drawText(des2, padding, (height - padding) - textHeight * 1, paint)

                // Puts the QR bitmap in the bottom-right corner, inside the same padding.
                canvas.drawBitmap(createQRCode, width - padding - createQRCode.width, height - padding - createQRCode.height, null)

                canvas.save()

                canvas.restore()
                return bitmap
            }
        } catch (_: Throwable) {
        }
        return srcBitmap
    }
    /**
     * 回收图片
     */
    fun recycleBitmap(imageView: ImageView) {
        // Acts only on a BitmapDrawable. The drawable is cleared before recycling so the view
        // never draws a recycled bitmap, and the isRecycled check turns a repeat call into a
        // no-op.
        val drawable = imageView.drawable
        if (drawable is BitmapDrawable) {
            val bitmap = drawable.bitmap
            if (bitmap != null && !bitmap.isRecycled) {
                imageView.setImageDrawable(null)
                bitmap.recycle()
                LoggerUtils.d("销毁bitmap")
            }
        }
    }

    fun recycleBitmapPullPeople(imageView: ImageView) {
        // Works on the view's background rather than its image. The image drawable is cleared
        // whatever type the background has.
        val drawable = imageView.background
        imageView.setImageDrawable(null)
        if (drawable is BitmapDrawable) {
            imageView.background = null
            drawable.bitmap.recycle()
            LoggerUtils.d("销毁bitmap--pullpeople")
        }
    }

}

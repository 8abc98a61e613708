/*
 * Glide bitmap transformation that redraws an image with rounded corners. The radius is dp scaled
 * by the system display density. transform ignores the requested output size and paints the source
 * at its own size through a clamped BitmapShader onto a pooled or new ARGB_4444 bitmap.
 */
package com.zh.thinnas.glide

import android.content.res.Resources
import android.graphics.Bitmap
import android.graphics.BitmapShader
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import android.graphics.Shader

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation

import java.security.MessageDigest

class GlideRoundTransform @JvmOverloads constructor(dp: Int = 4) : BitmapTransformation() {
    private var radius = 0f//圆角半径

    override fun transform(
        pool: BitmapPool,
        toTransform: Bitmap,
        outWidth: Int,
        outHeight: Int
    ): Bitmap? {
        return roundCrop(pool, toTransform)
    }

    private fun roundCrop(pool: BitmapPool, source: Bitmap?): Bitmap? {
        if (source == null) return null

        // Reuses a pooled bitmap of the same size when one is available and otherwise allocates
        // one. ARGB_4444 keeps an alpha channel for the transparent corners.
        var result: Bitmap? = pool[source.width, source.height, Bitmap.Config.ARGB_4444]
        if (result == null) {
            result = Bitmap.createBitmap(source.width, source.height, Bitmap.Config.ARGB_4444)
        }

        val canvas = Canvas(result!!)
        val paint = Paint()
        paint.shader = BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP)
        paint.isAntiAlias = true
        val rectF = RectF(0f, 0f, source.width.toFloat(), source.height.toFloat())
        canvas.drawRoundRect(rectF, radius, radius, paint)
        return result
    }


    override fun updateDiskCacheKey(messageDigest: MessageDigest) {

    }

    init {
        val metrics = Resources.getSystem().displayMetrics
        // Example: dp 4 on a screen with density 3 gives a radius of 12 px.
        this.radius = metrics.density * dp
    }
}

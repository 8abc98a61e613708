/*
 * Builds a video cover bitmap by taking a mini-kind frame thumbnail from the file at path and
 * cropping it to the target view size.
 */
package com.zh.thinnas.utils

import android.graphics.Bitmap
import android.media.ThumbnailUtils
import android.provider.MediaStore

/**
 * 加载视频封面大图
 */
object ThumbBitmapUtils {
    fun decodeThumbBitmapForFile(path: String, viewWidth: Int, viewHeight: Int): Bitmap? {
        LoggerUtils.d("视频封面width:$viewWidth  height:$viewHeight")
        // createVideoThumbnail returns null when no frame can be read, and the method then returns
        // null as well.
        val thumbnail = ThumbnailUtils.createVideoThumbnail(path, MediaStore.Video.Thumbnails.MINI_KIND)
        var thumbnail2: Bitmap? = null
        if (null != thumbnail) {
            // extractThumbnail center-crops to the view size and uses 100 for a zero dimension, so
            // 0 x 300 becomes 100 x 300. OPTIONS_RECYCLE_INPUT recycles the source frame.
            thumbnail2 = ThumbnailUtils.extractThumbnail(
                thumbnail,
                if (viewWidth == 0) 100 else viewWidth, if (viewHeight == 0) 100 else viewHeight,
                ThumbnailUtils.OPTIONS_RECYCLE_INPUT
            )
        }
        return thumbnail2
    }
}

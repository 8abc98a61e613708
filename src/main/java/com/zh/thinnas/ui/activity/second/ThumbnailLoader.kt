/*
 * Callback that loads a video cover into owner.iv_cover with Coil, using the default error icon as
 * both placeholder and error image.
 */
package com.zh.thinnas.ui.activity.second

import android.graphics.Bitmap
import coil.load
import com.zh.thinnas.R
import java.io.File

class ThumbnailLoader(private val owner: AVVideoDetailActivity) : (Bitmap?, String?) -> Unit {

    override fun invoke(bitmap: Bitmap?, coverPath: String?) {
        // An in-memory bitmap wins over coverPath: given both, only the bitmap loads; given
        // neither, the view is left as it is.
        when {
            null != bitmap -> {
                val imageView = owner.iv_cover
                imageView.load(bitmap) {
                    target(CoverFrameBitmapTarget(owner))
                    placeholder(R.mipmap.icon_error_default)
                    error(R.mipmap.icon_error_default)
                }
            }

            null != coverPath -> {
                val imageView = owner.iv_cover
                imageView.load(File(coverPath)) {
                    target(CoverFramePathTarget(owner))
                    placeholder(R.mipmap.icon_error_default)
                    error(R.mipmap.icon_error_default)
                }
            }
        }
    }
}

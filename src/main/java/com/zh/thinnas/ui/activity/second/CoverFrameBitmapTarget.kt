/*
 * Coil target, used by ThumbnailLoader for bitmap covers, that draws a load's placeholder, error
 * drawable and result into owner.iv_cover.
 */
package com.zh.thinnas.ui.activity.second

import android.graphics.drawable.Drawable
import coil.target.Target

class CoverFrameBitmapTarget(private val owner: AVVideoDetailActivity) : Target {

    override fun onStart(placeholder: Drawable?) {
        // A null placeholder leaves iv_cover unchanged.
        placeholder?.run {
            owner.iv_cover.setImageDrawable(placeholder)
        }
    }

    override fun onError(error: Drawable?) {
        error?.run {
            owner.iv_cover.setImageDrawable(error)
        }
    }

    override fun onSuccess(result: Drawable) {
        owner.iv_cover.setImageDrawable(result)
    }
}

/*
 * Coil target that writes every stage of an image load into owner.iv_cover, from placeholder
 * through error or final result.
 */
package com.zh.thinnas.ui.activity.second

import android.graphics.drawable.Drawable
import coil.target.Target

class CoverTarget(private val owner: AVVideoDetailActivity) : Target {

    override fun onStart(placeholder: Drawable?) {
        // Without a placeholder the view keeps its current image.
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

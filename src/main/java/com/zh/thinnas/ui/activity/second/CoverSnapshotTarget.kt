/*
 * Coil target that shows each stage of a load in owner.iv_cover: the placeholder at start, the
 * error image on failure, the result on success.
 */
package com.zh.thinnas.ui.activity.second

import android.graphics.drawable.Drawable
import coil.target.Target

class CoverSnapshotTarget(private val owner: AVVideoDetailActivity) : Target {

    override fun onStart(placeholder: Drawable?) {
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

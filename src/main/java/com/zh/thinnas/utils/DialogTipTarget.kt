/*
 * Coil image target feeding two image slots. Success hides the success spinner and shows the
 * result; error hides the error spinner and shows any error drawable.
 */
package com.zh.thinnas.utils

import android.graphics.drawable.Drawable
import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import coil.target.Target

class DialogTipTarget(
    private val errorLoadingBar: ProgressBar?,
    private val errorImageView: ImageView?,
    private val successLoadingBar: ProgressBar?,
    private val successImageView: ImageView?
) : Target {

    override fun onSuccess(result: Drawable) {
        successLoadingBar?.visibility = View.GONE
        successImageView?.setImageDrawable(result)
    }

    override fun onError(error: Drawable?) {
        errorLoadingBar?.visibility = View.GONE
        // With no error drawable, the error image keeps its current content.
        error ?: return
        errorImageView?.setImageDrawable(error)
    }
}

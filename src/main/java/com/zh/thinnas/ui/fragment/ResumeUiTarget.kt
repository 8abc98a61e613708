/*
 * Coil image target that puts the placeholder, the error drawable or the loaded image into a home
 * fragment's iv_user. A null placeholder or a null error drawable is skipped, and each stage uses
 * its own fragment reference.
 */
package com.zh.thinnas.ui.fragment

import android.graphics.drawable.Drawable

import coil.target.Target

class ResumeUiTarget(
        private val fragment: HomeFragment,
        private val fragment1: HomeFragment,
        private val fragment2: HomeFragment
) : Target {
    override fun onStart(placeholder: Drawable?) {
        if (placeholder != null) {
            fragment.iv_user.setImageDrawable(placeholder)
        }
    }

    override fun onError(error: Drawable?) {
        if (error != null) {
            fragment1.iv_user.setImageDrawable(error)
        }
    }

    override fun onSuccess(result: Drawable) {
        fragment2.iv_user.setImageDrawable(result)
    }
}

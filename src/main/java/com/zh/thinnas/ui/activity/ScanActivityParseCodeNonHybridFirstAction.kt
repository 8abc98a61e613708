/*
 * Decodes a code from an image path, falling back to the other parseCode mode on failure.
 */
package com.zh.thinnas.ui.activity

import android.text.TextUtils

import com.king.zxing.util.CodeUtils

class ScanActivityParseCodeNonHybridFirstAction(val realPathFromUri: String, val activity: ScanActivity) : () -> Unit {
    override fun invoke() {
        val result = CodeUtils.parseCode(realPathFromUri, false)
        // Null counts as empty here, and the fallback result is passed on even if it is also
        // empty.
        if (TextUtils.isEmpty(result)) {
            activity.parseData(CodeUtils.parseCode(realPathFromUri, true))
        } else {
            activity.parseData(result)
        }
    }
}

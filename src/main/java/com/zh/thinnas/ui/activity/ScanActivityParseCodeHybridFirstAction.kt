package com.zh.thinnas.ui.activity

import android.text.TextUtils

import com.king.zxing.util.CodeUtils

class ScanActivityParseCodeHybridFirstAction(val realPathFromUri: String, val activity: ScanActivity) : () -> Unit {
    override fun invoke() {
        // Mirror of ScanActivityParseCodeNonHybridFirstAction with the flags swapped: the true flag is tried first,
        // and false is only used when that result is null or empty.
        val result = CodeUtils.parseCode(realPathFromUri, true)
        if (TextUtils.isEmpty(result)) {
            activity.parseData(CodeUtils.parseCode(realPathFromUri, false))
        } else {
            activity.parseData(result)
        }
    }
}

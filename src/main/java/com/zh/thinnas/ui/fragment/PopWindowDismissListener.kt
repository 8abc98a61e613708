/*
 * Dismiss listener for a popup window that does nothing when the window closes.
 */
package com.zh.thinnas.ui.fragment

import android.widget.PopupWindow

object PopWindowDismissListener: PopupWindow.OnDismissListener {
    override fun onDismiss() {
    }
}

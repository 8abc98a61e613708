/*
 * Agree-button handler for the protocol dialog: it opens FreeSpaceActivity from the binder's
 * fragment and then closes the dialog.
 */
package com.zh.thinnas.ui.fragment

import android.content.Intent
import android.view.View
import com.kongzue.dialog.v3.CustomDialog
import com.zh.thinnas.ui.activity.FreeSpaceActivity

internal class ProtocalAgreeClickListener(val binder: ProtocalDialogBinder, private val rootView: View, private val dialog: CustomDialog?) : View.OnClickListener {
    override fun onClick(v: View?) {

        // With no activity attached, no screen opens, but the dialog still closes.
        binder.fragment.activity?.let {
            it.startActivity(Intent(it, FreeSpaceActivity::class.java))
        }

        this.dialog?.doDismiss()
    }
}

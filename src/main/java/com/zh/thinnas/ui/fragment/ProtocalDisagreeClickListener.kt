/*
 * Disagree-button handler that only dismisses the protocol dialog and takes no other action.
 */
package com.zh.thinnas.ui.fragment

import android.view.View
import com.kongzue.dialog.v3.CustomDialog

internal class ProtocalDisagreeClickListener(val binder: ProtocalDialogBinder, private val rootView: View, private val dialog: CustomDialog?) : View.OnClickListener{
    override fun onClick(v: View?) {

        dialog?.doDismiss()
    }
}

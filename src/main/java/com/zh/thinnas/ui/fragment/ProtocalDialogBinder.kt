/*
 * Binds the protocol dialog's layout. It fills the description text through ProtocalUtils and
 * wires the disagree and agree buttons to listeners. Each listener gets this binder, the root view
 * and the dialog.
 */
package com.zh.thinnas.ui.fragment

import android.view.View
import android.widget.TextView
import com.kongzue.dialog.v3.CustomDialog
import com.zh.thinnas.R
import com.zh.thinnas.utils.ProtocalUtils

internal class ProtocalDialogBinder(val fragment: FileListFragment2) : CustomDialog.OnBindView {
    override fun onBind(dialog: CustomDialog?, view: View?) {

        // A null root view leaves the dialog unbound, with no text and no click handlers.
        view?.let {
            val tvNoAgree=view.findViewById<TextView>(R.id.tv_no_agree)
            val tvAgree=view.findViewById<TextView>(R.id.tv_agree)
            val tvMainContent=view.findViewById<TextView>(R.id.tv_des)

            ProtocalUtils.protocalCloud(fragment.activity,tvMainContent)

            tvNoAgree.setOnClickListener(ProtocalDisagreeClickListener(this,view,dialog))
            tvAgree.setOnClickListener(ProtocalAgreeClickListener(this,view,dialog))

        }

    }
}

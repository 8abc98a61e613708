/*
 * Binds the app update dialog, showing the version and description from a VersionBean. The close
 * icon only dismisses the dialog. The install icon passes the given APK file to ApkUtil with a
 * FileProvider authority and then dismisses the dialog.
 */
package com.zh.thinnas.ui.fragment

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.azhon.appupdate.utils.ApkUtil
import com.kongzue.dialog.v3.CustomDialog
import com.zh.thinnas.R
import com.zh.thinnas.model.VersionBean
import java.io.File

internal class UpdateApkDialogBinder(private val file:File,private val activity:AppCompatActivity,private val data:VersionBean) : CustomDialog.OnBindView {
    override fun onBind(dialog: CustomDialog?, rootView: View?) {
        rootView?.let {
            val tvVersion=rootView.findViewById<TextView>(R.id.tv_header_version)
            tvVersion.text=data.version

            val tvDesctription=rootView.findViewById<TextView>(R.id.tv_des)
            val desc:String?=data.description
            // Literal backslash-n pairs in the description become real line breaks, so "a\nb"
            // shows as two lines; a null description leaves the text null.
            tvDesctription.text=desc?.replace("\\n","\n")
            val ivClose=rootView.findViewById<ImageView>(R.id.iv_close)
            val ivInstall=rootView.findViewById<ImageView>(R.id.iv_install)
            ivClose.setOnClickListener(object :View.OnClickListener{
                override fun onClick(v: View?) {
                    dialog?.doDismiss()
                }
            })

            ivInstall.setOnClickListener(object :View.OnClickListener{
                override fun onClick(v: View?) {

                    ApkUtil.installApk(activity,"com.zh.thinnas.fileProvider",file)

                    // Dismissal comes after the install call, so the dialog closes once the
                    // installer has been asked to run.
                    dialog?.doDismiss()
                }

            })
        }
    }
}

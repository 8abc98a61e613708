/*
 * Builds a bottom-sheet choice dialog and starts related screens from a caller's Context, acting
 * only when that Context is an AppCompatActivity and doing nothing otherwise. In the dialog,
 * cancel closes the sheet. The join option opens an invitation dialog whose confirm hands the
 * entered string to the caller's listener. The publish option starts the publish screen. The other
 * helpers each forward to a single activity's start method, passing the FileBean when one is
 * given.
 */
package com.zh.thinnas.ui.htmlcall

import com.zh.thinnas.utils.findViewById
import android.content.Context
import android.view.Gravity
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.appcompat.app.AppCompatActivity
import com.orhanobut.dialogplus.DialogPlus
import com.orhanobut.dialogplus.ViewHolder
import com.zh.thinnas.R
import com.zh.thinnas.db.bean.FileBean
import com.zh.thinnas.ui.activity.WebviewCommonActivity
import com.zh.thinnas.utils.DialogTipUtil
import com.zh.thinnas.utils.TipInterface

object HtmlCallAndroid {

    fun showChoiceCircleDialog(context: Context?, listener: (String) -> Unit) {
        // A null context or one that is not an AppCompatActivity makes the cast yield null, so
        // nothing is built or shown.
        val activity = context as? AppCompatActivity
        activity?.run {
            val dialogPlus =
                DialogPlus.newDialog(this)
                    .setContentHolder(ViewHolder(R.layout.tip_html_call))
                    .setGravity(Gravity.BOTTOM)
                    .setContentWidth(ViewGroup.LayoutParams.MATCH_PARENT)
                    .setContentHeight(ViewGroup.LayoutParams.WRAP_CONTENT)
                    .setContentBackgroundResource(R.color.transparent).create()
            val ivCancel = dialogPlus.findViewById<ImageView>(R.id.iv_cancel)
            ivCancel?.setOnClickListener {
                dialogPlus.dismiss()
            }

            val llJoinCircle = dialogPlus.findViewById<LinearLayout>(R.id.ll_join_circle)
            llJoinCircle?.setOnClickListener {
                // The invitation dialog outlives this sheet, which is dismissed right after it
                // opens; the listener runs only from its confirm, with the value that dialog
                // supplies.
                DialogTipUtil.showInvitationDialog(this, object : TipInterface {
                    override fun cancelClick() {
                        // this@run is the activity, since inside the anonymous object plain this
                        // would be the TipInterface.
                        WebviewCommonActivity.startActivity(
                            this@run,
                            "",
                            "http://host.example/qa?n=1"
                        )
                    }

                    override fun sureClick(value: String) {
                        listener(value)
                    }
                })
                dialogPlus.dismiss()
            }

            val llPublishShare = dialogPlus.findViewById<LinearLayout>(R.id.ll_publish_share)
            llPublishShare?.setOnClickListener {
                // Passes the original context, already known here to be an AppCompatActivity, so
                // the publish helper's own cast succeeds.
                startPublishActivity(context)
                dialogPlus.dismiss()
            }

            dialogPlus.show()
        }

    }

    fun startPublishActivity(context: Context?) {
        val activity = context as? AppCompatActivity
        activity?.run {
            PublishActivity.startActivity(this)
        }
    }

    fun startForwardActivity(context: Context?, data: FileBean) {
        val activity = context as? AppCompatActivity
        activity?.run {
            ForwardActivity.startActivity(
                this, data
            )
        }
    }

    fun startDownloadToNasActivity(context: Context?, data: FileBean) {
        val activity = context as? AppCompatActivity
        activity?.run {
            // Same pattern as forwarding, with a fixed text argument placed before the file.
            SaveOtherActivity.startActivity(
                this, "下载到", data
            )
        }
    }
}

/*
 * Shows alert, custom-view and progress dialogs from one object, and keeps weak references to the
 * latest alert and the latest progress dialog so that dismiss can close them without keeping the
 * context alive. Each show call replaces the matching reference, so dismiss can only reach the
 * most recent alert and progress dialog, and earlier ones stay open. The shorter alertDialog
 * overloads pass their arguments on to the seven-argument one, and the builder paths require a
 * non-null context.
 */
package com.zh.thinnas.utils

import android.app.ProgressDialog
import android.content.Context
import android.content.DialogInterface
import android.text.TextUtils
import android.view.View
import androidx.appcompat.app.AlertDialog
import java.lang.ref.WeakReference

object DialogUtil {
    /**
     * Overwritten by every alertDialog and customView call; it is weak so that a dialog whose
     * activity has finished can still be collected.
     */
    private var ref_alert: WeakReference<androidx.appcompat.app.AlertDialog>? = null
    private var ref_progress: WeakReference<ProgressDialog>? = null

    /**
     * Passes null button texts, so the dialog has no buttons and closes only when the user cancels
     * it or dismiss is called.
     */
    fun alertDialog(context: Context?, title: String?, message: String?) {
        alertDialog(context, null, null, title, message, true, null)
    }

    fun alertDialog(
        context: Context?,
        title: String?,
        message: String?,
        isCancel: Boolean,
        taskPositive: Runnable?
    ) {
        // Button labels are fixed to "ok" and "cancel"; taskPositive runs only when the positive
        // button is pressed.
        alertDialog(context, "ok", "cancel", title, message, isCancel, taskPositive)
    }

    /**
     * Closes the progress dialog first and then the alert, each only if it is still referenced and
     * showing; the references are not cleared, so a second call does nothing once both are hidden.
     */
    fun dismiss() {
        run {
            val progress = ref_progress?.get()
            if (progress != null && progress.isShowing) {
                progress.dismiss()
            }
        }
        run {
            val alert = ref_alert?.get()
            if (alert != null && alert.isShowing) {
                alert.dismiss()
            }
        }
    }

    fun alertDialog(
        context: Context?,
        positiveText: String?,
        negativeText: String?,
        title: String?,
        message: String?,
        isCancel: Boolean,
        taskPositive: Runnable?
    ) {
        // context!! throws NullPointerException when context is null.
        val builder = AlertDialog.Builder(context!!)
        if (!TextUtils.isEmpty(title)) {
            builder.setTitle(title)
        }
        if (!TextUtils.isEmpty(message)) {
            builder.setMessage(message)
        }
        builder.setCancelable(isCancel)
        // A button is added only when its text is non-empty, so null or "" leaves that button out.
        if (!TextUtils.isEmpty(positiveText)) {
            // The task runs before dismiss, so it executes while the dialog is still on screen.
            builder.setPositiveButton(positiveText) { dialog, which ->
                if (taskPositive != null) {
                    taskPositive.run()
                }
                dialog.dismiss()
            }
        }
        if (!TextUtils.isEmpty(negativeText)) {
            builder.setNegativeButton(negativeText) { dialog, which -> dialog.dismiss() }
        }
        val alert = builder.create()
        ref_alert = WeakReference(alert)
        alert.show()
    }

    fun customView(context: Context?, view: View?, runTask: Runnable?) {
        val builder = AlertDialog.Builder(context!!)
        builder.setView(view)
        // runTask runs synchronously before the dialog is created and shown, so it can prepare the
        // view but has no access to the dialog.
        if (runTask != null) {
            runTask.run()
        }
        val alert = builder.create()
        ref_alert = WeakReference(alert)
        alert.show()
    }

    /**
     * Same flow as the overload above, except that the builder inflates the view from a layout
     * resource id.
     */
    fun customView(context: Context?, view: Int, runTask: Runnable?) {
        val builder = AlertDialog.Builder(context!!)
        builder.setView(view)
        if (runTask != null) {
            runTask.run()
        }
        val alert = builder.create()
        ref_alert = WeakReference(alert)
        alert.show()
    }

    fun showLoadingDialog(
        context: Context?,
        title: String?,
        message: String?,
        cancelable: Boolean?,
        cancelListener: DialogInterface.OnCancelListener?
    ) {
        // indeterminate is passed as false; cancelable!! throws when it is null, whereas the
        // horizontal variant treats null as true.
        val progressDialog =
            ProgressDialog.show(context, title, message, false, cancelable!!, cancelListener)
        ref_progress = WeakReference(progressDialog)
    }

    fun showLoadingDialog(context: Context?, title: String?, message: String?, cancelable: Boolean?) {
        val progressDialog =
            ProgressDialog.show(context, title, message, false, cancelable!!)
        ref_progress = WeakReference(progressDialog)
    }

    fun showHorizhontalLoadingDialog(
        context: Context?,
        title: String?,
        message: String?,
        cancelable: Boolean?
    ) {
        // Builds a horizontal bar dialog with a range of 0 to 100 that is never dismissed by
        // touches outside it, even when it is cancelable.
        val progressDialog = ProgressDialog(context)
        // 设置风格为长形
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL)
        // 设置是否可以取消
        progressDialog.setCancelable(cancelable ?: true)
        // 设置点击进度对话框外的区域对话框不消失
        progressDialog.setCanceledOnTouchOutside(false)
        // 设置图标，也可以不设置
        progressDialog.setIcon(null)
        // 设置标题
        progressDialog.setTitle(title)
        // 设置提示内容
        progressDialog.setMessage(message)
        // 设置进度的最大值
        progressDialog.max = 100
        progressDialog.setButton(
            DialogInterface.BUTTON_POSITIVE,
            "确定"
        ) { d, w ->

        }
        progressDialog.setButton(
            DialogInterface.BUTTON_NEGATIVE,
            "取消"
        ) { dialog, which ->

        }
        progressDialog.setButton(
            DialogInterface.BUTTON_NEUTRAL,
            "中立"
        ) { dialog, which -> }
        progressDialog.show()
        // The reference is stored only after show, and it replaces any earlier progress dialog
        // reference.
        ref_progress = WeakReference(progressDialog)
    }
}

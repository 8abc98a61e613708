/*
 * Relays an app-update download's lifecycle into a DialogPlus dialog. Progress callbacks drive the
 * optional ProgressBar. Completion, cancellation and error each set DialogTipUtil.isVersionAppFlag
 * to true and dismiss the dialog.
 */
package com.zh.thinnas.utils

import android.widget.ProgressBar
import androidx.appcompat.app.AppCompatActivity
import com.azhon.appupdate.listener.OnDownloadListener
import com.azhon.appupdate.utils.ApkUtil
import com.orhanobut.dialogplus.DialogPlus
import com.tencent.bugly.crashreport.CrashReport
import com.zh.thinnas.extension.showToast
import java.io.File

class DialogTipDownloadListener(
    private val progressBar: ProgressBar?,
    private val util: DialogTipUtil,
    private val dialogPlus: DialogPlus,
    private val activity: AppCompatActivity
) : OnDownloadListener {

    override fun start() {
        LoggerUtils.d("App版本开始下载")
    }

    override fun downloading(max: Int, progress: Int) {
        progressBar?.progress = progress
        progressBar?.max = max
    }

    override fun done(apk: File?) {
        // A null file skips installation but still resets the flag and dismisses the dialog.
        apk?.let { ApkUtil.installApk(activity,"com.zh.thinnas.fileProvider", apk) }
        DialogTipUtil.isVersionAppFlag = true
        dialogPlus.dismiss()
    }

    override fun cancel() {
        LoggerUtils.d("App版本已取消下载")
        DialogTipUtil.isVersionAppFlag = true
        dialogPlus.dismiss()
    }

    override fun error(e: Exception?) {
        LoggerUtils.d("App版本下载出错：${e?.run { printStackTrace() }}")
        DialogTipUtil.isVersionAppFlag = true
        activity.showToast("App更新失败")
        dialogPlus.dismiss()
        // Non-null exceptions are reported to Bugly as caught exceptions after the dialog closes.
        e?.let { CrashReport.postCatchedException(it) }
        e?.printStackTrace()
    }
}

/*
 * Opens the app's screens and hands each one its data: most entry points start a screen only when
 * MyApplication.checkUserHasSpace returns false, and a null context or activity makes them do
 * nothing. Data for the opened screen is not put in the Intent. It is posted as a sticky EventBus
 * event after the start call, so the new activity must read the sticky event. startSceneActivity
 * chooses a viewer from the file's fileType and falls back to the file's extension. Each media
 * viewer is launched with HomeActivity stacked beneath it.
 */
package com.zh.thinnas.utils

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.text.TextUtils

import com.zh.thinnas.MyApplication
import com.zh.thinnas.constant.AppConstant
import com.zh.thinnas.constant.UrlConstant
import com.zh.thinnas.db.bean.FileBean
import com.zh.thinnas.extension.showToast
import com.zh.thinnas.model.DeviceSpaceBean
import com.zh.thinnas.model.FileAudioDatasBean
import com.zh.thinnas.model.FileImageDatasBean
import com.zh.thinnas.model.FileRemoveDatasBean
import com.zh.thinnas.model.FileVideoDatasBean
import com.zh.thinnas.ui.activity.AutoBackupContentShowActivity
import com.zh.thinnas.ui.activity.HomeActivity
import com.zh.thinnas.ui.activity.PreviewNetworkActivity
import com.zh.thinnas.ui.activity.SearchActivity
import com.zh.thinnas.ui.activity.SelectUploadPathActivity
import com.zh.thinnas.ui.activity.TransferActivity
import com.zh.thinnas.ui.activity.WebviewActivity
import com.zh.thinnas.ui.activity.WebviewCommonActivity
import com.zh.thinnas.ui.activity.second.AVAudioDetailSecondActivity
import com.zh.thinnas.ui.activity.second.AVVideoDetailActivity

import java.util.Locale

import org.greenrobot.eventbus.EventBus

object StartActivityUtils {

    fun openWechat(context: Context?) {
        context?.let {
            // Only the launch component is taken from the package manager's intent for that
            // package, and it is copied onto a fresh MAIN/LAUNCHER intent.
            val intent = context.packageManager.getLaunchIntentForPackage("com.tencent.mm")

            val launchIntent = Intent(Intent.ACTION_MAIN)
            launchIntent.addCategory(Intent.CATEGORY_LAUNCHER)
            // NEW_TASK is needed because the context may be a non-Activity context, such as the
            // application, and Android requires this flag to start an activity from one.
            launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            launchIntent.component = intent?.component
            context.startActivity(launchIntent)
        }
    }

    /**
     * 打开全局搜索界面
     */
    fun startSearchActivity(context: Context?) {
        // The inverted check means the screen opens only when checkUserHasSpace returns false.
        if (!MyApplication.checkUserHasSpace(context)) {
            context?.apply {
                startActivity(Intent(this, SearchActivity::class.java))
            }
        }
    }

    /**
     * 跳转到传输管理
     */
    fun startTransferActivity(context: Context?, index: Int = 0) {
        if (!MyApplication.checkUserHasSpace(context)) {
            context?.apply {
                // index is passed through unchanged and defaults to 0.
                TransferActivity.startActivity(this, index)
            }
        }
    }

    fun startAutoBackupContentShowActivity(context: Activity?) {
        // If the device space value has not been set yet, no screen is opened.
        val data = UrlConstant.deviceSpaceNas.value
        if (data != null) {
            // The title depends only on an exact match with "nas". Any other value, including an
            // empty one, gets the second title.
            if (data.is_cloud_space == "nas") {
                context?.apply {
                    AutoBackupContentShowActivity.startActivity(this, "手机备份同步至NAS设备")
                }

            } else {
                context?.apply {
                    AutoBackupContentShowActivity.startActivity(this, "手机备份同步至我的硬盘")
                }
            }
        }
    }

    /**
     * 跳转到选择上传路径
     */
    fun startSelectUploadPathActivity(
        context: Activity?,
        fileType: String,
        title: String = "选择移动文件夹",
        removeFlag: Boolean = false,
        removeData: List<FileBean>? = null,
        downloadFlag: Boolean = false,
        requestCode: Int = 0,
    ) {
        if (!MyApplication.checkUserHasSpace(context)) {
            context?.apply {
                SelectUploadPathActivity.startActivity(
                    this, title, fileType, removeFlag, downloadFlag, requestCode
                )
                // The event is sticky so SelectUploadPathActivity, which is created after this
                // call returns, can still receive it. It is posted even when removeData is null.
                EventBus.getDefault().postSticky(FileRemoveDatasBean(removeData))
            }
        }
    }

    /**
     * 通过 filetype 去打开对应的类型
     */
    fun startSceneActivity(activity: Activity?, data: FileBean) {
        activity?.let {
            // fileType is matched exactly and case-sensitively, so "Video" is not matched here. It
            // falls through to the extension check, which does lowercase its input.
            when (data.fileType) {
                "adpicture", "banner", "picture" -> {
                    // Starting both intents together builds a back stack: the preview is on top
                    // and HomeActivity sits beneath it, so pressing back from the viewer lands on
                    // Home.
                    it.startActivities(
                        arrayOf(
                            Intent(it, HomeActivity::class.java),
                            Intent(it, PreviewNetworkActivity::class.java)
                        )
                    )
                    // The viewer receives a one-item list with start index 0.
                    EventBus.getDefault()
                        .postSticky(FileImageDatasBean(mutableListOf(data), 0))
                }

                "advideo", "video" -> {// 视频广告
                    it.startActivities(
                        arrayOf(
                            Intent(it, HomeActivity::class.java),
                            Intent(it, AVVideoDetailActivity::class.java)
                        )
                    )
                    EventBus.getDefault()
                        .postSticky(FileVideoDatasBean(mutableListOf(data), 0))
                }

                "audio" -> {
                    it.startActivities(
                        arrayOf(
                            Intent(it, HomeActivity::class.java),
                            Intent(it, AVAudioDetailSecondActivity::class.java)
                        )
                    )
                    EventBus.getDefault()
                        .postSticky(FileAudioDatasBean(mutableListOf(data), 0))
                }

                else -> {
                    startSceneActivitySuffixOpen(it, data)
                }
            }
        }
    }

    /**
     * 用文件的后缀名打开对应的类型
     */
    private fun startSceneActivitySuffixOpen(act: Activity, data: FileBean) {
        if (TextUtils.isEmpty(data.ext)) {
            // This writes the derived extension back into the caller's FileBean, so the change
            // outlives this call.
            data.ext = SuffixUtils.ext(data.fileName)
        }
        // If ext is still null after derivation, nothing opens and no toast is shown.
        data.ext?.apply {
            // Branches are tried in order (audio, video, picture, html). An extension listed in
            // more than one set goes to the first matching screen.
            when {
                AppConstant.SUFFER_AUDIO.contains(this.lowercase(Locale.getDefault())) -> {
                    act.startActivities(
                        arrayOf(
                            Intent(act, HomeActivity::class.java),
                            Intent(act, AVAudioDetailSecondActivity::class.java)
                        )
                    )
                    EventBus.getDefault().postSticky(FileAudioDatasBean(mutableListOf(data), 0))
                }
                AppConstant.SUFFER_VIDEO.contains(this.lowercase(Locale.getDefault())) -> {
                    act.startActivities(
                        arrayOf(
                            Intent(act, HomeActivity::class.java),
                            Intent(act, AVVideoDetailActivity::class.java)
                        )
                    )
                    EventBus.getDefault().postSticky(FileVideoDatasBean(mutableListOf(data), 0))
                }
                AppConstant.SUFFER_PICTURE.contains(this.lowercase(Locale.getDefault())) -> {
                    act.startActivities(
                        arrayOf(
                            Intent(act, HomeActivity::class.java),
                            Intent(act, PreviewNetworkActivity::class.java)
                        )
                    )
                    EventBus.getDefault().postSticky(FileImageDatasBean(mutableListOf(data), 0))
                }
                // Like the checks above, this compares the lowercased ext, so "HTML" matches too.
                this.lowercase(Locale.getDefault()) == "html" -> {
                    // The argument order here is (name, url). WebviewActivity below takes (url,
                    // name) instead.
                    WebviewCommonActivity.startActivity(
                        act,
                        data.fileName,
                        URLUtils.getFilePathUrl(data),
                        true
                    )
                }
                else -> {
                    // For any other extension, a non-empty filePath opens the generic web view; an
                    // empty or null path shows an error toast instead.
                    if (!TextUtils.isEmpty(data.filePath)) {
                        WebviewActivity.startActivity(
                            act, URLUtils.getFilePathUrl(data), data.fileName, true
                        )
                    } else {
                        act.showToast("文件地址错误,无法打开文件")
                    }
                }
            }
        }
    }

}

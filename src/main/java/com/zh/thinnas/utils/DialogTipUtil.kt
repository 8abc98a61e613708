/*
 * Builds and shows the app's modal dialogs with DialogPlus on a given activity, and drives the
 * in-app APK update flow. Most dialog methods do nothing for a null activity. They inflate a
 * layout, fill its views by id through nullable casts so that a missing view is skipped, wire the
 * buttons to a TipInterface listener and then dismiss. The update path starts in checkVersionNew,
 * which compares the MD5 of a cached ThinNas.apk with the server's and then goes to either
 * showUpdateApkDialog or downloadApkSilence; both download routes use DownloadManager and end in
 * installation or a reset of isVersionAppFlag. The three launchers at the top hand their work to
 * GlobalScope on the IO dispatcher and return at once.
 */
package com.zh.thinnas.utils

import android.app.Activity
import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.text.Editable
import android.text.InputFilter
import android.text.Spanned
import android.text.TextWatcher
import android.text.method.PasswordTransformationMethod
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import coil.Coil
import coil.request.ImageRequest
import coil.target.Target
import com.azhon.appupdate.config.UpdateConfiguration
import com.azhon.appupdate.listener.OnDownloadListener
import com.azhon.appupdate.manager.DownloadManager
import com.azhon.appupdate.utils.ApkUtil
import com.azhon.appupdate.utils.FileUtil
import com.orhanobut.dialogplus.DialogPlus
import com.orhanobut.dialogplus.ViewHolder
import com.tencent.bugly.crashreport.CrashReport
import com.zh.thinnas.MyApplication
import com.zh.thinnas.R
import com.zh.thinnas.base.BaseActivity
import com.zh.thinnas.db.bean.FileBean
import com.zh.thinnas.db.bean.TransferItemData
import com.zh.thinnas.db.bean.UserBean
import com.zh.thinnas.extension.showToast
import com.zh.thinnas.model.VersionBean
import com.zh.thinnas.mvp.model.bean.ChoiceBean
import com.zh.thinnas.ui.adapter.MultiChoiceAdapter
import com.zh.thinnas.view.recyclerview.WrapContentLinearLayoutManager
import java.io.File
import java.lang.ref.WeakReference
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import pub.devrel.easypermissions.AppSettingsDialog

object DialogTipUtil {
    /**
     * Update-in-progress marker shared by the update methods below. checkVersionNew sets it to
     * false when a newer version exists. It goes back to true on download cancel or error, after
     * installing, and when the user closes the update dialog with the cancel icon; nothing in this
     * object reads it.
     */
    var isVersionAppFlag = true


    /**
     * Runs checkClipboardShare off the main thread in GlobalScope, so the work is not tied to any
     * activity lifecycle; delay is passed through unchanged.
     */
    fun showClipboardShare(delay:Long = 2000){
        GlobalScope.launch(Dispatchers.IO){
            checkClipboardShare(delay)
        }
    }

    /**
     * The inner call takes its arguments in the order user, item, act, so it resolves to a
     * different function, not back to this one; it runs in GlobalScope on the IO dispatcher.
     */
    fun doDownloadNasAdd(act: BaseActivity, item: TransferItemData, user: UserBean){
        GlobalScope.launch(Dispatchers.IO){
            doDownloadNasAdd(user, item, act)
        }
    }


    /**
     * Fire-and-forget: starts showVersionCheck on the IO dispatcher and returns before it
     * finishes.
     */
    fun showVersionDialog(){
        GlobalScope.launch(Dispatchers.IO){
            showVersionCheck()
        }
    }

    /**
     * Decides how to offer an update. If the cached ThinNas.apk's MD5 matches the server's, it
     * shows the dialog in install mode. Otherwise is_pop "0" shows the dialog in download mode,
     * and any other value starts a silent download. With no external cache dir, nothing is shown
     * after the flag is cleared.
     */
    fun checkVersionNew(act:AppCompatActivity, data: VersionBean){
        if(!data.hasNew) return
        isVersionAppFlag = false
        //本地文件刚好存在
        var localMD5IsSame = false
        // The APK is always looked for under the fixed name ThinNas.apk in externalCacheDir, the
        // same name both download methods give to DownloadManager, so a finished download is found
        // here on the next check.
        val apkPath = act.externalCacheDir?.path
        if(apkPath != null){
            val apk = File(apkPath, "ThinNas.apk")
            if(apk.exists()) {
                val localFileMD5 = FileUtil.getFileMD5(apk)
                // The compare ignores case, so a local hash in upper case and the same server hash
                // in lower case count as equal; a null apkMD5 never matches.
                localMD5IsSame = localFileMD5.equals(data.apkMD5, ignoreCase = true)
                LoggerUtils.d("本地下载的文件MD5 $localFileMD5  服务器文件MD5 ${data.apkMD5}")
            }
            // Runs whether or not the file existed; a missing file leaves localMD5IsSame false and
            // takes the download branch.
            if(!localMD5IsSame){
                //开始下载
                if(data.is_pop == "0"){//手动下载
                    // Re-reads externalCacheDir and builds the same ThinNas.apk path as above; the
                    // file need not exist because fileExists is false, so tapping sure downloads
                    // instead of installing.
                    val apkPath = act.externalCacheDir?.path
                    if(apkPath != null){
                        val apk = File(apkPath, "ThinNas.apk")
                        showUpdateApkDialog(act, data, apk, false)
                    }
                }else{//静默更新
                    // Any is_pop value other than "0", including null, downloads without a dialog
                    // first; the dialog only appears from the listener's done callback.
                    downloadApkSilence(act, data)
                }
            }else{
                // Here the local file already matches, so the dialog installs it directly on tap
                // without any network work.
                showUpdateApkDialog(act, data, apk, localMD5IsSame)
            }
        }
    }

    /**
     * Background download with no notification and no background toast. Success opens the update
     * dialog instead of installing at once. Cancel and error only log and reset isVersionAppFlag,
     * so the user sees nothing when the download fails.
     */
    private fun downloadApkSilence(act: AppCompatActivity, data: VersionBean) {
        // Any exception thrown while configuring or starting the download is swallowed by
        // runCatching, and a null manager from getInstance skips the whole block.
        runCatching {
            val manager = DownloadManager.getInstance(act)
            manager?.run {
                val build = UpdateConfiguration()
                    .setEnableLog(true) //   输出错误日志
                    .setJumpInstallPage(false)
                    .setDialogButtonTextColor(Color.WHITE)
                    .setOnDownloadListener(object: OnDownloadListener {
                        override fun start() {
                            LoggerUtils.d("App版本开始下载")
                        }

                        override fun downloading(max: Int, progress: Int) {

                        }

                        // The finished file is handed to the dialog. The tap action still depends
                        // on the fileExists argument, which is true here.
                        override fun done(apk: File) {
                            showUpdateApkDialog(act,data, apk, true)
                        }

                        override fun cancel() {
                            LoggerUtils.d("App版本已取消下载")
                            // Resets the flag so a later version check can start a new update.
                            isVersionAppFlag = true
                        }

                        override fun error(e: java.lang.Exception?) {
                            e?.run {
                                // Non-null exceptions are reported to Bugly as caught exceptions
                                // before the flag is reset; a null exception is only logged.
                                CrashReport.postCatchedException(e)
                            }
                            LoggerUtils.d("App版本下载出错")
                            isVersionAppFlag = true
                        }

                    })
                    .setShowNotification(false) //  是否显示下载进度到通知栏
                    .setShowBgdToast(false) // 设置是否在后台下载时进度更新的提示
                    .setForcedUpgrade(false) //设置强制更新
                // The server MD5, size, version and URL all come from the same VersionBean that
                // checkVersionNew compared against, and the file name matches the one that method
                // looks for.
                setApkName("ThinNas.apk")
                    .setConfiguration(build)
                    .setApkMD5(data.apkMD5)
                    .setApkSize(data.apkSize)
                    .setApkVersionName(data.version)
                    .setApkDescription("新版本")
                    .setApkUrl(data.path)
                    .setSmallIcon(R.mipmap.ic_launcher) //设置小图标
                    .download()
            }
        }
    }

    /**
     * Foreground download started from the update dialog. When progressBar is given, each progress
     * callback copies max and progress into it. On done it installs the APK, resets
     * isVersionAppFlag and dismisses dialogPlus. Failures are swallowed the same way as in
     * downloadApkSilence.
     */
    private fun downloadApk(act: AppCompatActivity, data: VersionBean, dialogPlus: DialogPlus, progressBar: ProgressBar? = null) {
        runCatching {
            val manager = DownloadManager.getInstance(act)
            manager?.run {
                val build = UpdateConfiguration()
                    .setEnableLog(true) //   输出错误日志
                    .setJumpInstallPage(false)
                    .setDialogButtonTextColor(Color.WHITE)
                    .setOnDownloadListener(object : OnDownloadListener {
                        override fun start() {

                        }

                        override fun downloading(max: Int, progress: Int) {
                            // A null bar (the non-forced case) means progress is simply not shown.
                            progressBar?.run {
                                this.max = max
                                this.progress = progress
                            }
                        }

                        override fun done(apk: File) {
                            // The APK is installed through the app's file provider authority
                            // string, and the dialog is closed only after the install has been
                            // started.
                            ApkUtil.installApk(act, "com.zh.thinnas.fileProvider", apk)
                            isVersionAppFlag = true
                            dialogPlus.dismiss()
                        }

                        override fun cancel() {
                            isVersionAppFlag = true
                        }

                        override fun error(e: java.lang.Exception?) {
                            e?.run {
                                CrashReport.postCatchedException(e)
                            }
                            isVersionAppFlag = true
                        }
                    })
                    .setShowNotification(false) //  是否显示下载进度到通知栏
                    .setShowBgdToast(false) // 设置是否在后台下载时进度更新的提示
                    .setForcedUpgrade(false) //设置强制更新
                setApkName("ThinNas.apk")
                    .setConfiguration(build)
                    .setApkMD5(data.apkMD5)
                    .setApkSize(data.apkSize)
                    .setApkVersionName(data.version)
                    .setApkDescription("新版本")
                    .setApkUrl(data.path)
                    .setSmallIcon(R.mipmap.ic_launcher) //设置小图标
                    .download()
            }
        }
    }


    /**
     * Shows the full-screen, non-cancelable update prompt. fileExists picks the sure button's
     * action: true installs apk as it is, false downloads it first. A null apk returns before any
     * dialog is built.
     */
    private fun showUpdateApkDialog(act: AppCompatActivity, data: VersionBean, apk: File?, fileExists: Boolean = false) {
        // Callers always pass a File, but downloadApkSilence's done callback relies on the
        // library's file too, so the guard keeps the dialog from showing without something to
        // install.
        if(apk == null) return
        val dialogPlus = DialogPlus.newDialog(act)
            .setContentHolder(ViewHolder(R.layout.tip_update_apk))
            .setGravity(Gravity.CENTER)
            .setCancelable(false)
            .setContentWidth(ViewGroup.LayoutParams.MATCH_PARENT)
            .setContentHeight(ViewGroup.LayoutParams.MATCH_PARENT)
            .setContentBackgroundResource(R.color.transparent)
            .create()
        val tvVersion = dialogPlus.findViewById(R.id.tv_header_version) as TextView?
        tvVersion?.text = data.version
        // The description's literal backslash-n pairs become real line breaks; for example
        // "fix\\nspeed" shows as two lines.
        val tvDes = dialogPlus.findViewById(R.id.tv_des) as TextView?
        tvDes?.text = data.description?.replace("\\n", "\n")
        val ivCancel = dialogPlus.findViewById(R.id.iv_cancel) as ImageView?
        val progressBar = dialogPlus.findViewById(R.id.progress) as ProgressBar?
        val ivSure = dialogPlus.findViewById(R.id.iv_sure) as ImageView?
        if(data.force_update == "0"){//强制更新
            // force_update "0" removes the cancel icon, and setCancelable(false) blocks back and
            // outside taps, so the dialog can only be left by installing.
            ivCancel?.visibility = View.GONE
        }else{
            // Closing without updating resets the flag so the next version check can offer the
            // update again.
            ivCancel?.setOnClickListener {
                isVersionAppFlag = true
                dialogPlus.dismiss()
            }
        }
        ivSure?.setOnClickListener {
            // true comes from a matching cached file or from a finished silent download; in both
            // cases apk is already on disk.
            if(fileExists){
                //安装app
                ApkUtil.installApk(act, "com.zh.thinnas.fileProvider", apk)
                isVersionAppFlag = true
                dialogPlus.dismiss()
            }else{
                if(data.force_update == "0"){//强制更新
                    // For a forced update the dialog stays open and shows the progress bar while
                    // downloading; if the layout has no progress view, the tap does nothing.
                    progressBar?.run {
                        downloadApk(act, data, dialogPlus, this)
                        visibility = View.VISIBLE
                    }
                }else{
                    // For an optional update the dialog closes at once and the download keeps
                    // running in DownloadManager; install still starts from downloadApk's done
                    // callback.
                    downloadApk(act, data, dialogPlus)
                    dialogPlus.dismiss()
                }
            }
        }
        // Built and shown synchronously, so callers must be on the main thread.
        dialogPlus.show()

    }


    /**
     * Uses the easypermissions settings dialog, whose positive button leads to the app's system
     * settings; a null activity shows nothing.
     */
    fun showPermissionDialog(context: Activity?){
        context?.let {
            AppSettingsDialog.Builder(it)
            .setTitle(R.string.permission_title)
            .setRationale(R.string.permission_msg)
            .setPositiveButton("好")
            .setNegativeButton("不好")
            .build().show()
        }
    }

    /**
     * Two-button notice with a fixed 300dp height; each button calls its listener method first and
     * then dismisses.
     */
    fun showTouristMessageDialog(context: AppCompatActivity?, content: String, cancelText: String, sureText: String, listener: TipInterface, cancelable: Boolean = false) {
        context?.let {
            val dialogPlus = DialogPlus.newDialog(context)
                .setContentHolder(ViewHolder(R.layout.tip_tourist_message))
                .setGravity(Gravity.CENTER)
                .setCancelable(cancelable)
                .setContentWidth(ViewGroup.LayoutParams.MATCH_PARENT)
                .setContentHeight(ScreenUtil.dp2px(300))
                .setContentBackgroundResource(R.color.transparent)
                .create()
            (dialogPlus.findViewById(R.id.content) as TextView?)?.text = content
            (dialogPlus.findViewById(R.id.cancel) as TextView?)?.text = cancelText
            (dialogPlus.findViewById(R.id.cancel) as TextView?)?.setOnClickListener {
                listener.cancelClick()
                dialogPlus.dismiss()
            }
            (dialogPlus.findViewById(R.id.sure) as TextView?)?.text = sureText
            (dialogPlus.findViewById(R.id.sure) as TextView?)?.setOnClickListener {
                // sureClick takes a string, and this dialog has no input, so an empty string is
                // sent.
                listener.sureClick("")
                dialogPlus.dismiss()
            }
            dialogPlus.show()
        }
    }

    /**
     * Read-only details of a FileBean: name, path, suffix and formatted create and update times.
     * It sets no buttons and no cancelable flag, so it closes only through DialogPlus's default
     * dismissal.
     */
    fun showTipPreDetailDialog(context: AppCompatActivity?, data: FileBean) {
        context?.let {
            val dialogPlus = DialogPlus.newDialog(context)
                .setContentHolder(ViewHolder(R.layout.tip_preview_detail_message))
                .setGravity(Gravity.CENTER)
                .setContentWidth(ViewGroup.LayoutParams.MATCH_PARENT)
                .setContentHeight(ViewGroup.LayoutParams.WRAP_CONTENT)
                .setContentBackgroundResource(R.color.transparent)
                .create()
            (dialogPlus.findViewById(R.id.title) as TextView?)?.text = "${NameUtils.getOnlyFileName(data.fileName)}"
            (dialogPlus.findViewById(R.id.tv_path) as TextView?)?.text = "路径：${data.filePath}"
            (dialogPlus.findViewById(R.id.tv_format) as TextView?)?.text = "格式：${NameUtils.getOnlySuffix(data.fileName)}"
            (dialogPlus.findViewById(R.id.tv_createat) as TextView?)?.text = "创建时间：${DateUtils.getTimeYMDSF(data.createTime)}"
            (dialogPlus.findViewById(R.id.tv_updateat) as TextView?)?.text = "更新时间：${DateUtils.getTimeYMDSF(data.updateTime)}"
            dialogPlus.show()
        }
    }

    /**
     * Loads an image from uri with Coil into a dialog and lets the user save it. The save button
     * writes the displayed bitmap with FileUtils.saveImage and reports the result in a toast.
     * Anything that is not a BaseActivity, including null, shows nothing.
     */
    fun showWechatGroup(context: Activity?, uri: String?) {
        // Shadows the parameter with the cast result; a failed cast yields null, which the let
        // below skips.
        val context = context as? BaseActivity
        context?.let {
            val dialogPlus = DialogPlus.newDialog(context)
                .setContentHolder(ViewHolder(R.layout.dialog_wechat_group_show))
                .setGravity(Gravity.CENTER)
                .setContentWidth(ViewGroup.LayoutParams.MATCH_PARENT)
                .setContentHeight(ViewGroup.LayoutParams.WRAP_CONTENT)
                .setContentBackgroundResource(R.color.transparent)
                .create()
            val iv = dialogPlus.findViewById(R.id.iv) as ImageView?
            val loading = dialogPlus.findViewById(R.id.iv_loading) as ProgressBar?

            iv?.run {
                val imageLoader = Coil.imageLoader(this.context)
                val request = ImageRequest.Builder(this.context)
                    .data(uri)
                    .target(this)
                    .apply {
                        // Hardware bitmaps cannot be read back as pixel data, so turning them off
                        // keeps iv.drawable usable as a BitmapDrawable for saving.
                        allowConversionToBitmap(true)
                        allowHardware(false)
                        // This target replaces the ImageView target set above, because the last
                        // target given to the builder is the one used, so the drawable only
                        // reaches iv through these callbacks.
                        target(object : Target {
                            override fun onStart(placeholder: Drawable?) {
                                loading?.visibility = View.VISIBLE
                            }

                            override fun onError(error: Drawable?) {
                                loading?.visibility = View.GONE
                                // On failure the error drawable from error(...) is shown in place
                                // of the image and the spinner is hidden.
                                iv?.setImageDrawable(error)
                            }

                            override fun onSuccess(result: Drawable) {
                                loading?.run{
                                    visibility = View.GONE
                                }

                                iv?.run{
                                    visibility = View.VISIBLE
                                    iv?.setImageDrawable(result)
                                }
                            }

                        })
                        placeholder(R.mipmap.icon_defualt_pic)
                        error(R.mipmap.icon_error_default)
                    }
                    .build()
                imageLoader.enqueue(request)
            }
            (dialogPlus.findViewById(R.id.tv_sure) as TextView?)?.setOnClickListener {
                // Saving needs a BitmapDrawable; a missing or differently typed drawable makes the
                // safe cast null and shows the failure toast.
                val drawable = iv?.drawable as? BitmapDrawable
                if(drawable == null){
                    showToast(context, "生成图片失败")
                }else{
                    val bitmap = drawable.bitmap
                    if(bitmap != null){
                        // saveImage's Boolean result picks the success or failure toast; a null
                        // bitmap shows no toast at all.
                        if(FileUtils.saveImage(context, bitmap)){
                            showToast(context, "保存二维码成功")
                        }else{
                            showToast(context, "保存二维码失败")
                        }
                    }
                }
            }
            (dialogPlus.findViewById(R.id.iv_cancel) as ImageView?)?.setOnClickListener {
                dialogPlus.dismiss()
            }
            dialogPlus.show()
        }
    }

    /**
     * Same detail dialog as the FileBean overload, except that the create time is taken from the
     * item's time field.
     */
    fun showTipPreDetailDialog(
        context: AppCompatActivity?,
        data: TransferItemData
    ) {
        context?.let {
            val dialogPlus = DialogPlus.newDialog(context)
                .setContentHolder(ViewHolder(R.layout.tip_preview_detail_message))
                .setGravity(Gravity.CENTER)
                .setContentWidth(ViewGroup.LayoutParams.MATCH_PARENT)
                .setContentHeight(ViewGroup.LayoutParams.WRAP_CONTENT)
                .setContentBackgroundResource(R.color.transparent)
                .create()
            (dialogPlus.findViewById(R.id.title) as TextView?)?.text = "${NameUtils.getOnlyFileName(data.fileName)}"
            (dialogPlus.findViewById(R.id.tv_path) as TextView?)?.text = "路径：${data.filePath}"
            (dialogPlus.findViewById(R.id.tv_format) as TextView?)?.text = "格式：${NameUtils.getOnlySuffix(data.fileName)}"
            (dialogPlus.findViewById(R.id.tv_createat) as TextView?)?.text = "创建时间：${DateUtils.getTimeYMDSF(data.time)}"
            (dialogPlus.findViewById(R.id.tv_updateat) as TextView?)?.text = "更新时间：${DateUtils.getTimeYMDSF(data.updateTime)}"
            dialogPlus.show()
        }
    }

    /**
     * Does nothing for a null activity. The listener runs before dismiss on both buttons, or with
     * afterDismiss once the dialog has gone (DialogPlus shows one dialog at a time).
     */
    fun showTipMessageDialog(context: AppCompatActivity?, title: String, content: String, cancelText: String, sureText: String, listener: TipInterface, cancelable: Boolean = false, afterDismiss: Boolean = false) {
        context?.let {
            // Holds the button action while afterDismiss is set; the dismiss listener runs it and
            // it stays null otherwise.
            var chosen: (() -> Unit)? = null
            fun choose(action: () -> Unit) { if (afterDismiss) chosen = action else action() }
            // The dismiss listener fires on every dismissal, but back or outside taps (when
            // cancelable) never set chosen, so they close the dialog without calling the listener.
            val dialogPlus = DialogPlus.newDialog(context)
                .setContentHolder(ViewHolder(R.layout.tip_message))
                .setGravity(Gravity.CENTER)
                .setCancelable(cancelable)
                .setContentWidth(ViewGroup.LayoutParams.MATCH_PARENT)
                .setContentHeight(ViewGroup.LayoutParams.WRAP_CONTENT)
                .setContentBackgroundResource(R.color.transparent)
                .setOnDismissListener { chosen?.invoke() }
                .create()
            (dialogPlus.findViewById(R.id.title) as TextView?)?.text = title
            (dialogPlus.findViewById(R.id.content) as TextView?)?.text = content
            (dialogPlus.findViewById(R.id.cancel) as TextView?)?.text = cancelText
            (dialogPlus.findViewById(R.id.cancel) as TextView?)?.setOnClickListener {
                choose { listener.cancelClick() }
                dialogPlus.dismiss()
            }
            (dialogPlus.findViewById(R.id.sure) as TextView?)?.text = sureText
            (dialogPlus.findViewById(R.id.sure) as TextView?)?.setOnClickListener {
                choose { listener.sureClick("") }
                dialogPlus.dismiss()
            }
            dialogPlus.show()
        }
    }

    /**
     * Single-button notice with no listener; the button only dismisses.
     */
    fun showTipMessageNoCancelDialog(context: AppCompatActivity?, title: String, content: String, sureText: String, cancelable: Boolean = false) {
        context?.let {
            val dialogPlus = DialogPlus.newDialog(context)
                .setContentHolder(ViewHolder(R.layout.tip_message_no_cancel))
                .setGravity(Gravity.CENTER)
                .setCancelable(cancelable)
                .setContentWidth(ViewGroup.LayoutParams.MATCH_PARENT)
                .setContentHeight(ViewGroup.LayoutParams.WRAP_CONTENT)
                .setContentBackgroundResource(R.color.transparent)
                .create()
            (dialogPlus.findViewById(R.id.title) as TextView?)?.text = title
            (dialogPlus.findViewById(R.id.content) as TextView?)?.text = content
            (dialogPlus.findViewById(R.id.sure) as TextView?)?.text = sureText
            (dialogPlus.findViewById(R.id.sure) as TextView?)?.setOnClickListener {
                dialogPlus.dismiss()
            }
            dialogPlus.show()
        }
    }

    /**
     * Same two-button flow as showTouristMessageDialog, with a main line and a secondary content
     * line and wrap-content height.
     */
    fun showTipMessageNoTitleDialog(context: AppCompatActivity?, contentMain: String, content: String, cancelText: String, sureText: String, listener: TipInterface, cancelable: Boolean = false) {
        context?.let {
            val dialogPlus = DialogPlus.newDialog(context)
                .setContentHolder(ViewHolder(R.layout.tip_message_no_title))
                .setGravity(Gravity.CENTER)
                .setCancelable(cancelable)
                .setContentWidth(ViewGroup.LayoutParams.MATCH_PARENT)
                .setContentHeight(ViewGroup.LayoutParams.WRAP_CONTENT)
                .setContentBackgroundResource(R.color.transparent)
                .create()
            (dialogPlus.findViewById(R.id.content_main) as TextView?)?.text = contentMain
            (dialogPlus.findViewById(R.id.content) as TextView?)?.text = content
            (dialogPlus.findViewById(R.id.cancel) as TextView?)?.text = cancelText
            (dialogPlus.findViewById(R.id.cancel) as TextView?)?.setOnClickListener {
                listener.cancelClick()
                dialogPlus.dismiss()
            }
            (dialogPlus.findViewById(R.id.sure) as TextView?)?.text = sureText
            (dialogPlus.findViewById(R.id.sure) as TextView?)?.setOnClickListener {
                listener.sureClick("")
                dialogPlus.dismiss()
            }
            dialogPlus.show()
        }
    }

    /**
     * Invitation code prompt that cannot be cancelled from outside. The cancel button closes it
     * without any callback, the know-des row reports cancelClick, and sure passes the typed code
     * to sureClick.
     */
    fun showInvitationDialog(context: AppCompatActivity?, listener: TipInterface) {
        context?.let {
            val dialogPlus = DialogPlus.newDialog(context)
                .setContentHolder(ViewHolder(R.layout.tip_invatation))
                .setGravity(Gravity.CENTER)
                .setCancelable(false)
                .setContentWidth(ViewGroup.LayoutParams.MATCH_PARENT)
                .setContentHeight(ViewGroup.LayoutParams.WRAP_CONTENT)
                .setContentBackgroundResource(R.color.transparent)
                .create()
            val editText = dialogPlus.findViewById(R.id.editText) as EditText?
            val cancel = dialogPlus.findViewById(R.id.cancel) as TextView?
            val sure = dialogPlus.findViewById(R.id.sure) as TextView?
            val konwdes = dialogPlus.findViewById(R.id.ll_know_des) as LinearLayout?
            cancel?.setOnClickListener {
                dialogPlus?.dismiss()
            }
            // This row, not the cancel button, is the one that tells the listener about
            // cancellation.
            konwdes?.setOnClickListener {
                listener.cancelClick()
                dialogPlus?.dismiss()
            }
            sure?.setOnClickListener {
                // Empty input keeps the dialog open with a toast asking for the invitation code;
                // otherwise the raw text, untrimmed, goes to sureClick and the dialog closes.
                val tv_invatation = editText as TextView
                if(tv_invatation.text.isNullOrEmpty()){
                    showToast(context,"请输入邀请码")
                }else{
                    listener.sureClick(tv_invatation.text.toString())
                    dialogPlus?.dismiss()
                }
            }
            dialogPlus.show()
        }
    }

    /**
     * Informational dialog with no listener; both buttons only dismiss it.
     */
    fun showInvitationMessageDialog(context: AppCompatActivity?) {
        context?.let {
            val dialogPlus = DialogPlus.newDialog(context)
                .setContentHolder(ViewHolder(R.layout.tip_invatation_message))
                .setGravity(Gravity.CENTER)
                .setCancelable(false)
                .setContentWidth(ViewGroup.LayoutParams.MATCH_PARENT)
                .setContentHeight(ViewGroup.LayoutParams.WRAP_CONTENT)
                .setContentBackgroundResource(R.color.transparent)
                .create()
            (dialogPlus.findViewById(R.id.cancel) as TextView?)?.setOnClickListener {
                dialogPlus.dismiss()
            }
            (dialogPlus.findViewById(R.id.sure) as TextView?)?.setOnClickListener {
                dialogPlus.dismiss()
            }
            dialogPlus.show()
        }
    }

    /**
     * Single-field text prompt whose length is limited to count characters. Sure with empty text
     * shows hint as a toast and keeps the dialog open; otherwise the text goes to sureClick. The
     * clear icon only empties the field.
     */
    fun showTipInputDialog(
        context: Activity?,
        title: String,
        hint: String,
        count: Int,
        cancelText: String,
        sureText: String,
        listener: TipInterface,
        checkHasSpace: Boolean = true,
        isPassword: Boolean = false
    ) {
        context?.let {
            // The dialog is shown when checkHasSpace is false, or when
            // MyApplication.checkUserHasSpace returns false; otherwise the call shows nothing and
            // the listener is never invoked.
            if(checkHasSpace && !MyApplication.checkUserHasSpace(context) || !checkHasSpace){
                val dialogPlus = DialogPlus.newDialog(context)
                    .setContentHolder(ViewHolder(R.layout.tip_intput))
                    .setGravity(Gravity.CENTER)
                    .setCancelable(false)
                    .setContentWidth(ViewGroup.LayoutParams.MATCH_PARENT)
                    .setContentHeight(ViewGroup.LayoutParams.WRAP_CONTENT)
                    .setContentBackgroundResource(R.color.transparent)
                    .create()
                (dialogPlus.findViewById(R.id.title) as TextView?)?.text = title
                val tv_input = dialogPlus.findViewById(R.id.editText) as TextView?
                if(isPassword){
                    // Masks the typed characters; the hint and length limit still apply.
                    tv_input?.transformationMethod = PasswordTransformationMethod.getInstance()
                }
                tv_input?.hint = hint
                // limit the input to count characters
                tv_input?.filters = arrayOf<InputFilter>(object : InputFilter {
                    // keep is the room left once the replaced range is removed. With count 10, 8
                    // chars present and "xyz" typed at the end, keep is 2 and only "xy" is
                    // inserted; keep 3 or more returns null to accept the edit unchanged, and keep
                    // 0 or less inserts nothing.
                    override fun filter(source: CharSequence?, start: Int, end: Int, dest: Spanned?, dstart: Int, dend: Int): CharSequence? {
                        val keep = count - ((dest?.length ?: 0) - (dend - dstart))
                        return when {
                            keep <= 0 -> ""
                            keep >= end - start -> null
                            else -> source?.subSequence(start, start + keep)
                        }
                    }
                })
                (dialogPlus.findViewById(R.id.edit_maxLength) as TextView?)?.text = "最多${count}个字"
                (dialogPlus.findViewById(R.id.iv_cancel) as ImageView?)?.setOnClickListener {
                    // Clears the field; through the filter and watcher this is a zero-length
                    // change, so no toast appears.
                    tv_input?.text = ""
                }
                (dialogPlus.findViewById(R.id.cancel) as TextView?)?.text = cancelText
                (dialogPlus.findViewById(R.id.cancel) as TextView?)?.setOnClickListener {
                    listener.cancelClick()
                    dialogPlus.dismiss()
                }
                tv_input?.addTextChangedListener(object : TextWatcher {
                    override fun beforeTextChanged(s: CharSequence?, start: Int, length: Int, after: Int) {

                    }

                    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, length: Int) {

                    }

                    override fun afterTextChanged(s: Editable?) {
                        // The toast fires as soon as the length reaches count, not only when input
                        // is cut; with count 10 it shows on the tenth character.
                        if ((s?.length ?: 0) >= count) {
                            showToast(context, "最多${count}个字")
                        }
                    }
                })
                (dialogPlus.findViewById(R.id.sure) as TextView?)?.text = sureText
                (dialogPlus.findViewById(R.id.sure) as TextView?)?.setOnClickListener {
                    // Reads the same editText view again; an empty or missing field shows the hint
                    // as a toast.
                    val editText = dialogPlus.findViewById(R.id.editText) as TextView?
                    if(editText?.text.isNullOrEmpty()){
                        showToast(context, hint)
                    }else{
                        listener.sureClick(editText?.text.toString())
                        dialogPlus.dismiss()
                    }
                }
                dialogPlus.show()
            }

        }
    }

    /**
     * Prompt with a content line and an input field, gated by the same space check as
     * showTipInputDialog. Sure with empty input shows hint as a toast and keeps the dialog open.
     * With afterDismiss, the chosen listener call is deferred to the dismiss callback.
     */
    fun showTipMessageInputDialog(context: Activity?, title: String, content: String, hint: String, cancelText: String, sureText: String, listener: TipInterface, checkHasSpace: Boolean = true, afterDismiss: Boolean = false) {
        context?.let {
            // with afterDismiss the chosen button's listener runs once the dialog has gone
            var chosen: (() -> Unit)? = null
            fun choose(action: () -> Unit) { if (afterDismiss) chosen = action else action() }
            // Same gate as in showTipInputDialog: when the check applies and checkUserHasSpace
            // returns true, nothing is shown.
            if(checkHasSpace && !MyApplication.checkUserHasSpace(context) || !checkHasSpace){
                val dialogPlus = DialogPlus.newDialog(context)
                    .setContentHolder(ViewHolder(R.layout.tip_message_intput))
                    .setGravity(Gravity.CENTER)
                    .setCancelable(false)
                    .setContentWidth(ViewGroup.LayoutParams.MATCH_PARENT)
                    .setContentHeight(ViewGroup.LayoutParams.WRAP_CONTENT)
                    .setContentBackgroundResource(R.color.transparent)
                    .setOnDismissListener { chosen?.invoke() }
                    .create()
                (dialogPlus.findViewById(R.id.title) as TextView?)?.text = title

                val etInput = dialogPlus.findViewById(R.id.editText) as EditText?
                val tvContent = dialogPlus.findViewById(R.id.content) as TextView?
                etInput?.hint = hint
                tvContent?.text = content
                (dialogPlus.findViewById(R.id.iv_cancel) as ImageView?)?.setOnClickListener {
                    etInput?.setText("")
                }
                (dialogPlus.findViewById(R.id.cancel) as TextView?)?.text = cancelText
                (dialogPlus.findViewById(R.id.cancel) as TextView?)?.setOnClickListener {
                    choose { listener.cancelClick() }
                    dialogPlus.dismiss()
                }
                (dialogPlus.findViewById(R.id.sure) as TextView?)?.text = sureText
                (dialogPlus.findViewById(R.id.sure) as TextView?)?.setOnClickListener {

                    // Empty input keeps the dialog open and calls no listener; this is the only
                    // path where sure does not dismiss.
                    if (etInput?.text.isNullOrEmpty()) {
                        showToast(context, hint)
                    } else {
                        choose { listener.sureClick(etInput?.text.toString()) }
                        dialogPlus.dismiss()
                    }
                }
                dialogPlus.show()
            }
        }
    }

    /**
     * Two-option picker shown as radio-like rows. Sure reports "CATEGORY_DELETE_ONLY" for the
     * first option or "CATEGORY_DELETE_ALL" for the second, and warns when neither is picked.
     * Neither starts selected, so the user must tap a row first.
     */
    fun showChoiceTip(context: AppCompatActivity?, title: String, firstHint: String, secondHint: String, cancelText: String, sureText: String, listener: TipInterface) {
        context?.let {
            val dialogPlus = DialogPlus.newDialog(context)
                .setContentHolder(ViewHolder(R.layout.tip_delete_category))
                .setGravity(Gravity.CENTER)
                .setCancelable(false)
                .setContentWidth(ViewGroup.LayoutParams.MATCH_PARENT)
                .setContentHeight(ViewGroup.LayoutParams.WRAP_CONTENT)
                .setContentBackgroundResource(R.color.transparent)
                .create()

            val tbn_delete_cloud = dialogPlus.findViewById(R.id.tbn_delete_cloud) as ImageView?
            val ll_delete_cloud = dialogPlus.findViewById(R.id.ll_delete_cloud) as LinearLayout?
            val tbn_delete_cloud_and_local = dialogPlus.findViewById(R.id.tbn_delete_cloud_and_local) as ImageView?
            val ll_delete_cloud_and_local = dialogPlus.findViewById(R.id.ll_delete_cloud_and_local) as LinearLayout?
            val tv_delete_cloud = dialogPlus.findViewById(R.id.tv_delete_cloud) as TextView?
            val tv_delete_cloud_local = dialogPlus.findViewById(R.id.tv_delete_cloud_and_local) as TextView?
            tv_delete_cloud?.text = firstHint
            tv_delete_cloud_local?.text = secondHint
            // Selecting a row clears the other row's isSelected, swaps its icon to unselected and
            // greys its text, so at most one option is selected at a time.
            ll_delete_cloud?.setOnClickListener {
                tbn_delete_cloud?.run {
                    tbn_delete_cloud_and_local?.setImageResource(R.mipmap.icon_item_unselect)
                    tv_delete_cloud_local?.setTextColor(ColorUtils.getColor(R.color.color_999999))
                    tbn_delete_cloud_and_local?.isSelected = false
                    isSelected = true
                    setImageResource(R.mipmap.icon_item_selected)
                }
            }
            ll_delete_cloud_and_local?.setOnClickListener {
                tbn_delete_cloud_and_local?.run {
                    tbn_delete_cloud?.setImageResource(R.mipmap.icon_item_unselect)
                    tv_delete_cloud?.setTextColor(ColorUtils.getColor(R.color.color_999999))
                    tbn_delete_cloud?.isSelected = false
                    isSelected = true
                    setImageResource(R.mipmap.icon_item_selected)
                }
            }
            (dialogPlus.findViewById(R.id.title) as TextView?)?.text = title
            (dialogPlus.findViewById(R.id.cancel) as TextView?)?.text = cancelText
            (dialogPlus.findViewById(R.id.cancel) as TextView?)?.setOnClickListener {
                listener.cancelClick()
                dialogPlus.dismiss()
            }
            (dialogPlus.findViewById(R.id.sure) as TextView?)?.text = sureText
            (dialogPlus.findViewById(R.id.sure) as TextView?)?.setOnClickListener {
                // isSelected on the icon views is the selection state; a missing view counts as
                // unselected.
                val isSelectCloud = tbn_delete_cloud?.isSelected ?: false
                val isSelectCloudAndLocal = tbn_delete_cloud_and_local?.isSelected ?: false

                if(!isSelectCloud && !isSelectCloudAndLocal){
                    showToast(context, "请选择")
                }else{
                    // The first option is checked first, so it would win if both flags were ever
                    // true.
                    listener.sureClick(if(isSelectCloud){
                        "CATEGORY_DELETE_ONLY"
                    }else{
                        "CATEGORY_DELETE_ALL"
                    })
                    dialogPlus.dismiss()
                }
            }
            dialogPlus.show()
        }
    }

    /**
     * Bottom-anchored, cancelable list of ChoiceBean rows in a RecyclerView. Item clicks go
     * through MultiChoiceAdapter to listener; this method itself never dismisses the dialog.
     */
    fun showMultiChoiceTip(context: Activity?, title: String, list: List<ChoiceBean>, listener: MultiChoiceAdapter.ItemClickListener) {
        context?.let {
            val dialogPlus = DialogPlus.newDialog(context)
                .setContentHolder(ViewHolder(R.layout.tip_multi_choice))
                .setCancelable(true)
                .setGravity(Gravity.BOTTOM)
                .setContentWidth(ViewGroup.LayoutParams.MATCH_PARENT)
                .setContentHeight(ViewGroup.LayoutParams.WRAP_CONTENT)
                .setContentBackgroundResource(R.color.transparent)
                .create()

            val recyclerView = dialogPlus.findViewById(R.id.recyclerView) as RecyclerView?
            val tv_title = dialogPlus.findViewById(R.id.tv_title) as TextView?

            tv_title?.text = title
            val multiChoiceAdapter = MultiChoiceAdapter(context, list)
            val layoutManager = WrapContentLinearLayoutManager(context)
            recyclerView?.layoutManager = layoutManager
            recyclerView?.adapter = multiChoiceAdapter
            // The adapter receives the dialog only through a WeakReference, so holding the adapter
            // does not keep the dialog reachable once it is gone.
            multiChoiceAdapter.setOnItemClickListener(listener, WeakReference(dialogPlus))


            dialogPlus.show()
        }
    }

}

/*
 * Downloads a file named by intent extras into the app's private "webdownload" folder, then
 * installs it if its name ends in ".apk" or shows it in a TbsReaderView otherwise. initData reads
 * the extras and hands redirectTo to the file-permission check; redirectTo builds the target path,
 * rejects names that resolve outside the folder, and starts download. The Retrofit callback writes
 * the body through FileToSdcard and reports percentages as Messages to handlerUI, which moves the
 * progress bar and opens the file when it receives 100. The shared loadSuccess flag tells
 * onDestroy whether the file on disk is complete or must be deleted.
 */
package com.zh.thinnas.ui.activity

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Message
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import com.azhon.appupdate.utils.ApkUtil
import com.badoo.mobile.util.WeakHandler
import com.tencent.smtt.sdk.TbsReaderView
import com.zh.thinnas.R
import com.zh.thinnas.base.BaseActivity
import com.zh.thinnas.extension.showToast
import com.zh.thinnas.interf.FileDownListener
import com.zh.thinnas.net.RetrofitManager
import com.zh.thinnas.utils.FileToSdcard
import com.zh.thinnas.utils.FileUtils
import com.zh.thinnas.utils.LoggerUtils
import com.zh.thinnas.utils.PermissionUtil
import java.io.File
import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * 下载网盘文件并使用TbsReaderView打开的activity，apk文件直接安装
 */
class WebviewActivity : BaseActivity() {

    /**
     * Remote path sent to downloadByWebView, taken from the "DATA" extra.
     */
    private var filePath: String? = null
    /**
     * Local target, assigned only by redirectTo after the folder check passes; it stays null
     * before that.
     */
    private var file: File? = null
    private var mIsScene: Boolean = false
    private lateinit var iv_back: ImageView
    private lateinit var tv_header_title: TextView
    private lateinit var progressbar: ProgressBar
    private lateinit var ll_container: LinearLayout
    private var tbsReaderView: TbsReaderView? = null
    private var fileName: String? = null
    /**
     * Set true only when handlerUI receives 100; onDestroy deletes the file while this is still
     * false.
     */
    private var loadSuccess = false
    /**
     * Kept so onDestroy can cancel the request, which also stops the failure toasts through the
     * isCanceled checks.
     */
    private var call: Call<ResponseBody>? = null
    override fun initData() {
        iv_back = findViewById(R.id.iv_back)
        tv_header_title = findViewById(R.id.tv_header_title)
        progressbar = findViewById(R.id.progressbar)
        ll_container = findViewById(R.id.ll_container)
        iv_back.setOnClickListener {
            finish()
        }
        val intent = getIntent()
        if (intent != null) {
            filePath = intent.getStringExtra("DATA")
            fileName = intent.getStringExtra("TITLE")
            mIsScene = intent.getBooleanExtra("isScene", false)
            // Without either extra the screen stops here: the bar is hidden and no download
            // starts.
            if (filePath == null || fileName == null) {
                progressbar.setVisibility(View.GONE)
                showToast("地址异常")
                return
            }
        }
        LoggerUtils.d("文件路径：$filePath")
        tv_header_title.setText(fileName)
        // redirectTo is passed as the callback of checkFilePermission, so nothing is downloaded
        // from initData directly.
        PermissionUtil.checkFilePermission(this) {
            redirectTo()
        }

    }

    private fun redirectTo() {
        // The folder sits under filesDir; mkdirs also creates any missing parent.
        val cacheDir = File(filesDir.absolutePath + File.separator + "webdownload")
        if (!cacheDir.exists()) {
            cacheDir.mkdirs()
        }
        val target = File(cacheDir, fileName)
        // fileName comes from the intent and may contain ".." or separators, so the resolved
        // target is checked before it is used.
        if (!isInsideDir(cacheDir, target)) {
            progressbar.setVisibility(View.GONE)
            showToast("地址异常")
            return
        }
        file = target
        download()
    }

    /**
     * Canonical paths resolve ".." and symlinks, and the trailing separator stops a sibling such
     * as "webdownload2/a" from matching "webdownload". Example: the name "../a.txt" resolves to
     * ".../files/a.txt", which does not start with ".../files/webdownload/", so the result is
     * false.
     */
    private fun isInsideDir(dir: File, target: File): Boolean {
        val basePath = dir.canonicalFile.path + File.separator
        return target.canonicalFile.path.startsWith(basePath)
    }

    override fun getLayoutId(): Int = R.layout.activity_webview

    /**
     * Each message carries an Int percentage in obj, and 100 means the file is complete. It is
     * created while the activity is constructed, so messages are handled on the main thread, where
     * views can be touched.
     */
    @SuppressLint("HandlerLeak")
    val handlerUI: WeakHandler = WeakHandler {
        val number = it.obj as Int
        // 100 arrives either from the listener's success or from the length match that reuses an
        // existing file.
        if (number == 100) {
            progressbar.setProgress(100)
            loadSuccess = true
            file?.let { cacheFile ->
                if (cacheFile.exists()) {
                    val fileName = cacheFile.name
                    // The choice is made by suffix: "setup.apk" goes to the installer through the
                    // FileProvider authority, and "report.docx" goes to the reader.
                    if (fileName.endsWith(".apk")){
                        ApkUtil.installApk(this, "com.zh.thinnas.fileProvider", cacheFile)
                    }else{
                        val bundle = Bundle()
                        bundle.putString("filePath", cacheFile.path)
                        val tempPath = filesDir.absolutePath + File.separator + "webdownload"
                        val file = File(tempPath)
                        if (!file.exists()) {
                            file.mkdir()
                        }
                        // The reader is given "webdownload/TBS" as its temp path; only the parent
                        // folder is created here.
                        bundle.putString("tempPath", "$tempPath/TBS")
                        tbsReaderView = TbsReaderView(
                            this,
                            object : TbsReaderView.ReaderCallback {
                                override fun onCallBackAction(p0: Int?, p1: Any?, p2: Any?) {
                                    LoggerUtils.d("tbsReaderView: $p0  $p1 $p2")
                                }
                            })
                        tbsReaderView?.let { reader ->
                            ll_container.addView(reader, LinearLayout.LayoutParams(-1, -1))
                            // The type passed to preOpen is the text after the last dot, so
                            // "a.b.docx" gives "docx". A path with no dot gives -1 + 1 = 0, which
                            // passes the whole path.
                            val bool = reader.preOpen(
                                cacheFile.path.substring(cacheFile.path.lastIndexOf('.')+1),
                                false
                            )
                            LoggerUtils.d("tbsReaderView: $bool")
                            if (bool) {
                                reader.openFile(bundle)
                            } else {
                                showToast("不支持文件格式,请使用手机其他方式打开")
                                FileUtils.openSingleFile(this, cacheFile)
                            }
                        }
                    }
                }
            }
        } else {
            // Values below 100 only move the bar.
            progressbar.setProgress(number)
        }
        true
    }

    override fun onDestroy() {
        // The call is cancelled and queued messages are removed before cleanup, so no late message
        // can open or install a file after destroy.
        call?.cancel()
        handlerUI.removeCallbacksAndMessages(null)
        LoggerUtils.d("文件保存地址: ${file?.path}")
        file?.let { cacheFile ->
            if (cacheFile.exists()) {
                // A file that never reached 100 is deleted, so only a finished download remains
                // for the length check in onResponse to reuse.
                if (!loadSuccess) {
                    cacheFile.delete()
                }
            }
        }
        tbsReaderView?.onStop()
        super.onDestroy()
    }

    private fun download(){
        // Nothing is requested when filePath is null.
        filePath?.let {
            call = RetrofitManager.getService()
                .downloadByWebView(it)
            call?.apply {
                enqueue(object : Callback<ResponseBody> {
                    override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                        loadSuccess = false
                        t.printStackTrace()
                        // After onDestroy cancels the call, isCanceled is true, so no toast is
                        // shown for a closed screen.
                        if (!call.isCanceled) {
                            progressbar.setVisibility(View.GONE)
                            showToast("下载失败")
                        }
                    }
                    override fun onResponse(
                        call: Call<ResponseBody>,
                        response: Response<ResponseBody>
                    ) {
                        val body = response.body()
                        if (body != null) {
                            if (file == null) {
                                LoggerUtils.d("文件不存在")
                                body.close()
                                return
                            }
                            file?.let { cacheFile ->
                                if (cacheFile.exists()) {
                                    //存在
                                    if (cacheFile.length() == body.contentLength()) {
                                        val message = Message()
                                        message.obj = 100
                                        LoggerUtils.d("handler success 100")
                                        handlerUI.sendMessage(message)
                                        body.close()
                                        return
                                    }
                                } else {
                                    if (!cacheFile.createNewFile()) {
                                        LoggerUtils.d("文件创建失败")
                                        body.close()
                                        return
                                    }
                                }
                                // Progress and success reach the views only through handlerUI, and
                                // error goes through runOnUiThread, so the listener makes no
                                // direct view calls.
                                FileToSdcard.FileDownload
                                    .writeFileToSDCard(this@WebviewActivity,
                                        cacheFile.path,
                                        body,
                                        object : FileDownListener {
                                            override fun prograss(current: Long, size: Long) {
                                                val message = Message()
                                                // The Long multiply comes before the divide: 512000
                                                // of 2048000 bytes gives 51200000 / 2048000 = 25.
                                                val number = (current * 100 / size).toInt()
                                                message.obj = number
                                                LoggerUtils.d("handler prograss $number")
                                                handlerUI.sendMessage(message)
                                            }

                                            override fun success() {
                                                LoggerUtils.d("下载 success ")
                                                val message = Message()
                                                message.obj = 100
                                                handlerUI.sendMessage(message)
                                            }

                                            override fun error(exception: Exception) {
                                                LoggerUtils.d("下载 error ")
                                                if (!call.isCanceled) {
                                                    runOnUiThread {
                                                        progressbar.setVisibility(View.GONE)
                                                        showToast("下载失败")
                                                    }
                                                }
                                            }
                                        })
                            }
                        }
                    }
                })
            }
        }
    }

    /**
     * With isScene set, HomeActivity is started underneath this screen as a two-activity stack, so
     * leaving it lands on the home screen. Note that the arguments are (filePath, fileName).
     */
    companion object{
        /**
         * @param isScene 为true时在首页之上打开
         */
        fun startActivity(context: Context, filePath: String, fileName: String, isScene: Boolean = false) {
            val intent = Intent(context, WebviewActivity::class.java)
            intent.putExtra("DATA", filePath)
            intent.putExtra("TITLE", fileName)
            intent.putExtra("isScene", isScene)
            if (isScene){
                context.startActivities(arrayOf(Intent(context, HomeActivity::class.java), Intent(intent)))
            }else{
                context.startActivity(intent)
            }
        }
    }
}

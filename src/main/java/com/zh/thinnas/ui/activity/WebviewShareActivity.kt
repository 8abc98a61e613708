/*
 * Shows a shared page in a Tencent X5 WebView, authenticated with an HTTP Basic Authorization
 * header, and lets the user save the shared file locally. initData reads the intent extras set by
 * startActivity, builds the header, loads the page and wires the download button. The page reports
 * back through the JavaScript bridge callMsg, which posts to handlerUI to show or hide that
 * button. A click checks file permission, then redirectTo picks the target file and download
 * fetches it through Retrofit, sending progress to handlerUI. onDestroy cancels the call and
 * deletes the target file unless a 100% message set loadSuccess.
 */
package com.zh.thinnas.ui.activity

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Handler
import android.os.Message
import android.util.Base64
import android.view.View
import android.webkit.JavascriptInterface
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import com.badoo.mobile.util.WeakHandler
import com.gyf.immersionbar.ImmersionBar
import com.tencent.smtt.sdk.CookieManager
import com.tencent.smtt.sdk.TbsReaderView
import com.tencent.smtt.sdk.WebView
import com.zh.thinnas.MyApplication
import com.zh.thinnas.R
import com.zh.thinnas.base.BaseActivity
import com.zh.thinnas.constant.AppConstant
import com.zh.thinnas.extension.showToast
import com.zh.thinnas.interf.FileDownListener
import com.zh.thinnas.net.RetrofitManager
import com.zh.thinnas.utils.AppUtils
import com.zh.thinnas.utils.FileToSdcard
import com.zh.thinnas.utils.LoggerUtils
import com.zh.thinnas.utils.PermissionUtil
import com.zh.thinnas.utils.WebviewHardwareAccelerateUtils
import java.io.File
import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class WebviewShareActivity : BaseActivity() {
    private lateinit var iv_back: ImageView
    private lateinit var tv_header_title: TextView
    private lateinit var progressbar: ProgressBar
    private lateinit var webview: WebView
    private lateinit var fb_down: ImageView
    /**
     * Assigned only in download, so onDestroy checks isInitialized before cancelling it.
     */
    private lateinit var call: Call<ResponseBody>
    private var url: String? = null
    private var uri: String? = null
    private var fileName: String? = null
    private var username: String? = null
    private var password: String? = null
    /**
     * Set in initData only after all extras are present; download reads it, which is safe because
     * the button listener is attached after the assignment.
     */
    private lateinit var author: String
    private var file: File? = null
    private lateinit var tbsReaderView: TbsReaderView
    /**
     * Becomes true only when handlerUI receives progress 100. onDestroy keeps the file only if
     * this is true, and onFailure clears it.
     */
    private var loadSuccess = false

    // 0: 下载进度, 1: 显示下载按钮, 2: 提取码错误
    val handlerUI = WeakHandler(Handler.Callback {
        if (it.what == 0) {
            val i = it.obj as Int
            // A value of 100 arrives both from the writer's success callback and from the shortcut
            // for an already complete file.
            if (i == 100) {
                progressbar.visibility = View.VISIBLE
                progressbar.progress = 100
                loadSuccess = true
                showToast("下载完成")
            } else {
                progressbar.visibility = View.VISIBLE
                progressbar.progress = i
            }
        } else if (it.what == 1) {
            fb_down.visibility = View.VISIBLE
            LoggerUtils.d("VISIBLE")
        } else if (it.what == 2) {
            showToast("请确定提取码是否正确")
            fb_down.visibility = View.GONE
        }
        true
    })

    companion object {
        // The extra keys here must match the ones read back in initData.
        fun startActivity(context: Context, url: String, uri: String, fileName: String, username: String, passowrd: String) {
            val intent = Intent(context, WebviewShareActivity::class.java)
            intent.putExtra("DATA", url)
            intent.putExtra("PATHS", uri)
            intent.putExtra("TITLE", fileName)
            intent.putExtra("USERNAME", username)
            intent.putExtra("PASSWORD", passowrd)
            context.startActivity(intent)

        }
    }

    override fun getLayoutId() = R.layout.activity_webview_share

    override fun statusBar() {
        ImmersionBar.with(this).init()
    }

    override fun initData() {
        iv_back = findViewById(R.id.iv_back)
        tv_header_title = findViewById(R.id.tv_header_title)
        progressbar = findViewById(R.id.progressbar)
        webview = findViewById(R.id.webview)
        fb_down = findViewById(R.id.fb_down)
        iv_back.setOnClickListener {
            finish()
        }
        intent?.let {
            url = it.getStringExtra("DATA")
            uri = it.getStringExtra("PATHS")
            fileName = it.getStringExtra("TITLE")
            username = it.getStringExtra("USERNAME")
            password = it.getStringExtra("PASSWORD")
            // If any extra is missing, the method returns before author is set and the page is
            // loaded, so the download button never gets a click listener.
            if (url == null || fileName == null || username == null || password == null || uri == null) {
                progressbar.visibility = View.GONE
                showToast("地址异常")
                return
            }
        }
        // HTTP Basic joins username and password with a colon before Base64 encoding.
        val str = "$username:$password"
        // Base64.NO_WRAP keeps the encoded credentials on one line. Both the header value and the
        // download call still trim author.
        author = "Basic " + Base64.encodeToString(str.toByteArray(), Base64.NO_WRAP)
        author?.let {
            progressbar.visibility = View.GONE
            val httpHeaders = mapOf("Authorization" to it.trim())
            val userAgent = webview.settings.userAgentString
            // Appends the app version to the WebView's existing user agent.
            webview.settings.setUserAgentString("$userAgent;ThinNAS/${AppUtils.getVerName(MyApplication.context)}")
            LoggerUtils.d("Authorization : ******")
            // Cache and all cookies are cleared so the page is fetched fresh and authenticated
            // only by the header passed to loadUrl.
            webview.clearCache(true)
            val cookieManager = CookieManager.getInstance()
            cookieManager.removeAllCookies(null)
            WebviewHardwareAccelerateUtils.accelerate(this)
            // Exposes this activity to page scripts as "android"; only methods marked
            // @JavascriptInterface, here callMsg, are reachable.
            webview.addJavascriptInterface(this, "android")
            webview.loadUrl(url.toString(), httpHeaders)
            fb_down.setOnClickListener {
                // redirectTo runs only after the permission check calls back.
                PermissionUtil.checkFilePermission(this) {
                    redirectTo()
                }
            }
        }
    }

    @JavascriptInterface
    fun callMsg(msg: String?) {
        LoggerUtils.d("网页回传:" + msg)
        if (msg != null) {
            if (msg.trim() == "success") {
                val message = Message()
                message.what = 1
                handlerUI.sendMessage(message)
            } else {
                val message = Message()
                message.what = 2
                LoggerUtils.d("GONE")
                handlerUI.sendMessage(message)
            }
        }
    }

    private fun redirectTo() {
        val file = File(AppConstant.FILE_DOWN_PATH_FILE)
        if (!file.exists()) {
            file.mkdirs()
        }
        // fileName is non-null here because the listener that leads here is attached only after
        // the extras check passes.
        val target = File(file, fileName!!)
        val basePath = file.canonicalPath + File.separator
        // For example, fileName "../a.txt" resolves outside the download folder, so its canonical
        // path lacks the base prefix and is refused. The trailing separator stops a sibling folder
        // whose name merely starts with the same text from matching.
        if (!target.canonicalPath.startsWith(basePath)) {
            showToast("地址异常")
            return
        }
        this.file = target
        download()
    }

    override fun onDestroy() {
        // Cancelling first means the writer's error callback sees isCanceled and skips its failure
        // toast.
        if (this::call.isInitialized) {
            call.cancel()
        }
        // Drops queued progress and button messages so none reach views after destruction.
        handlerUI.removeCallbacksAndMessages(null)
        LoggerUtils.d("文件保存地址: ${file?.path}")
        file?.let {
            // A partial file left by an unfinished or failed download is removed; a completed one
            // stays.
            if (it.exists() && !loadSuccess) {
                it.delete()
            }
        }
        if (this::tbsReaderView.isInitialized) {
            tbsReaderView.onStop()
        }
        super.onDestroy()
    }

    fun download() {
        uri?.let {
            // uri is the server path of the file; the same trimmed Basic value the page received
            // is sent again.
            call = RetrofitManager.service.downloadByWebViewAuthorization(it, author.trim())
            call.enqueue(object : Callback<ResponseBody> {
                override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
                    // The button stays disabled while writing and is re-enabled only on a null
                    // body or a write error.
                    fb_down.isEnabled = false
                    showToast("正在下载中...")
                    val responseBody = response.body()
                    if (responseBody == null) {
                        fb_down.isEnabled = true
                        showToast("下载失败")
                        return
                    }
                    responseBody?.let { it1 ->
                        if (file == null) {
                            LoggerUtils.d("文件不存在")
                            return
                        }
                        file?.let { it2 ->
                            if (it2.exists() && it2.length() == responseBody.contentLength()) {
                                val message = Message()
                                message.what = 0
                                message.obj = 100
                                LoggerUtils.d("handler success 100")
                                handlerUI.sendMessage(message)
                                responseBody.close()
                                return
                            } else if (!it2.exists() && !it2.createNewFile()) {
                                LoggerUtils.d("文件创建失败")
                                responseBody.close()
                                return
                            }
                            FileToSdcard.FileDownload.writeFileToSDCard(this@WebviewShareActivity, it2.path, responseBody, object : FileDownListener {
                                override fun prograss(current: Long, size: Long) {
                                    val message = Message()
                                    message.what = 0
                                    // Percent is integer math, for example 512 of 2048 bytes gives
                                    // 512*100/2048 = 25.
                                    val i = (current * 100 / size).toInt()
                                    message.obj = i
                                    LoggerUtils.d("handler prograss $i")
                                    handlerUI.sendMessage(message)
                                }

                                override fun success() {
                                    val message = Message()
                                    message.what = 0
                                    message.obj = 100
                                    handlerUI.sendMessage(message)
                                    LoggerUtils.d("下载 success ")
                                }

                                override fun error(exception: Exception) {
                                    LoggerUtils.d("下载 error ")
                                    // After a cancel from onDestroy, no failure toast is shown and
                                    // the button is left as is.
                                    if (!call.isCanceled) {
                                        runOnUiThread {
                                            fb_down.isEnabled = true
                                            showToast("下载失败")
                                        }
                                    }
                                }
                            })
                        }
                    }
                }

                override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                    // Network failures only log. The button keeps its state because onResponse,
                    // which disables it, never ran.
                    loadSuccess = false
                    t.printStackTrace()
                    LoggerUtils.d("下载onFailure" + t.message)
                }
            })
        }
    }
}

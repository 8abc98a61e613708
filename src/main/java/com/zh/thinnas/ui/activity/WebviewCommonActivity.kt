/*
 * Shows a web page in the Tencent X5 WebView, using a URL and title taken from intent extras.
 * initData clears the cache and cookies, applies hardware acceleration, exposes this activity to
 * page scripts as "circle", loads the URL and installs the page and chrome clients. Page scripts
 * can call closeWebview or obtainCloudFreeSpace to leave the screen. Back steps through the page
 * history first, and onDestroy destroys the WebView.
 */
package com.zh.thinnas.ui.activity

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.os.Message
import android.text.TextUtils
import android.view.View
import android.webkit.JavascriptInterface
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import com.tencent.smtt.export.external.interfaces.JsResult
import com.tencent.smtt.sdk.CookieManager
import com.tencent.smtt.sdk.QbSdk
import com.tencent.smtt.sdk.WebChromeClient
import com.tencent.smtt.sdk.WebView
import com.tencent.smtt.sdk.WebViewClient
import com.zh.thinnas.R
import com.zh.thinnas.base.BaseActivity
import com.zh.thinnas.extension.showToast
import com.zh.thinnas.utils.LoggerUtils
import com.zh.thinnas.utils.WebviewHardwareAccelerateUtils

/**
 * 通用的网页加载activity
 */
class WebviewCommonActivity : BaseActivity() {

    /**
     * Page address from the "DATA" extra; loading happens only when this and the title are both
     * non-null.
     */
    private var mUri: String? = null
    private var mTitle: String? = null
    private var mIsScene: Boolean = false
    private lateinit var iv_back: ImageView
    private lateinit var tv_header_title: TextView
    private lateinit var toolbar: Toolbar
    private lateinit var webview: WebView
    override fun onResume() {
        super.onResume()
        LoggerUtils.d("WebviewCommonActivity--onResume")
    }
    @SuppressLint("SetJavaScriptEnabled", "JavascriptInterface")
    override fun initData() {
        iv_back = findViewById(R.id.iv_back)
        tv_header_title = findViewById(R.id.tv_header_title)
        toolbar = findViewById(R.id.toolbar)
        webview = findViewById(R.id.webview)
        iv_back.setOnClickListener {
            finish()
        }
        val intent = getIntent()
        if (intent != null) {
            mUri = intent.getStringExtra("DATA")
            mTitle = intent.getStringExtra("TITLE")
            mIsScene = intent.getBooleanExtra("isScene", false)
        }
        // A missing extra only shows a toast and leaves the page blank. An empty title is allowed
        // and hides the toolbar instead.
        if (mUri != null && mTitle != null){
            LoggerUtils.d("webview加载的地址---$mTitle：$mUri")
            mTitle?.apply {
                if (TextUtils.isEmpty(this)) {
                    toolbar.visibility = View.GONE
                } else {
                    tv_header_title.text = this
                }
            }
            with(webview){
                // Each open starts with the WebView cache, the X5 cache and all cookies cleared,
                // so no session carries over from an earlier page.
                clearCache(true)
                QbSdk.clearAllWebViewCache(this@WebviewCommonActivity, true)
                CookieManager.getInstance().removeAllCookies(null)
                WebviewHardwareAccelerateUtils.accelerate(this@WebviewCommonActivity)
                // Page scripts reach the methods marked @JavascriptInterface as window.circle, for
                // example window.circle.closeWebview().
                addJavascriptInterface(this@WebviewCommonActivity, "circle")
                loadUrl(mUri)
                webViewClient = object : WebViewClient() {
                    override fun onPageFinished(webView: WebView, url: String) {
                        super.onPageFinished(webView, url)
                        // Network images are unblocked once the page finishes, and the loading
                        // indicator is then dismissed.
                        webview.settings.apply {
                            blockNetworkImage = false
                        }
                        this@WebviewCommonActivity.dismissLoading()
                    }
                    override fun onPageStarted(view: WebView, url: String, favicon: Bitmap?) {
                        super.onPageStarted(view, url, favicon)
                    }
                    override fun shouldOverrideUrlLoading(webView: WebView, url: String): Boolean {
                        return super.shouldOverrideUrlLoading(webView, url)
                    }
                    override fun onLoadResource(webView: WebView, url: String) {
                        super.onLoadResource(webView, url)
                    }
                    override fun onFormResubmission(
                        view: WebView?,
                        dontResend: Message?,
                        resend: Message?
                    ) {
                        // When a resend message is present, form data is always posted again
                        // instead of asking the user.
                        if (resend != null) {
                            resend.sendToTarget();
                        } else {
                            super.onFormResubmission(view, dontResend, resend);
                        }
                    }
                }
                webChromeClient = object : WebChromeClient() {
                    override fun onJsAlert(
                        view: WebView,
                        url: String,
                        message: String,
                        result: JsResult
                    ): Boolean {
                        return super.onJsAlert(view, url, message, result)
                    }
                }
            }
        }else{
            showToast("地址异常")
        }
    }

    @JavascriptInterface
    fun closeWebview(){
        finish()
    }

    /**
     * Called from page script: opens HomeActivity on index 0 with OBTAIN_SPACE set, then closes
     * this screen.
     */
    @JavascriptInterface
    fun obtainCloudFreeSpace(){
        LoggerUtils.d("obtainCloudFreeSpace")
        val intent = Intent(this, HomeActivity::class.java)
        intent.putExtra("INDEX", 0)
        intent.putExtra("OBTAIN_SPACE", true)
        startActivity(intent)
        finish()
    }

    override fun getLayoutId(): Int = R.layout.activity_webview_common
    override fun onBackPressed() {
        // Back first walks the WebView history and closes the activity only when there is no
        // earlier page.
        if (webview.canGoBack()) {
            webview.goBack()
        } else {
            super.onBackPressed()
        }
    }

   override fun onDestroy() {
        // Child views are removed before destroy so the WebView is torn down empty.
        webview.removeAllViews()
        webview.destroy()
        super.onDestroy()
    }



    /**
     * Unlike WebviewActivity.startActivity, the argument order is (title, uri). With isScene set,
     * HomeActivity is placed beneath this screen.
     */
    companion object{
        /**
         * @param isScene 为true时在首页之上打开
         */
       fun startActivity(context: Context, title: String, uri: String,isScene:Boolean=false) {
            val intent = Intent(context, WebviewCommonActivity::class.java)
           intent.putExtra("DATA", uri)
           intent.putExtra("TITLE", title)
           intent.putExtra("isScene", isScene)
           if (isScene){
               context.startActivities(arrayOf(Intent(context, HomeActivity::class.java), Intent(intent)))
           }else{
               context.startActivity(intent)
           }
        }
    }
}

package com.zh.thinnas.ui.activity

import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Build
import android.text.TextUtils
import com.tencent.smtt.sdk.ValueCallback
import com.tencent.smtt.sdk.WebChromeClient
import com.tencent.smtt.sdk.WebView
import com.tencent.smtt.sdk.WebViewClient
import com.zh.thinnas.R
import com.zh.thinnas.base.BaseActivity
import com.zh.thinnas.constant.UrlConstant
import com.zh.thinnas.utils.LoggerUtils
import com.zh.thinnas.utils.UriUtils
import java.io.File
import java.net.URLEncoder

class FeedbackActivity : BaseActivity() {

    private lateinit var webview: WebView

    /**
     * Pending callback for the page's current file input; it is null when no chooser is open.
     * onShowFileChooser sets it and each answer clears it.
     */
    private var mUploadMessage: ValueCallback<Array<Uri>>? = null
    private val FILECHOOSER_RESULTCODE: Int = 300

    /**
     * A new intent reruns initData, which posts the page again and installs fresh clients on the
     * same view.
     */
    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        initData()
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_discover
    }

    override fun initData() {
        webview = findViewById(R.id.webview)
        mLayoutStatusView?.showLoading()

        // If UrlConstant.user holds no user, nothing is loaded and the status view stays in its
        // loading state.
        val mUserInfoBean = UrlConstant.user.value
        if (mUserInfoBean != null) {
            webview.settings.javaScriptEnabled = true
            webview.settings.domStorageEnabled = true
            // Each field is URL-encoded as UTF-8 so spaces or '&' in a value cannot split the form
            // body. A null field becomes the text "null" because it is put into a string before
            // encoding.
            val value =
                "nickname=${URLEncoder.encode("${mUserInfoBean.loginName}", "UTF-8")}&avatar=${URLEncoder.encode("${mUserInfoBean.headImgUrl}", "UTF-8")}&openid=${URLEncoder.encode("${mUserInfoBean.uid}", "UTF-8")}"
            webview.postUrl(
                "https://support.qq.com/product/YOUR_PRODUCT_ID?d-wx-push=1",
                value.toByteArray()
            )
            LoggerUtils.d("图小巢地址：${webview.url}")
            webview.webViewClient = object : WebViewClient() {
                override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
                    // Returning false for a null URL lets the view handle it normally.
                    url ?: return false

                    return kotlin.runCatching {
                        // 跳转微信
                        if (url.startsWith("weixin://")) {
                            startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
                            return true
                        }
                        view?.loadUrl(url)
                    }.isSuccess
                }

                override fun onPageFinished(view: WebView?, url: String?) {
                    super.onPageFinished(view, url)
                    mLayoutStatusView?.showContent()
                }

                override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
                    super.onPageStarted(view, url, favicon)
                }
            }

            webview.webChromeClient = object : WebChromeClient() {
                override fun onShowFileChooser(
                    webView: WebView?,
                    filePathCallback: ValueCallback<Array<Uri>>,
                    fileChooserParams: FileChooserParams?
                ): Boolean {
                    // A callback that is still pending gets null first, which releases the earlier
                    // file input before the new callback replaces it.
                    mUploadMessage?.onReceiveValue(null)
                    LoggerUtils.d("file chooser params：$fileChooserParams")
                    mUploadMessage = filePathCallback
                    val intent = Intent(Intent.ACTION_GET_CONTENT)
                    intent.addCategory(Intent.CATEGORY_OPENABLE)
                    if (fileChooserParams != null && fileChooserParams.acceptTypes != null) {
                        var acceptTypes: Array<String> = fileChooserParams.acceptTypes
                        if (acceptTypes.isNotEmpty()) {
                            intent.type = fileChooserParams.acceptTypes[0]
                        } else {
                            intent.type = "*/*"
                        }
                    } else {
                        intent.type = "*/*"
                    }
                    startActivityForResult(
                        Intent.createChooser(intent, "File Chooser"),
                        FILECHOOSER_RESULTCODE
                    )
                    // Returning true tells the view that the callback will be answered later, from
                    // onActivityResult.
                    return true
                }

                override fun onProgressChanged(view: WebView?, newProgress: Int) {
                    super.onProgressChanged(view, newProgress)

                    // Content is shown once loading reaches 80%, which can happen before
                    // onPageFinished fires.
                    if (newProgress >= 80) {
                        mLayoutStatusView?.showContent()
                    }
                }

            }

        }
    }

    override fun onDestroy() {
        webview.removeAllViews()
        webview.destroy()
        super.onDestroy()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == FILECHOOSER_RESULTCODE) {
            if (RESULT_OK == resultCode) {
                if (mUploadMessage == null) {
                    return
                }
                // With RESULT_OK but null data this block does nothing, and the lines at the end
                // answer null.
                if (data != null) {
                    var result = data.data
                    if (result == null) {
                        mUploadMessage?.onReceiveValue(null)
                        mUploadMessage = null
                        return
                    }
                    LoggerUtils.d("onActivityResult" + result)

                    val path: String = UriUtils.getImagePath(this, data)
                    if (TextUtils.isEmpty(path)) {
                        mUploadMessage?.onReceiveValue(null)
                        mUploadMessage = null
                        return
                    }
                    result = Uri.fromFile(File(path))

                    LoggerUtils.d("onActivityResult after parser uri :" + result)

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        mUploadMessage?.onReceiveValue(arrayOf(result))
                    } else {
                        mUploadMessage?.onReceiveValue(arrayOf(result))
                    }
                    mUploadMessage = null
                }
            }
            // This runs after a cancel and after every branch that did not return. After a file
            // was delivered, mUploadMessage is already null, so it does nothing. Otherwise the
            // page gets null, so its file input is not left waiting.
            mUploadMessage?.onReceiveValue(null)
            mUploadMessage = null
        }
    }
}

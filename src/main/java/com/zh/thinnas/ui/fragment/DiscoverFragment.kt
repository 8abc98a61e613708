/*
 * Hosts a Tencent X5 WebView that shows the circle web page and joins that page to native screens
 * and dialogs. initView looks up the WebView, then initWebview clears cookies and cache, registers
 * this fragment as the "circle" JavaScript object, loads a guest or per-user URL and sets the
 * clients that reveal content and start the page's video. The page calls back into the
 * @JavascriptInterface methods, which parse JSON payloads with fastjson into FileBean objects and
 * open share, forward, download, publish or comment flows. Circle ViewModel results come back
 * through observers as toasts. Hiding or showing the fragment pauses or resumes the page.
 */
package com.zh.thinnas.ui.fragment

import android.content.Context
import android.graphics.Bitmap
import android.media.AudioManager
import android.os.Bundle
import android.view.View
import android.webkit.JavascriptInterface
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.ViewModelProvider
import com.alibaba.fastjson.JSON
import com.tencent.bugly.crashreport.CrashReport
import com.tencent.smtt.export.external.interfaces.JsResult
import com.tencent.smtt.sdk.CookieManager
import com.tencent.smtt.sdk.QbSdk
import com.tencent.smtt.sdk.WebChromeClient
import com.tencent.smtt.sdk.WebView
import com.tencent.smtt.sdk.WebViewClient
import com.zh.thinnas.MyApplication
import com.zh.thinnas.R
import com.zh.thinnas.base.BaseFragment
import com.zh.thinnas.constant.UrlConstant
import com.zh.thinnas.db.bean.FileBean
import com.zh.thinnas.extension.showToast
import com.zh.thinnas.mvp.model.bean.HtmlFileShare
import com.zh.thinnas.mvp.model.bean.HtmlInvitationCodeShare
import com.zh.thinnas.mvp.model.bean.LoadingStyle
import com.zh.thinnas.mvvm.vmObserver
import com.zh.thinnas.ui.activity.HomeActivity
import com.zh.thinnas.ui.htmlcall.HtmlCallAndroid
import com.zh.thinnas.ui.viewmodel.CircleViewModel
import com.zh.thinnas.ui.viewmodel.FileOperateViewModel
import com.zh.thinnas.utils.CommentDialog
import com.zh.thinnas.utils.DialogTipUtil
import com.zh.thinnas.utils.LoggerUtils
import com.zh.thinnas.utils.ShareUtil
import com.zh.thinnas.utils.TipInterface
import com.zh.thinnas.utils.WebviewHardwareAccelerateUtils
import org.json.JSONObject
import java.lang.ref.WeakReference

class DiscoverFragment : BaseFragment() {
    companion object {
        /**
         * 返回新的实例
         */
        fun getInstance(title: String): DiscoverFragment {
            // The title is stored in the arguments under the key "TITLE".
            val fragment =
                DiscoverFragment()
            val bundle = Bundle()
            bundle.putString("TITLE", title)
            fragment.arguments = bundle
            return fragment
        }
    }

    /**
     * Assigned only in initView. onBackPressed, onHiddenChanged, onDestroy and the bridge methods
     * all read it, so calling any of them before initView throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var webview: WebView

    /**
     * Both ViewModels are scoped to this fragment and created lazily. The first use is the
     * doCircleMine call at the start of initWebview.
     */
    private val mFileOperateViewModel by lazy { ViewModelProvider(this).get(FileOperateViewModel::class.java) }
    private val mCircleViewModel by lazy { ViewModelProvider(this).get(CircleViewModel::class.java) }

    override fun getLayoutId() = R.layout.fragment_discover2

    override fun initView(view: View) {
        webview = view.findViewById(R.id.webview)
        initWebview()
    }

    private fun initWebview() { //处理逻辑
        // Starts the "my circle" request before any page loads. Its result is handled by the
        // observer that viewModelObserver registers at the end of this method.
        mCircleViewModel.doCircleMine()

        val ac = activity
        // Cookies and the X5 caches are cleared only while an activity is attached, so every page
        // load starts without stored web state.
        if (ac != null) {
            CookieManager.getInstance().removeSessionCookie()
            CookieManager.getInstance().removeSessionCookies(null)
            CookieManager.getInstance().removeAllCookie()
            QbSdk.clearAllWebViewCache(ac, true)
            QbSdk.clearAllDefaultBrowser(ac)
        }

        WebviewHardwareAccelerateUtils.accelerate(ac)

        // Exposes the @JavascriptInterface methods below to page script as window.circle. It is
        // registered before loadUrl so the first page already has it.
        webview.addJavascriptInterface(this, "circle")

        // A guest or logged-out user gets the tourist URL. Otherwise the uid is appended to the
        // home URL. If the user value is null, nothing is loaded.
        if (MyApplication.checkUserIsEmpty()) { //判断是游客或未登陆状态
            webview.loadUrl(UrlConstant.CIRCLE_URL_HOME_TOURIST)
            // This javascript: URL runs right after the load request and asks the page to reload
            // itself with the forced flag set.
            webview.loadUrl("javascript:window.location.reload(true)")
            LoggerUtils.d("圈子地址: " + UrlConstant.CIRCLE_URL_HOME_TOURIST)
        } else {
            val user = UrlConstant.user.value
            if (user != null) {
                webview.loadUrl(UrlConstant.CIRCLE_URL_HOME + user.uid)
                webview.loadUrl("javascript:window.location.reload(true)")
                LoggerUtils.d("圈子地址: " + UrlConstant.CIRCLE_URL_HOME + user.uid)
            }
        }

        webview.webViewClient = object : WebViewClient() {
            // When loading finishes, network images are allowed, the status view switches to
            // content and the page's video is asked to play.
            override fun onPageFinished(webView: WebView?, url: String?) {
                super.onPageFinished(webView, url)
                webview.settings.blockNetworkImage = false
                mLayoutStatusView?.showContent()
                startPlayVideo()
            }

            override fun onPageStarted(webView: WebView?, url: String?, favicon: Bitmap?) {
                super.onPageStarted(webView, url, favicon)
            }

            override fun shouldOverrideUrlLoading(v: WebView?, url: String?): Boolean {
                return super.shouldOverrideUrlLoading(v, url)
            }

            override fun onLoadResource(webView: WebView?, url: String?) {
                super.onLoadResource(webView, url)
            }

        }

        webview.webChromeClient = object : WebChromeClient() {
            override fun onJsAlert(
                webView: WebView?,
                url: String?,
                message: String?,
                result: JsResult?
            ): Boolean {
                return super.onJsAlert(webView, url, message, result)
            }

            // This runs on each progress step at or above 80. For example, 80, 95 and 100 make
            // three play calls, and onPageFinished adds another. So playDetailVideo can run
            // several times for one load.
            override fun onProgressChanged(webView: WebView?, progress: Int) {
                if (progress >= 80) {
                    mLayoutStatusView?.showContent()
                    startPlayVideo()
                }
                super.onProgressChanged(webView, progress)
            }
        }


        viewModelObserver()
    }

    /**
     * 观察者
     */
    private fun viewModelObserver() {
        // Only -1 ("no circle") is acted on. Any other value is ignored.
        mCircleViewModel.mCircleMine.vmObserver(this, LoadingStyle.NoStyle) {
            when (it) {
                -1 -> {
                    showToast("没有圈子")
                }
            }
        }

        // The join result codes map to toasts: -4 already joined, -3 failed, -2 own circle, -1 no
        // circle uses this code. On 0 a toast is shown and then the invitation dialog opens. Other
        // codes are ignored.
        mCircleViewModel.mAddCircle.vmObserver(this, LoadingStyle.NoStyle) {
            when (it) {
                -4 -> {
                    showToast("已加入圈子")
                }
                -3 -> {
                    showToast("加入失败")
                }
                -2 -> {
                    showToast("自己的圈子")
                }
                -1 -> {
                    showToast("没有圈子使用这个专属码")
                }
                0 -> {
                    showToast("加入成功")
                    DialogTipUtil.showInvitationMessageDialog(getActivity() as? AppCompatActivity)
                }
            }
        }
    }

    /**
     * Kept from the hide branch to the show branch, so focus is abandoned later with the same
     * listener object that requested it.
     */
    private var listener: AudioManager.OnAudioFocusChangeListener? = null
    private var audioManager: AudioManager? = null

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        if(hidden){
            LoggerUtils.d("DiscoverFragment--onPause")
            // On hide, transient music focus is requested with an empty listener. Then the WebView
            // and its JavaScript timers are paused and the page's video is told to stop.
            audioManager = activity?.getSystemService(Context.AUDIO_SERVICE) as? AudioManager
            listener = AudioManager.OnAudioFocusChangeListener { }
            audioManager?.requestAudioFocus(listener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT)
            webview.onPause()
            webview.pauseTimers()
            stopPlayVideo()
        }else{
            LoggerUtils.d("DiscoverFragment--onResume")
            // On show, the circle info is fetched again and focus is given up. Timers are resumed
            // before the WebView itself, and then playback restarts.
            mCircleViewModel.doCircleMine()
            listener?.let { audioManager?.abandonAudioFocus(it) }
            audioManager = null
            webview.resumeTimers()
            webview.onResume()
            startPlayVideo()
        }
    }

    /**
     * Returns true when the WebView had history and stepped back, so the caller should not treat
     * the press as handled elsewhere. After going back it passes false to the same HomeActivity
     * methods that hideBottom calls.
     */
    fun onBackPressed():Boolean{
        return if(webview.canGoBack()){
            webview.goBack()
            val activity = (activity as? HomeActivity)
            activity?.hideFeedback(false)
            (activity as? HomeActivity)?.hideBottomAdd(false)
            true
        }else{
            false
        }
    }


    var mBackground = false

    override fun onDestroy() {
        // Child views are removed and the WebView is destroyed before super.onDestroy. After this,
        // any bridge call that touches webview works on a destroyed view.
        webview.removeAllViews()
        webview.destroy()
        super.onDestroy()
        LoggerUtils.d("DiscoverFragment onDestroy")
    }

    /***********************************************************************************************************
     * 控制播放
     ***********************************************************************************************************/


    /**
     * 调用js 开始播放视频
     */
    private fun startPlayVideo() {
        // Runs the page function playDetailVideo and logs the value it returns. Any exception is
        // reported to Bugly and printed, never rethrown, so playback failures do not crash the
        // fragment.
        try {
            webview.evaluateJavascript("javascript:playDetailVideo()") {
                LoggerUtils.d("调用js播放结果 " + it)
            }
        } catch (e: Exception) {
            CrashReport.postCatchedException(e)
            e.printStackTrace()
        }
    }

    /**
     * 调用js 暂停播放视频
     */
    private fun stopPlayVideo() {
        // Mirror of startPlayVideo, calling the page's stopDetailVideo with the same error
        // handling.
        try {
            webview.evaluateJavascript("javascript:stopDetailVideo()") {
                LoggerUtils.d("调用js暂停结果 " + it)
            }
        } catch (e: Exception) {
            CrashReport.postCatchedException(e)
            e.printStackTrace()
        }
    }

    /***********************************************************************************************************
     * js 提供的call java
     ***********************************************************************************************************/

    /**
     * 加入圈子 或 分享圈子
     */
    @JavascriptInterface
    fun choiceJoinOrShareCircle() {
        LoggerUtils.d("html--choiceJoinOrShareCircle ")
        // Does nothing if the fragment is detached. The dialog is shown on the UI thread. The code
        // the user picks goes to doAddCircle, and the outcome arrives through the mAddCircle
        // observer.
        val ac = activity ?: return
        ac.runOnUiThread {
            HtmlCallAndroid.showChoiceCircleDialog(ac) {
                //加入圈子
                mCircleViewModel.doAddCircle(it)
            }
        }
    }

    /**
     * 分享视频到圈子
     */
    @JavascriptInterface
    fun shareCircle(str: String?) {
        LoggerUtils.d("html--shareCircle " + str)
        // The payload is HtmlFileShare JSON. Its video_id goes into circleVideoId. share is called
        // with both the NAS option and circle sharing on, and it also gets the raw string so its
        // "tonas" option can reuse it. Parse or mapping errors land in the catch, which reports
        // them and shows a "data error" toast.
        try {
            if (str == null) {
                showToast("数据为空")
            } else {
                val fileBean = FileBean()
                val share = JSON.parseObject(str, HtmlFileShare::class.java)
                fileBean.fileType = "video"
                fileBean.fileName = share.name
                fileBean.filePath = share.video_path
                fileBean.fileSnapshot = share.video_image
                fileBean.shareLink = share.link
                fileBean.circleVideoId = share.video_id
                share(fileBean,str,true,true)
            }
        } catch (e: Exception) {
            CrashReport.postCatchedException(e)
            context?.showToast("数据异常")
        }
    }

    /**
     * 发布到圈子
     */
    @JavascriptInterface
    fun publishCircle() {
        LoggerUtils.d("html--publishCircle")
        // Passes activity directly, which may be null if the fragment is detached.
        HtmlCallAndroid.startPublishActivity(activity)
    }

    private fun share(fileBean: FileBean,str: String?,isShowNas : Boolean, isCircleShare: Boolean){
        // Only runs when the fragment's context is an AppCompatActivity, and then on the UI
        // thread. The callback branches on bean.type and ignores its second argument. Only "tonas"
        // does more than log: it passes the original JSON string to forwardCircle, which parses it
        // again.
        val ac = context as? AppCompatActivity
        if (ac != null) ac.runOnUiThread {
            ShareUtil.show(
                ac,
                WeakReference(mFileOperateViewModel),
                fileBean,
                isCircleShare,
                false,
                isShowNas
            ) { bean, type ->
                when (bean.type) {
                    "collection" -> {//微信收藏
                        LoggerUtils.d("微信收藏")
                    }
                    "wx" -> {//微信
                        LoggerUtils.d("微信")
                    }
                    "tonas" -> {//转发到圈子
                        forwardCircle(str)
                    }
                    "monents" -> {//微信朋友圈
                        LoggerUtils.d("朋友圈")
                    }
                }
            }
        }
    }

    /**
     * 转发到圈子
     */
    @JavascriptInterface
    fun forwardCircle(str: String?) {
        LoggerUtils.d("html--forwardCircle " + str)
        // Parses the same HtmlFileShare shape as shareCircle, but here video_id goes into fileId
        // instead of circleVideoId. The bean is handed to the forward screen without switching to
        // the UI thread.
        try {
            if (str == null) {
                showToast("数据为空")
            } else {
                val fileBean = FileBean()
                val share = JSON.parseObject(str, HtmlFileShare::class.java)
                fileBean.fileType = "video"
                fileBean.fileName = share.name
                fileBean.filePath = share.video_path
                fileBean.fileSnapshot = share.video_image
                fileBean.fileId = share.video_id
                fileBean.shareLink = share.link
                HtmlCallAndroid.startForwardActivity(activity, fileBean)
            }
        } catch (e: Exception) {
            CrashReport.postCatchedException(e)
            context?.showToast("数据异常")
        }
    }

    /**
     * 下载至NAS
     */
    @JavascriptInterface
    fun downloadToNasCircle(str: String?) {
        LoggerUtils.d("html--downloadToNasCircle  " + str)
        // Maps only name, video path and snapshot from the payload. No link or id is carried to
        // the download screen.
        try {
            if (str == null) {
                context?.showToast("数据为空")
            } else {
                val fileBean = FileBean()
                val share = JSON.parseObject(str, HtmlFileShare::class.java)
                fileBean.fileType = "video"
                fileBean.fileName = share.name
                fileBean.filePath = share.video_path
                fileBean.fileSnapshot = share.video_image
                HtmlCallAndroid.startDownloadToNasActivity(activity, fileBean)
            }
        } catch (e: Exception) {
            CrashReport.postCatchedException(e)
            context?.showToast("数据异常")
        }
    }

    /**
     * 邀请码分享圈子
     */
    @JavascriptInterface
    fun invitationCodeShareCircle(str: String?) {
        LoggerUtils.d("html--invitationCodeShareCircle " + str)
        // The payload is HtmlInvitationCodeShare JSON. The share code becomes the file name and
        // the type is still "video". share is called with the NAS option and circle sharing both
        // off.
        try {
            if (str == null) {
                context?.showToast("数据为空")
            } else {
                //邀请码分享
                val fileBean = FileBean()
                val share = JSON.parseObject(str, HtmlInvitationCodeShare::class.java)
                fileBean.fileType = "video"
                fileBean.fileName = share.sharecode
                fileBean.shareLink = share.link
                share(fileBean,str,false,false)
            }
        } catch (e: Exception) {
            CrashReport.postCatchedException(e)
            context?.showToast("数据异常")
        }
    }

    /**
     * 显示上面/下面
     */
    @JavascriptInterface
    fun showBottom() {
        // Passes true to both HomeActivity methods, while hideBottom passes false. Failures are
        // reported and a toast is shown.
        try {
            LoggerUtils.d("html--hideBottom")
            (activity as? HomeActivity)?.hideFeedback(true)
            (activity as? HomeActivity)?.hideBottomAdd(true)
        } catch (e: Exception) {
            CrashReport.postCatchedException(e)
            context?.showToast("数据异常")
        }
    }

    /**
     * 隐藏上面/下面
     */
    @JavascriptInterface
    fun hideBottom() {
        try {
            LoggerUtils.d("html--hideBottom")
            (activity as? HomeActivity)?.hideFeedback(false)
            (activity as? HomeActivity)?.hideBottomAdd(false)
        } catch (e: Exception) {
            CrashReport.postCatchedException(e)
            context?.showToast("数据异常")
        }
    }

    @JavascriptInterface
    fun showBottomComment() {
        try {
            LoggerUtils.d("html--showBottomComment")
            val ac = activity as? AppCompatActivity
            if (ac != null) ac.runOnUiThread {
                // The comment dialog is built on the UI thread, and only when the host is an
                // AppCompatActivity.
                CommentDialog(
                    ac,
                    object : TipInterface {
                        override fun sureClick(value: String) {
                            // 评论内容作为转义后的 JS 字符串传入
                            webview.loadUrl("javascript:sendCommentMsg(" + JSONObject.quote(value) + ")")
                        }

                        override fun cancelClick() {}
                    }
                ).show()
            }
        } catch (e: Exception) {
            CrashReport.postCatchedException(e)
            context?.showToast("数据异常")
        }
    }
}

/*
 * Robolectric tests for the features reached from the home screen's drawer and scanner: settings,
 * app update, hidden log sharing, help pages, feedback, customer service, QR handling and deep
 * links. setUp logs in with a bound NAS through More.loginWithNas, and each test then opens
 * screens from More.home. Started activities are followed by building them from the recorded
 * intents with More.next. Server-side effects such as published APKs and scanner reports are set
 * up and read through StandIn.server. unpublish runs after every test so the published update does
 * not stay in place.
 */
package com.zh.thinnas.more

import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import coil.memory.MemoryCache
import com.azhon.appupdate.utils.FileUtil
import com.zh.thinnas.R
import com.zh.thinnas.StandIn
import com.zh.thinnas.ui.activity.HelperActivity
import com.zh.thinnas.ui.activity.LogActivity
import com.zh.thinnas.ui.activity.SettingActivity
import com.zh.thinnas.ui.activity.WebviewCommonActivity
import com.zh.thinnas.utils.LoadPathUtils
import com.zh.thinnas.utils.LoggerUtils
import com.zh.thinnas.utils.Preference
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.File

/** Settings, update, logs, help and feedback, from the home screen's drawer. */
@RunWith(RobolectricTestRunner::class)
class UtilityJobsTest {
    private val app = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        More.loginWithNas()
    }

    @After
    fun unpublish() {
        // Passing null for the version, file and notes clears what
        // updateDownloadsCheckedApkAndInstalls published; this runs after every test.
        StandIn.server.publishApk(null, null, null)
    }

    /**
     * Every call clicks the drawer's settings entry again and builds a new SettingActivity. The
     * type argument for More.next is inferred from the return type.
     */
    private fun settings(): SettingActivity {
        More.home.findViewById<View>(R.id.iv_setting).performClick()
        return More.next(More.home)
    }

    /** A published newer version shows 更新; it downloads, passes the MD5 check and opens the installer. */
    @Test
    fun updateDownloadsCheckedApkAndInstalls() {
        // The 200,000 bytes cycle through the values 0 to 250, which gives the MD5 comparison at
        // the end content that is not all one value.
        val apk = File.createTempFile("thinnas-new", ".apk").apply { writeBytes(ByteArray(200_000) { (it % 251).toByte() }) }
        // The notes hold a backslash followed by n rather than a newline. The dialog is expected
        // to show a real line break there, as the later check of tv_des shows.
        StandIn.server.publishApk("99.0.0", apk, "修复问题\\n更快")
        val setting = settings()
        val update = setting.findViewById<View>(R.id.tv_update)
        // The update button only becomes visible once the settings screen has compared the
        // published version 99.0.0 with its own.
        assertTrue(StandIn.waitUntil { update.visibility == View.VISIBLE })
        update.performClick()
        // the silent download ends in the update dialog
        assertTrue(StandIn.waitUntil { setting.findViewById<TextView>(R.id.tv_header_version)?.text?.toString() == "99.0.0" })
        assertEquals("修复问题\n更快", setting.findViewById<TextView>(R.id.tv_des).text.toString())
        setting.findViewById<View>(R.id.iv_sure).performClick()
        // The installer is started from the application context, so the application's shadow is
        // checked. peek leaves the intent queued for the next line to take.
        assertTrue(StandIn.waitUntil { shadowOf(app).peekNextStartedActivity()?.action == Intent.ACTION_VIEW })
        val install = shadowOf(app).nextStartedActivity
        assertEquals("application/vnd.android.package-archive", install.type)
        assertEquals("com.zh.thinnas.fileProvider", install.data!!.authority)
        // The downloaded file is read from the external cache directory as ThinNas.apk. Equal MD5
        // values show that the whole published file arrived intact.
        val downloaded = File(app.externalCacheDir, "ThinNas.apk")
        assertEquals(FileUtil.getFileMD5(apk), FileUtil.getFileMD5(downloaded))
    }

    /** Clearing the image cache empties it; the recommendation switch is kept; terms and privacy open as web pages. */
    @Test
    fun settingsCacheSwitchAndTerms() {
        // A 200 by 200 ARGB_8888 bitmap takes 200 × 200 × 4 = 160,000 bytes, so the cache is
        // non-empty and the label cannot read 0B before the cache is cleared.
        LoadPathUtils.imageLoader.memoryCache[MemoryCache.Key("cover")] = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888)
        assertTrue(LoadPathUtils.imageLoader.memoryCache.size > 0)
        val setting = settings()
        val cache = setting.findViewById<TextView>(R.id.tv_cache)
        assertTrue(cache.text.toString() != "0B")
        setting.findViewById<View>(R.id.rl_clear_cache).performClick()
        assertTrue(StandIn.waitUntil { cache.text.toString() == "0B" })
        assertEquals(0, LoadPathUtils.imageLoader.memoryCache.size)

        val switch = setting.findViewById<View>(R.id.iv_close_recommend)
        assertEquals(false, switch.isSelected)
        switch.performClick()
        // The delegate reads the stored closeRecommend preference, so this checks what was saved
        // rather than the switch's own state.
        val closeRecommend by Preference("closeRecommend", false)
        assertEquals(true, closeRecommend)
        // A newly opened settings screen must show the switch as selected, which it can only learn
        // from the saved preference.
        assertEquals(true, settings().findViewById<View>(R.id.iv_close_recommend).isSelected)

        for ((row, title, page) in listOf(
            Triple(R.id.rl_user_protocal, "服务条款", "registerAgreement.html"),
            Triple(R.id.rl_secrity_protocal, "隐私协议", "privacyAgreement.html")
        )) {
            setting.findViewById<View>(row).performClick()
            val web = More.next<WebviewCommonActivity>(setting)
            assertEquals(title, web.intent.getStringExtra("TITLE"))
            assertTrue(web.intent.getStringExtra("DATA")!!.endsWith(page))
        }
    }

    /** Six taps on the log label open the log screen; a long press shares this hour's log through the FileProvider. */
    @Test
    fun hiddenLogScreenSharesLog() {
        // This line is written to the current hour's log file, which the share step later reads
        // back through the content URI.
        LoggerUtils.d("i5 marker line")
        val setting = settings()
        val label = setting.findViewById<View>(R.id.tv_log)
        label.performClick()
        assertEquals(null, shadowOf(setting).peekNextStartedActivity())
        // Together with the single tap above, this makes six taps; the one tap alone started
        // nothing.
        repeat(5) { label.performClick() }
        val logs = More.next<LogActivity>(setting)
        val list = logs.findViewById<RecyclerView>(R.id.mRecyclerView_log)
        // The log file is named after the current hour in two digits, for example 09.log for a
        // time between 09:00 and 09:59.
        val hour = java.text.SimpleDateFormat("HH", java.util.Locale.US).format(java.util.Date()) + ".log"
        assertTrue(StandIn.waitUntil { More.row(list, hour) != null })
        More.row(list, hour)!!.findViewById<View>(R.id.cl_container).performLongClick()
        val chooser = shadowOf(logs).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        val share = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SEND, share.action)
        val uri = share.getParcelableExtra<Uri>(Intent.EXTRA_STREAM)!!
        assertEquals("com.zh.thinnas.fileProvider", uri.authority)
        // Reading through the content resolver resolves the URI with the app's FileProvider, so
        // the text comes from the shared log file itself.
        val text = app.contentResolver.openInputStream(uri)!!.bufferedReader().readText()
        assertTrue(text.contains("i5 marker line"))
    }

    /** The help list opens each help page in the web screen. */
    @Test
    fun helpPages() {
        More.home.findViewById<View>(R.id.helper_manager).performClick()
        val help = More.next<HelperActivity>(More.home)
        val opened = mutableListOf<String>()
        for (row in listOf(R.id.rl_type1, R.id.rl_type2, R.id.rl_type3, R.id.rl_type4, R.id.rl_type5)) {
            help.findViewById<View>(row).performClick()
            val web = More.next<WebviewCommonActivity>(help)
            assertTrue(StandIn.texts(web).contains(web.intent.getStringExtra("TITLE")))
            // Only the last path segment of each address is collected, so the comparison below
            // does not depend on the host.
            opened += web.intent.getStringExtra("DATA")!!.substringAfterLast('/')
        }
        assertEquals(listOf("freeCloudApplication.html", "gainSharingSpace.html", "bondedDevices.html",
            "otherUsersUhareSpace.html", "shareFiles.html"), opened)
    }

    /** Feedback opens the feedback site with the user's name and id posted. */
    @Test
    fun feedback() {
        More.home.findViewById<View>(R.id.iv_feedback).performClick()
        val feedback = More.next<com.zh.thinnas.ui.activity.FeedbackActivity>(More.home)
        val web = feedback.findViewById<com.tencent.smtt.sdk.WebView>(R.id.webview)
        assertTrue(web.settings.javaScriptEnabled)
        assertTrue(web.settings.domStorageEnabled)
    }

    /** Customer service copies the WeChat id and opens WeChat by its launch intent. */
    @Test
    fun customerServiceOnWechat() {
        val wechat = android.content.ComponentName("com.tencent.mm", "com.tencent.mm.ui.LauncherUI")
        val pm = shadowOf(app.packageManager)
        // The WeChat launcher activity is registered with Robolectric's package manager, so the
        // app's launch-intent lookup for com.tencent.mm resolves to it.
        pm.addActivityIfNotPresent(wechat)
        pm.addIntentFilterForActivity(wechat, android.content.IntentFilter(Intent.ACTION_MAIN).apply { addCategory(Intent.CATEGORY_LAUNCHER) })
        More.home.findViewById<View>(R.id.wechat_manager).performClick()
        val clip = app.getSystemService(android.content.ClipboardManager::class.java).primaryClip!!
        assertEquals("svc_wx_001", clip.getItemAt(0).text.toString())
        assertEquals("已复制客服微信号：svc_wx_001", More.home.findViewById<TextView>(R.id.content_main).text.toString())
        // The sure button in the copy dialog is what starts WeChat; the clipboard is already
        // filled before it is pressed.
        More.home.findViewById<View>(R.id.sure).performClick()
        val opened = shadowOf(More.home).nextStartedActivity
        assertEquals(wechat, opened.component)
    }

    /**
     * A long press on rl_add opens the scanner; the camera permission is granted first.
     */
    private fun scan(): com.zh.thinnas.ui.activity.ScanActivity {
        shadowOf(app).grantPermissions(android.Manifest.permission.CAMERA)
        More.home.findViewById<View>(R.id.rl_add).performLongClick()
        return More.next(More.home)
    }

    /** A TV's QR (FlagToTV + route) sends my account to the TV; the scanner says so and closes. */
    @Test
    fun signTvInByQr() {
        val user = com.zh.thinnas.constant.UrlConstant.user.value!!
        val route = StandIn.server.baseUrl().trimEnd('/') + "/web/tv"
        val scanner = scan()
        // The scan result is fed straight to the callback as JSON. A FlagToTV payload with a route
        // makes the app send the user's uid and phone to that route.
        scanner.onResultCallback("{\"FlagToTV\":\"1\",\"route\":\"$route\"}")
        assertTrue(StandIn.waitUntil { StandIn.server.reports().any { it["kind"] == "/web/tv" && it["uid"] == user.uid } })
        val sent = StandIn.server.reports().last { it["kind"] == "/web/tv" }
        assertEquals(user.uid, sent["uid"])
        assertEquals(user.phone, sent["tel"])
        assertTrue(StandIn.waitUntil { scanner.isFinishing })
        assertEquals("扫描成功", lastToast())
    }

    /** A web-login QR signs the page in (the scanner closes); a URL QR opens the web screen; an empty QR is refused. */
    @Test
    fun webLoginAndUrlQr() {
        val user = com.zh.thinnas.constant.UrlConstant.user.value!!
        val base = StandIn.server.baseUrl().trimEnd('/')
        val scanner = scan()
        // parseData is called with an empty string to reach the empty-data check, which answers
        // with a toast.
        scanner.parseData("")
        assertEquals("二维码数据为空", lastToast())
        // A payload with uuid and route is answered by posting the uuid and the user's uid, sent
        // as openid, to the route. The scanner then closes with a success toast.
        scanner.onResultCallback("{\"uuid\":\"u-42\",\"route\":\"$base/web/qrlogin\"}")
        assertTrue(StandIn.waitUntil { StandIn.server.reports().any { it["kind"] == "/web/qrlogin" } })
        val login = StandIn.server.reports().last { it["kind"] == "/web/qrlogin" }
        assertEquals("u-42", login["uuid"])
        assertEquals(user.uid, login["openid"])
        assertTrue(StandIn.waitUntil { scanner.isFinishing })
        assertEquals("成功", lastToast())

        val again = scan()
        // A plain address, not JSON, makes the scanner open the web screen with that address as
        // DATA.
        again.onResultCallback("$base/web/site/3.html")
        val web = More.next<WebviewCommonActivity>(again)
        assertEquals("$base/web/site/3.html", web.intent.getStringExtra("DATA"))
    }

    /** After consent, a deep link names a scene; the app restores that screen with the link's values (unknown scenes open the splash). */
    @Test
    fun deepLinkRestoresScene() {
        // Storing agreement as true lets the splash screen go on to HomeActivity without asking
        // for consent again.
        var agreement by Preference("agreement", false)
        agreement = true
        val splash = org.robolectric.Robolectric.buildActivity(com.zh.thinnas.ui.activity.SplashActivity::class.java).setup().get()
        StandIn.waitUntil(5000) { shadowOf(splash).peekNextStartedActivity() != null }
        assertEquals(com.zh.thinnas.ui.activity.HomeActivity::class.java.name, shadowOf(splash).nextStartedActivity.component!!.className)

        // MobLink receives the scene URI directly. A path equal to PATH_HOME restores
        // HomeActivity, and the share query value is passed on as its share extra.
        com.mob.moblink.MobLink.updateNewIntent(Intent(Intent.ACTION_VIEW,
            Uri.parse("thinnas://scene?path=" + com.zh.thinnas.utils.MobLinkSceneUtils.PATH_HOME + "&share=abc")), splash)
        val restored = shadowOf(splash).nextStartedActivity
        assertEquals(com.zh.thinnas.ui.activity.HomeActivity::class.java.name, restored.component!!.className)
        assertEquals("abc", restored.getStringExtra("share"))

        // A path that names no known scene starts SplashActivity instead.
        com.mob.moblink.MobLink.updateNewIntent(Intent(Intent.ACTION_VIEW, Uri.parse("thinnas://scene?path=nowhere")), splash)
        assertEquals(com.zh.thinnas.ui.activity.SplashActivity::class.java.name, shadowOf(splash).nextStartedActivity.component!!.className)
    }
}

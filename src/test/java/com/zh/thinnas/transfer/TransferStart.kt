package com.zh.thinnas.transfer

import android.Manifest
import android.app.Activity
import android.content.Intent
import com.zh.thinnas.StandIn
import com.zh.thinnas.constant.UrlConstant
import com.zh.thinnas.db.bean.UserBean
import com.zh.thinnas.db.operation.UserDaoOpe
import com.zh.thinnas.file.FileManagerHelper
import com.zh.thinnas.ui.activity.HomeActivity
import com.zh.thinnas.ui.activity.SplashActivity
import com.zh.thinnas.utils.Preference
import org.junit.Assert.assertTrue
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** A logged-in start with a connected NAS space, as the transfer jobs begin. */
object TransferStart {
    const val PASSWORD = "secret1"
    private var phoneSeq = System.currentTimeMillis() % 1_000_000

    /** A new phone number per test, so server state never carries over. */
    fun newPhone(): String = "136" + (30_000_000 + phoneSeq++).toString()

    /** Clicks the last shown view with this id (the top dialog's, if a dialog has one). */
    fun click(activity: Activity, id: Int) {
        val out = mutableListOf<android.view.View>()
        fun walk(v: android.view.View) {
            if (v.id == id && v.isShown) out += v
            if (v is android.view.ViewGroup) for (i in 0 until v.childCount) walk(v.getChildAt(i))
        }
        StandIn.waitUntil(10_000) { out.clear(); walk(activity.window.decorView); out.isNotEmpty() }
        check(out.isNotEmpty()) { "no view ${activity.resources.getResourceEntryName(id)} on screen: " + StandIn.texts(activity) + " " + tree(activity.window.decorView) }
        out.last().performClick()
        StandIn.waitUntil(300) { false }
    }

    /** The view showing exactly this text (dialogs included), or null. */
    fun viewWithText(activity: Activity, text: String): android.widget.TextView? {
        var found: android.widget.TextView? = null
        fun walk(x: android.view.View) {
            if (found != null || x.visibility != android.view.View.VISIBLE) return
            if (x is android.widget.TextView && x.text.toString() == text) found = x
            if (x is android.view.ViewGroup) for (i in 0 until x.childCount) walk(x.getChildAt(i))
        }
        walk(activity.window.decorView)
        return found
    }

    /** The list row (a RecyclerView child) showing this text. */
    fun row(activity: Activity, text: String): android.view.View {
        var v: android.view.View = viewWithText(activity, text) ?: error("no \"$text\" in " + StandIn.texts(activity))
        while (v.parent !is androidx.recyclerview.widget.RecyclerView) v = v.parent as android.view.View
        return v
    }

    private fun tree(v: android.view.View, d: Int = 0): String =
        "\n" + "  ".repeat(d) + v.javaClass.simpleName + " " + (if (v.id > 0) runCatching { v.resources.getResourceEntryName(v.id) }.getOrDefault("") else "") +
            " vis=" + v.visibility + if (v is android.view.ViewGroup && d < 3) (0 until v.childCount).joinToString("") { tree(v.getChildAt(it), d + 1) } else ""

    /** The text of the last toast (plain or with a custom view), or null. */
    fun lastToast(): String? {
        val t = org.robolectric.shadows.ShadowToast.getLatestToast() ?: return null
        org.robolectric.shadows.ShadowToast.getTextOfLatestToast()?.let { if (it.isNotEmpty()) return it }
        fun find(v: android.view.View?): String? = when (v) {
            is android.widget.TextView -> v.text?.toString()
            is android.view.ViewGroup -> (0 until v.childCount).firstNotNullOfOrNull { find(v.getChildAt(it)) }
            else -> null
        }
        @Suppress("DEPRECATION")
        return find(t.view)
    }

    /** Seeds a user with a device and a space on the stand-in, saves the login as the app does; returns the space id. */
    fun seedUser(phone: String): String {
        val uid = StandIn.server.createUser(phone, PASSWORD)
        val space = StandIn.server.bindDeviceWithSpace(phone, "我的空间")
        saveLogin(uid, phone)
        return space
    }

    /** Seeds a user whose only space is the free cloud disk (as applied for in the app), saves the login. */
    fun seedCloudUser(phone: String) {
        val uid = StandIn.server.createUser(phone, PASSWORD)
        val c = java.net.URL(StandIn.server.baseUrl() + "jqkj/deviceId/addCloudSpace").openConnection() as java.net.HttpURLConnection
        c.requestMethod = "POST"
        c.doOutput = true
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded")
        c.outputStream.use { it.write("uid=$uid".toByteArray()) }
        check(c.responseCode == 200) { "addCloudSpace: ${c.responseCode}" }
        c.inputStream.use { it.readBytes() }
        saveLogin(uid, phone)
    }

    private fun saveLogin(uid: String, phone: String) {
        FileManagerHelper.changeSpace() // the app's own reset of the transfer queues, as on a space switch
        UrlConstant.user.value = null
        UrlConstant.deviceSpaceNas.value = null
        UrlConstant.TOKEN_CLOUD = ""
        Preference.clearPreference()
        val app = RuntimeEnvironment.getApplication()
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        UserDaoOpe.getInstance().insertOrReplace(UserBean().apply {
            this.uid = uid; this.phone = phone; passWord = PASSWORD; token = "token-$phone"
        })
        var savedPhone by Preference("phoneNum", "")
        savedPhone = phone
    }

    private val started = mutableListOf<org.robolectric.android.controller.ActivityController<*>>()

    private fun <T : Activity> start(c: org.robolectric.android.controller.ActivityController<T>): T = c.setup().get().also { started += c }

    /**
     * Destroys the activities a test started (call it @After): screens left alive would keep observing the app's
     * process-wide state (the current space, the user) and act on the next test's.
     */
    fun closeAll() {
        for (c in started.asReversed()) runCatching { if (!c.get().isDestroyed) c.pause().stop().destroy() }
        started.clear()
        StandIn.waitUntil(200) { false }
    }

    /** Cold start: splash, then home, until the current NAS space is logged in and the transfer queues run. */
    fun home(): HomeActivity {
        val splash = start(Robolectric.buildActivity(SplashActivity::class.java))
        StandIn.waitUntil(15_000) { shadowOf(splash).peekNextStartedActivity() != null }
        val next: Intent = shadowOf(splash).nextStartedActivity
        val home = start(Robolectric.buildActivity(HomeActivity::class.java, next))
        val ok = StandIn.waitUntil(40_000) {
            UrlConstant.deviceSpaceNas.value?.space_token_login_status == 1 && FileManagerHelper.loginSuccess
        }
        assertTrue("space not connected: ${UrlConstant.deviceSpaceNas.value}", ok)
        // DialogPlus shows one dialog at a time: the home list's loading dialog must close before the "+" sheet can open.
        StandIn.waitUntil(20_000) { home.findViewById<android.view.View>(com.orhanobut.dialogplus.R.id.dialogplus_outmost_container) == null }
        return home
    }

    /** The activity an activity started last, built with the app's own Intent. */
    fun <T : Activity> follow(from: Activity, type: Class<T>): T {
        StandIn.waitUntil(10_000) { shadowOf(from).peekNextStartedActivity() != null }
        val intent = shadowOf(from).nextStartedActivity
        assertTrue("expected ${type.simpleName}, got $intent", intent?.component?.className == type.name)
        return start(Robolectric.buildActivity(type, intent))
    }
}

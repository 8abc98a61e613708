package com.zh.thinnas.space

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.zh.thinnas.StandIn
import com.zh.thinnas.constant.UrlConstant
import com.zh.thinnas.db.bean.UserBean
import com.zh.thinnas.db.operation.UserDaoOpe
import com.zh.thinnas.model.DeviceSpaceBean
import com.zh.thinnas.ui.activity.HomeActivity
import com.zh.thinnas.ui.fragment.HomeFragment
import com.zh.thinnas.utils.Preference
import com.zh.thinnas.utils.URLUtils
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** A signed-in start for the space jobs: the user exists on the stand-in server and is saved as the app saves it after login. */
object SpaceStart {
    private var phoneSeq = 0

    private val started = mutableListOf<org.robolectric.android.controller.ActivityController<*>>()

    /** Clears the process-wide login state the space screens read, and ends the screens of the last test (they observe it). */
    fun reset() {
        StandIn.server
        started.reversed().forEach { runCatching { it.pause().stop().destroy() } }
        started.clear()
        UrlConstant.user.value = null
        UrlConstant.deviceSpaceNas.value = null
        UrlConstant.TOKEN_CLOUD = ""
        Preference.clearPreference()
        shadowOf(RuntimeEnvironment.getApplication())
            .grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
    }

    /** A new phone number for each test, so server state never carries over. */
    fun newPhone(): String = "139%08d".format(System.nanoTime() % 100_000_000 + phoneSeq++)

    /** Creates the account on the server and saves it like the login screen does; returns the saved user. */
    fun signIn(phone: String, password: String = "secret1"): UserBean {
        val uid = StandIn.server.createUser(phone, password)
        val user = UserBean().apply {
            this.uid = uid; this.phone = phone; passWord = password; token = "token-$phone"
        }
        UserDaoOpe.getInstance().insertOrReplace(user)
        var savedPhone by Preference("phoneNum", "")
        savedPhone = phone
        URLUtils.mPhone = phone
        UrlConstant.user.value = user
        UrlConstant.TOKEN_CLOUD = user.token
        return user
    }

    fun home(): HomeActivity = start(Robolectric.buildActivity(HomeActivity::class.java))

    /** Sets up an activity and remembers it, so the next test's reset() ends it. */
    fun <A : Activity> start(c: org.robolectric.android.controller.ActivityController<A>): A {
        started += c
        return c.setup().get()
    }

    fun homeFragment(home: HomeActivity): HomeFragment = home.mHomeFragment!!

    /** Waits until the current space is logged in (status 1) or failed (3); returns it. */
    fun connected(timeoutMs: Long = 15_000): DeviceSpaceBean? {
        StandIn.waitUntil(timeoutMs) {
            UrlConstant.deviceSpaceNas.value?.space_token_login_status.let { it == 1 || it == 3 }
        }
        return UrlConstant.deviceSpaceNas.value
    }

    /** Views with this id on screen, dialogs included, in layout order. */
    fun <T : View> all(activity: Activity, id: Int): List<T> {
        val out = mutableListOf<T>()
        fun walk(v: View) {
            @Suppress("UNCHECKED_CAST")
            if (v.id == id && v.isShown) out += v as T
            if (v is ViewGroup) for (i in 0 until v.childCount) walk(v.getChildAt(i))
        }
        walk(activity.window.decorView)
        return out
    }

    /** Waits until no dialog (loading included) covers the screen: a new one only shows once the last is gone. */
    fun noDialog(activity: Activity) {
        StandIn.waitUntil(5000) { activity.findViewById<View>(com.zh.thinnas.R.id.dialogplus_outmost_container) == null }
    }

    /** Clicks the last shown view with this id (the top dialog's, if a dialog has one). */
    fun click(activity: Activity, id: Int) {
        all<View>(activity, id).last().performClick()
        StandIn.waitUntil(300) { false }
    }

    /** The list row (a child of the list) whose view [textId] shows [text]. */
    fun row(activity: Activity, listId: Int, textId: Int, text: String): View? {
        val list = activity.findViewById<ViewGroup>(listId)
        return (0 until list.childCount).map { list.getChildAt(it) }
            .firstOrNull { it.findViewById<TextView>(textId)?.text?.toString()?.trim() == text }
    }

    /** Builds the activity [from] started last, with the app's own intent. */
    fun <A : Activity> next(from: Activity, type: Class<A>, timeoutMs: Long = 10_000): A {
        StandIn.waitUntil(timeoutMs) { shadowOf(from).peekNextStartedActivity()?.component?.className == type.name }
        val intent: Intent = shadowOf(from).nextStartedActivity ?: error("nothing started from ${from.javaClass.simpleName}")
        check(intent.component?.className == type.name) { "started ${intent.component?.className}, not ${type.name}" }
        return start(Robolectric.buildActivity(type, intent))
    }

    /** The texts of every toast shown in this test (plain or with a custom view). */
    @Suppress("DEPRECATION")
    fun toasts(): List<String?> = shadowOf(RuntimeEnvironment.getApplication()).shownToasts.map { t: android.widget.Toast ->
        fun find(v: View?): String? = when (v) {
            is TextView -> v.text?.toString()
            is ViewGroup -> (0 until v.childCount).firstNotNullOfOrNull { find(v.getChildAt(it)) }
            else -> null
        }
        find(t.view)
    }

    /** The text of the last toast (plain or with a custom view), or null. */
    fun lastToast(): String? {
        val t = org.robolectric.shadows.ShadowToast.getLatestToast() ?: return null
        org.robolectric.shadows.ShadowToast.getTextOfLatestToast()?.let { if (it.isNotEmpty()) return it }
        fun find(v: View?): String? = when (v) {
            is TextView -> v.text?.toString()
            is ViewGroup -> (0 until v.childCount).firstNotNullOfOrNull { find(v.getChildAt(it)) }
            else -> null
        }
        @Suppress("DEPRECATION")
        return find(t.view)
    }

    /** The names of the spaces the cloud lists for a user (its own getUserSpaceList call). */
    fun cloudSpaceNames(uid: String): List<String> {
        val c = java.net.URL(StandIn.server.baseUrl() + "jqkj/deviceId/getUserSpaceList").openConnection() as java.net.HttpURLConnection
        c.requestMethod = "POST"
        c.doOutput = true
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded")
        c.outputStream.use { it.write("uid=$uid".toByteArray()) }
        val body = c.inputStream.use { String(it.readBytes()) }
        val items = com.google.gson.JsonParser.parseString(body).asJsonObject["data"].asJsonObject["item"].asJsonArray
        return items.map { it.asJsonObject["name"].asString }
    }
}

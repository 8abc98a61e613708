package com.zh.thinnas.device

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.zh.thinnas.StandIn
import com.zh.thinnas.constant.UrlConstant
import com.zh.thinnas.db.bean.UserBean
import com.zh.thinnas.net.RetrofitManager
import com.zh.thinnas.utils.Preference
import com.zh.thinnas.utils.URLUtils
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** Small helpers for the device tests: a logged-in start and finding/clicking views, dialogs included. */
object DeviceSupport {
    /** A guest again, with no space, and the storage permissions and [more] granted. */
    fun reset(vararg more: String) {
        Preference.clearPreference()
        UrlConstant.user.value = null
        UrlConstant.deviceSpaceNas.value = null
        shadowOf(RuntimeEnvironment.getApplication())
            .grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE, *more)
    }

    /**
     * Creates the account on the stand-in server, signs in through the app's own cloud call and keeps the answer
     * as LoginPasswordFragment does (URLUtils.changeUrl: user saved, token set, first space chosen).
     */
    fun logIn(phone: String, password: String): UserBean {
        org.robolectric.shadows.ShadowLog.stream = System.out
        StandIn.server.createUser(phone, password)
        val answer = kotlinx.coroutines.runBlocking(kotlinx.coroutines.Dispatchers.IO) {
            RetrofitManager.service.doLoginByPassword(mapOf("loginName" to phone, "passWord" to password))
        }
        val user = answer.data!!.item[0]
        URLUtils.changeUrl(user)
        StandIn.waitUntil(1000) { UrlConstant.user.value === user }
        return user
    }

    /**
     * Opens the home screen as a cold start does after login and waits until it has signed in to the chosen space
     * (address and token kept on UrlConstant.deviceSpaceNas), as the device-centre screens need.
     */
    fun home(): com.zh.thinnas.ui.activity.HomeActivity {
        val home = Robolectric.buildActivity(com.zh.thinnas.ui.activity.HomeActivity::class.java).setup().get()
        check(StandIn.waitUntil(15_000) { UrlConstant.deviceSpaceNas.value?.space_token_login_status == 1 }) {
            "the home screen did not sign in to a space: ${UrlConstant.deviceSpaceNas.value}"
        }
        return home
    }

    /** The device's own report from the stand-in server (device_info). */
    fun deviceInfo(deviceId: String): com.google.gson.JsonObject =
        com.google.gson.JsonParser.parseString(StandIn.server.deviceInfoJson(deviceId)).asJsonObject

    /** Views with this id on screen (dialogs added to the window included), in layout order. */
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

    /** Views with this id inside the rows of a list. */
    fun <T : View> rows(activity: Activity, listId: Int, id: Int): List<T> {
        val list = activity.findViewById<ViewGroup>(listId)
        val out = mutableListOf<T>()
        for (i in 0 until list.childCount) list.getChildAt(i).findViewById<T>(id)?.let { out += it }
        return out
    }

    /** The last shown view with this id (the top dialog's, if a dialog has one). */
    fun <T : View> view(activity: Activity, id: Int): T = all<T>(activity, id).lastOrNull()
        ?: error("no ${activity.resources.getResourceEntryName(id)} on ${activity.javaClass.simpleName}; toast: ${lastToast()}; " +
            "last requests: ${StandIn.server.requests().takeLast(8)}")

    /** Waits until no DialogPlus (loading included) covers the screen: the library shows a new one only once the last is gone. */
    fun noDialog(activity: Activity) {
        StandIn.waitUntil(5000) { activity.findViewById<View>(com.zh.thinnas.R.id.dialogplus_outmost_container) == null }
    }

    /** Taps [tap] once no dialog covers the screen and waits for the view [shows] of the dialog it opens (the first tap). */
    fun tapForDialog(activity: Activity, shows: Int, tap: () -> Unit) {
        noDialog(activity)
        tap()
        if (StandIn.waitUntil(5000) { all<View>(activity, shows).isNotEmpty() }) return
        error("no ${activity.resources.getResourceEntryName(shows)} on ${activity.javaClass.simpleName}; toast: ${lastToast()}; " +
            "last requests: ${StandIn.server.requests().takeLast(8)}")
    }

    fun click(activity: Activity, id: Int) {
        view<View>(activity, id).performClick()
        StandIn.waitUntil(300) { false }
    }

    fun type(activity: Activity, id: Int, text: String) {
        view<TextView>(activity, id).text = text
    }

    /** Builds the activity the given one started last, with the app's own intent. */
    fun <A : Activity> next(from: Activity, type: Class<A>, timeoutMs: Long = 10_000): A {
        StandIn.waitUntil(timeoutMs) { shadowOf(from).peekNextStartedActivity()?.component?.className == type.name }
        val intent: Intent = shadowOf(from).nextStartedActivity ?: error("nothing started from ${from.javaClass.simpleName}; " +
            "toast: ${lastToast()}; last requests: ${StandIn.server.requests().takeLast(8)}")
        check(intent.component?.className == type.name) { "started ${intent.component?.className}, not ${type.name}" }
        return Robolectric.buildActivity(type, intent).setup().get()
    }
}

/** The text of the last toast shown (plain or with a custom view), or null. */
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

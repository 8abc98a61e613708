package com.zh.thinnas.more

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.zh.thinnas.MyApplication
import com.zh.thinnas.StandIn
import com.zh.thinnas.constant.UrlConstant
import com.zh.thinnas.db.bean.UserBean
import com.zh.thinnas.db.operation.UserDaoOpe
import com.zh.thinnas.ui.activity.HomeActivity
import com.zh.thinnas.utils.Preference
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** Shared steps for the download, coin and utility job tests. */
object More {
    private var phoneSeq = 0

    /** Forgets the last test's user and space, once what the last test's screens posted has arrived. */
    fun reset() {
        shadowOf(android.os.Looper.getMainLooper()).idle()
        // blankj's own start-up provider hands it the new application on a device; do the same here
        com.blankj.utilcode.util.Utils.init(RuntimeEnvironment.getApplication())
        // FileProvider keeps the folders of the first test's app in a static cache; each test has new ones
        (androidx.core.content.FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }.get(null) as MutableMap<*, *>).clear()
        UrlConstant.user.value = null
        UrlConstant.deviceSpaceNas.value = null
        UrlConstant.TOKEN_CLOUD = ""
        Preference.clearPreference()
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE
        )
    }

    /** A new account saved as after login (no space); returns its phone. */
    fun login(): String {
        reset()
        val phone = "1390000" + String.format("%04d", (System.nanoTime() / 1000 + phoneSeq++) % 10000)
        val uid = StandIn.server.createUser(phone, "secret1")
        val user = UserBean().apply { this.uid = uid; this.phone = phone; passWord = "secret1"; token = "t-$uid" }
        UserDaoOpe.getInstance().insertOrReplace(user)
        var savedPhone by Preference("phoneNum", "")
        savedPhone = phone
        UrlConstant.user.value = user
        UrlConstant.TOKEN_CLOUD = user.token
        return phone
    }

    /** The home screen the last [loginWithNas] opened. */
    lateinit var homeController: org.robolectric.android.controller.ActivityController<HomeActivity>
    val home: HomeActivity get() = homeController.get()

    /** A new account with a bound device and space, connected from the home screen; returns (phone, space id). */
    fun loginWithNas(): Pair<String, String> {
        // the last test's home screen would keep acting on the app's process-wide state (the user, the space)
        if (::homeController.isInitialized) runCatching { homeController.pause().stop().destroy() }
        val phone = login()
        val space = StandIn.server.bindDeviceWithSpace(phone, "我的空间")
        homeController = Robolectric.buildActivity(HomeActivity::class.java).setup()
        check(StandIn.waitUntil(15_000) {
            MyApplication.checkNasCanOperation() && !UrlConstant.deviceSpaceNas.value?.current_url.isNullOrEmpty()
        }) { "space not connected: " + UrlConstant.deviceSpaceNas.value }
        // the user waits for the loading spinner to go
        StandIn.waitUntil(20_000) { home.findViewById<View>(com.orhanobut.dialogplus.R.id.dialogplus_outmost_container) == null }
        return phone to space
    }

    @Suppress("UNCHECKED_CAST")
    fun <T : Activity> next(from: Activity): T {
        val intent: Intent = shadowOf(from).nextStartedActivity ?: error("nothing started from $from")
        val type = Class.forName(intent.component!!.className) as Class<T>
        return Robolectric.buildActivity(type, intent).setup().get()
    }

    /** The list row showing [text] (laid out), or null. */
    fun row(list: RecyclerView, text: String): View? {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 1080, 4000)
        for (i in 0 until list.childCount) {
            val v = list.getChildAt(i)
            if (hasText(v, text)) return v
        }
        return null
    }

    /** Waits for the row showing [text]; fails with what the list shows instead. */
    fun waitRow(list: RecyclerView, text: String, timeoutMs: Long = 10_000): View {
        StandIn.waitUntil(timeoutMs) { row(list, text) != null }
        return row(list, text) ?: error("no row '$text' in " + texts(list) + "; last requests: " + StandIn.server.requests().takeLast(8))
    }

    fun texts(v: View): List<String> {
        val out = mutableListOf<String>()
        fun walk(x: View) {
            if (x is android.widget.TextView && x.text.isNotBlank()) out += x.text.toString()
            if (x is android.view.ViewGroup) for (i in 0 until x.childCount) walk(x.getChildAt(i))
        }
        walk(v)
        return out
    }

    fun hasText(v: View, text: String): Boolean {
        if (v is android.widget.TextView && v.text.toString().contains(text)) return true
        if (v is android.view.ViewGroup) for (i in 0 until v.childCount) if (hasText(v.getChildAt(i), text)) return true
        return false
    }
}

/** The text of the latest toast (the app's toasts carry their own view), or null. */
fun lastToast(): String? {
    org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle()
    val t = org.robolectric.shadows.ShadowToast.getLatestToast() ?: return null
    org.robolectric.shadows.ShadowToast.getTextOfLatestToast()?.takeIf { it.isNotEmpty() }?.let { return it }
    val out = StringBuilder()
    fun walk(v: View?) {
        if (v is android.widget.TextView) out.append(v.text)
        if (v is android.view.ViewGroup) for (i in 0 until v.childCount) walk(v.getChildAt(i))
    }
    @Suppress("DEPRECATION") walk(t.view)
    return out.toString()
}

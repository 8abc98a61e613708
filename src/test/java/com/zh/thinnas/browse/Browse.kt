package com.zh.thinnas.browse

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
import com.zh.thinnas.ui.activity.HomeActivity
import com.zh.thinnas.utils.Preference
import com.zh.thinnas.utils.URLUtils
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** A signed-in user with a NAS space on the stand-in server, started at HomeActivity as after login. */
object Browse {
    var counter = System.currentTimeMillis() % 100000

    class Start(val phone: String, val spaceId: String, val home: HomeActivity)

    fun loggedInHome(files: Map<String, ByteArray> = emptyMap()): Start {
        val app = RuntimeEnvironment.getApplication()
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        UrlConstant.user.value = null
        UrlConstant.deviceSpaceNas.value = null
        Preference.clearPreference()
        val phone = "139" + (10000000 + counter++).toString()
        val uid = StandIn.server.createUser(phone, "secret1")
        val spaceId = StandIn.server.bindDeviceWithSpace(phone, "家庭空间")
        files.forEach { (route, bytes) -> StandIn.server.putFile(spaceId, route, bytes) }
        val user = UserBean().apply { this.uid = uid; this.phone = phone; passWord = "secret1"; token = "token-$phone" }
        UserDaoOpe.getInstance().insertOrReplace(user)
        var savedPhone by Preference("phoneNum", "")
        savedPhone = phone
        UrlConstant.user.value = user
        UrlConstant.TOKEN_CLOUD = user.token
        URLUtils.mPhone = phone
        val home = Robolectric.buildActivity(HomeActivity::class.java).setup().get()
        // the space list refresh re-posts the space and logs in again: wait until the login has settled
        var since = 0L
        check(StandIn.waitUntil(20_000) {
            val sp = UrlConstant.deviceSpaceNas.value
            val up = sp?.space_token_login_status == 1 && sp.current_url != null
            if (!up) since = 0L else if (since == 0L) since = System.currentTimeMillis()
            up && System.currentTimeMillis() - since > 1500
        }) { "space not connected: " + UrlConstant.deviceSpaceNas.value }
        return Start(phone, spaceId, home)
    }

    /** Builds the activity the given one asked to start. */
    fun <T : Activity> follow(from: Activity, type: Class<T>): T {
        val intent: Intent = shadowOf(from).nextStartedActivity ?: error("nothing started from " + from.javaClass.simpleName)
        check(intent.component?.className == type.name) { "started " + intent.component?.className }
        return Robolectric.buildActivity(type, intent).setup().get()
    }

    /** The texts shown inside a view (for the rows of a list). */
    fun texts(v: View): List<String> {
        val out = mutableListOf<String>()
        fun walk(x: View) {
            if (x.visibility != View.VISIBLE) return
            if (x is TextView && x.text.isNotBlank()) out += x.text.toString()
            if (x is ViewGroup) for (i in 0 until x.childCount) walk(x.getChildAt(i))
        }
        walk(v)
        return out
    }

    /** The view showing exactly this text on the activity's screen (dialogs included), or null. */
    fun viewWithText(activity: Activity, text: String): TextView? {
        var found: TextView? = null
        fun walk(x: View) {
            if (found != null || x.visibility != View.VISIBLE) return
            if (x is TextView && x.text.toString() == text) found = x
            if (x is ViewGroup) for (i in 0 until x.childCount) walk(x.getChildAt(i))
        }
        walk(activity.window.decorView)
        return found
    }

    /** The list row (a RecyclerView child) that shows this text. */
    fun rowWith(activity: Activity, text: String): View {
        var v: View = viewWithText(activity, text) ?: error("no \"$text\" in " + StandIn.texts(activity))
        while (v.parent !is androidx.recyclerview.widget.RecyclerView) v = v.parent as View
        return v
    }

    /** Clicks the text's nearest clickable view. */
    fun click(activity: Activity, text: String) {
        var v: View = viewWithText(activity, text) ?: error("no \"$text\" in " + StandIn.texts(activity))
        while (!v.hasOnClickListeners()) v = v.parent as? View ?: error("nothing clickable around \"$text\"")
        v.performClick()
        StandIn.waitUntil(300) { false }
    }

    /** Prints the app's last calls to the device API (for a failing test's output). */
    fun dumpRequests() = println("requests: " + StandIn.server.requests().filter { "/api/" in it || "/jqkj/" in it }.takeLast(15).joinToString("\n  "))

    /** The text of the latest toast the app showed. */
    fun lastToast(): String? {
        val t = org.robolectric.shadows.ShadowToast.getLatestToast() ?: return null
        return org.robolectric.shadows.ShadowToast.getTextOfLatestToast() ?: t.view?.let { texts(it).joinToString() }
    }
}

package com.zh.thinnas.account

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import com.zh.thinnas.R
import com.zh.thinnas.StandIn
import com.zh.thinnas.constant.UrlConstant
import com.zh.thinnas.db.bean.UserBean
import com.zh.thinnas.utils.URLUtils
import com.zh.thinnas.ui.activity.LoginChoiceActivity
import com.zh.thinnas.utils.Preference
import org.junit.Assert.assertEquals
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** Small helpers shared by the account job tests. */
object Account {
    private var phoneSeq = 0

    /** A phone number no other test in this JVM uses (the stand-in server lives for the whole JVM). */
    fun newPhone(): String = "139%08d".format(System.nanoTime() % 10_000_000 * 10 + (phoneSeq++ % 10))

    /** Logged out, no saved preferences, storage permission granted. */
    fun reset() {
        StandIn.server
        UrlConstant.user.value = null
        UrlConstant.deviceSpaceNas.value = null
        UrlConstant.TOKEN_CLOUD = ""
        UrlConstant.checkUserIsSuccess = false
        Preference.clearPreference()
        shadowOf(RuntimeEnvironment.getApplication())
            .grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
    }

    fun <T : Activity> start(type: Class<T>, intent: Intent? = null): T =
        Robolectric.buildActivity(type, intent).setup().get()

    /** The screen the user sees first when not logged in. */
    fun loginChoice(): LoginChoiceActivity = start(LoginChoiceActivity::class.java)

    /** Waits for [from] to start another screen and returns the intent. */
    fun nextIntent(from: Activity, timeoutMs: Long = 10_000): Intent? {
        StandIn.waitUntil(timeoutMs) { shadowOf(from).peekNextStartedActivity() != null }
        return shadowOf(from).nextStartedActivity
    }

    /** Waits for [from] to start [type], checks it is that screen, and builds it with the intent the app sent. */
    fun <T : Activity> follow(from: Activity, type: Class<T>, timeoutMs: Long = 10_000): T {
        val intent = nextIntent(from, timeoutMs)
        assertEquals(type.name, intent?.component?.className)
        return start(type, intent)
    }

    /** Clicks a view of [activity] and follows the screen it opens. */
    fun <T : Activity> click(activity: Activity, id: Int, type: Class<T>): T {
        activity.findViewById<View>(id).performClick()
        return follow(activity, type)
    }

    inline fun <reified F : Fragment> fragment(activity: FragmentActivity): F =
        activity.supportFragmentManager.fragments.filterIsInstance<F>().first()

    /** The texts of the toasts shown so far in this test (the app's toasts carry their text in a custom view). */
    fun toasts(): List<String> = shadowOf(RuntimeEnvironment.getApplication()).shownToasts.mapNotNull { toast ->
        fun find(v: View?): String? = when (v) {
            is TextView -> v.text?.toString()
            is ViewGroup -> (0 until v.childCount).firstNotNullOfOrNull { find(v.getChildAt(it)) }
            else -> null
        }
        find(toast.view)
    }

    /** Waits until a toast with [text] has shown. */
    fun toasted(text: String, timeoutMs: Long = 10_000): Boolean = StandIn.waitUntil(timeoutMs) { text in toasts() }

    /** A user the server knows, saved and current in the app as after a login (what SplashActivity restores). */
    fun signIn(phone: String, password: String): UserBean {
        val uid = StandIn.server.createUser(phone, password)
        val user = UserBean().apply { this.uid = uid; this.phone = phone; passWord = password; token = "token-$phone" }
        URLUtils.changeUrl(user)
        return user
    }

    /** HomeActivity's side drawer (the Home fragment's lists reuse some of its view ids). */
    fun drawer(home: Activity): View = home.findViewById<View>(R.id.iv_header_circle).parent as View

    /** The newest dialog showing over [activity] (the app's dialogs are DialogPlus views laid over the content). */
    fun dialog(activity: Activity): View {
        val content = activity.findViewById<ViewGroup>(android.R.id.content)
        return (0 until content.childCount).map { content.getChildAt(it) }
            .last { it.id == com.orhanobut.dialogplus.R.id.dialogplus_outmost_container }
    }

    /** Ticks the agreement box of a login/register form. */
    fun agree(root: View) = root.findViewById<View>(R.id.iv_protocol).performClick()
}

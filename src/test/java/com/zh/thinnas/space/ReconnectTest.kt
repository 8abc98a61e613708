package com.zh.thinnas.space

import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.view.View
import android.widget.TextView
import com.zh.thinnas.R
import com.zh.thinnas.StandIn
import com.zh.thinnas.constant.UrlConstant
import com.zh.thinnas.ui.activity.HomeActivity
import com.zh.thinnas.ui.activity.third.CategoryListThirdActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowNetworkInfo

/** The offline banner on a network change, and a new NAS login after a token timeout. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h2000dp")
class ReconnectTest {
    private val app = RuntimeEnvironment.getApplication()
    private val cm get() = app.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager

    @Before
    fun setUp() {
        SpaceStart.reset()
        network(ConnectivityManager.TYPE_WIFI)
    }

    /** Switches the phone's network (null: none) and sends the system's broadcast, a second after the last one. */
    private fun network(type: Int?) {
        shadowOf(cm).setActiveNetworkInfo(type?.let {
            ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, it, 0, true, NetworkInfo.State.CONNECTED)
        })
        StandIn.waitUntil(1100) { false }
        app.sendBroadcast(Intent(ConnectivityManager.CONNECTIVITY_ACTION))
        StandIn.waitUntil(500) { false }
    }

    private fun logins() = StandIn.server.requests().count { it.startsWith("POST ") && it.contains("/api/v1/login") }

    @Test
    fun offlineBannerShowsAndGoesWithTheNetwork() {
        SpaceStart.signIn(SpaceStart.newPhone()).also { StandIn.server.bindDeviceWithSpace(it.phone, "家庭空间") }
        val home = SpaceStart.home()
        SpaceStart.connected()
        val tips = home.findViewById<android.view.ViewGroup>(R.id.ll_tip_container)
        network(null)
        assertEquals(View.VISIBLE, tips.visibility)
        assertEquals(1, tips.childCount)
        network(ConnectivityManager.TYPE_MOBILE)
        assertEquals(View.GONE, tips.visibility)
        assertEquals(0, tips.childCount)
    }

    @Test
    fun tokenTimeoutLogsInToTheSpaceAgain() {
        StandIn.server.addDevice("NAS-AT-ROOT") // the space's NAS has an address of its own, where its device_info takes the space token
        val user = SpaceStart.signIn(SpaceStart.newPhone()).also { StandIn.server.bindDeviceWithSpace(it.phone, "家庭空间") }
        val controller = Robolectric.buildActivity(HomeActivity::class.java)
        val home = SpaceStart.start(controller)
        assertEquals(1, SpaceStart.connected()?.space_token_login_status)
        val before = logins()
        StandIn.server.expireSpaceTokens(user.phone)
        home.findViewById<View>(R.id.rl_file).performClick() // the file list asks the NAS with the expired token
        SpaceStart.next(home, CategoryListThirdActivity::class.java)
        assertTrue(StandIn.waitUntil { shadowOf(app).peekNextStartedActivity()?.getBooleanExtra("TIMEOUT", false) == true })
        controller.newIntent(shadowOf(app).nextStartedActivity) // Android hands it to the running (singleTask) home
        assertEquals("登录超时,正在重新登录中...", SpaceStart.lastToast())
        StandIn.waitUntil { logins() > before && UrlConstant.deviceSpaceNas.value?.space_token_login_status == 1 }
        assertTrue(StandIn.server.requests().takeLast(20).toString(), logins() > before)
        assertEquals(1, UrlConstant.deviceSpaceNas.value?.space_token_login_status)
        assertEquals("登录成功", home.findViewById<TextView>(R.id.tv_nas_status).text.toString())

        // the new token expires at once: the next NAS call is refused, and the app goes on to log in again
        while (shadowOf(app).nextStartedActivity != null) Unit // other refused calls asked for the login just made
        StandIn.server.expireSpaceTokens(user.phone)
        val timeout = { shadowOf(app).peekNextStartedActivity()?.getBooleanExtra("TIMEOUT", false) == true }
        // the RAID check waits for the login's loading dialog; if that had gone, the check went out with the good token, and the user opens the files again
        if (!StandIn.waitUntil(3000, timeout)) {
            home.findViewById<View>(R.id.rl_file).performClick()
            SpaceStart.next(home, CategoryListThirdActivity::class.java)
        }
        assertTrue(StandIn.server.requests().takeLast(12).toString(), StandIn.waitUntil(done = timeout))
        assertTrue(SpaceStart.toasts().toString(), SpaceStart.toasts().contains("登录超时,请重新登录"))
        controller.newIntent(shadowOf(app).nextStartedActivity)
        assertTrue(StandIn.waitUntil { logins() > before + 1 && UrlConstant.deviceSpaceNas.value?.space_token_login_status == 1 })
    }
}

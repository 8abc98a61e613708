/*
 * Tests the free cloud disk offer for a signed-in user with no spaces. Both entry points, the
 * guide screen's cloud button and the help page's JavaScript bridge, yield an Intent; agreement
 * starts home, waits three seconds, then delivers that Intent through newIntent and waits for the
 * agree button. One test agrees and applies through FreeSpaceActivity, checking the toasts, the
 * server's space names and the connected space's fields. The other declines and checks that
 * nothing was started and no space exists.
 */
package com.zh.thinnas.space

import android.content.Intent
import android.view.View
import com.zh.thinnas.R
import com.zh.thinnas.StandIn
import com.zh.thinnas.constant.UrlConstant
import com.zh.thinnas.ui.activity.FreeSpaceActivity
import com.zh.thinnas.ui.activity.GuideActivity
import com.zh.thinnas.ui.activity.HelperActivity
import com.zh.thinnas.ui.activity.HomeActivity
import com.zh.thinnas.ui.activity.WebviewCommonActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** A new user without spaces applies for the free cloud disk ("my hard disk"). */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h2000dp")
class FreeCloudDiskTest {
    @Before
    fun setUp() = SpaceStart.reset()

    /** Home, then [entry]'s "free cloud disk" button, which brings the running home back asking for a space: the agreement shows. */
    private fun agreement(entry: (HomeActivity) -> Intent): HomeActivity {
        val homeController = Robolectric.buildActivity(HomeActivity::class.java)
        val home = SpaceStart.start(homeController)
        // The condition is always false, so this is a fixed three-second pause letting home finish
        // its first load before the new intent arrives.
        StandIn.waitUntil(3000) { false }
        homeController.newIntent(entry(home)) // Android hands it to the running (singleTask) home
        SpaceStart.noDialog(home)
        // Returns even if the agree button never appears; the caller's click then fails.
        StandIn.waitUntil(3000) { SpaceStart.all<View>(home, R.id.tv_agree).isNotEmpty() }
        return home
    }

    private fun guide(home: HomeActivity): Intent {
        // A separate GuideActivity is started; tapping its cloud image yields the intent it
        // started, which is handed to home.
        val guide = SpaceStart.start(Robolectric.buildActivity(GuideActivity::class.java))
        guide.findViewById<View>(R.id.iv_guide_cloud).performClick()
        return shadowOf(guide).nextStartedActivity
    }

    /** Drawer › 帮助 › "怎样体验免费硬盘", whose page button calls the app's "circle" bridge. */
    private fun helpPage(home: HomeActivity): Intent {
        home.findViewById<View>(R.id.helper_manager).performClick()
        val help = SpaceStart.next(home, HelperActivity::class.java)
        SpaceStart.click(help, R.id.rl_type1)
        val web = SpaceStart.next(help, WebviewCommonActivity::class.java)
        // The Tencent WebView wraps a platform WebView; the cast reaches that view so its
        // Robolectric shadow can return the registered JavaScript interface.
        val page = web.findViewById<com.tencent.smtt.sdk.WebView>(R.id.webview).view as android.webkit.WebView
        // The interface's class is not typed here, so obtainCloudFreeSpace is called by
        // reflection, as the page's button would call it.
        shadowOf(page).getJavascriptInterface("circle").let { it.javaClass.getMethod("obtainCloudFreeSpace").invoke(it) }
        return shadowOf(web).nextStartedActivity
    }

    @Test
    fun applyingGetsACloudDiskAndConnectsToIt() {
        val user = SpaceStart.signIn(SpaceStart.newPhone())
        val home = agreement(::helpPage)
        SpaceStart.click(home, R.id.tv_agree)
        val apply = SpaceStart.next(home, FreeSpaceActivity::class.java)
        SpaceStart.click(apply, R.id.tv_get_space_use)
        StandIn.waitUntil { apply.isFinishing }
        // The toast list is the assertion message, so a failure shows every toast that was shown.
        assertTrue(SpaceStart.toasts().toString(), SpaceStart.toasts().contains("申请成功"))
        // Exactly one space, named as listed, proves a single cloud space was created.
        assertEquals(listOf("云盘"), SpaceStart.cloudSpaceNames(user.uid))
        val space = SpaceStart.connected()
        // The connected space must be the cloud one and logged in, status 1.
        assertEquals("cloud", space?.is_cloud_space)
        assertEquals(1, space?.space_token_login_status)
    }

    @Test
    fun decliningTheAgreementAppliesForNothing() {
        val user = SpaceStart.signIn(SpaceStart.newPhone())
        val home = agreement(::guide)
        SpaceStart.click(home, R.id.tv_no_agree)
        // No next activity means declining did not open the apply screen.
        assertNull(shadowOf(home).nextStartedActivity)
        assertTrue(SpaceStart.cloudSpaceNames(user.uid).isEmpty())
    }
}

package com.zh.thinnas.space

import android.view.View
import com.zh.thinnas.R
import com.zh.thinnas.StandIn
import com.zh.thinnas.constant.UrlConstant
import com.zh.thinnas.ui.activity.FreeSpaceActivity
import com.zh.thinnas.ui.activity.GuideActivity
import com.zh.thinnas.ui.activity.HomeActivity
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

/** B4: a new user without spaces applies for the free cloud disk ("my hard disk"). */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h2000dp")
class FreeCloudDiskTest {
    @Before
    fun setUp() = SpaceStart.reset()

    /** Home, then the guide's "free cloud disk" entry, which brings home back asking for a space: the agreement shows. */
    private fun agreement(): HomeActivity {
        val homeController = Robolectric.buildActivity(HomeActivity::class.java)
        val home = SpaceStart.start(homeController)
        StandIn.waitUntil(3000) { false }
        val guide = SpaceStart.start(Robolectric.buildActivity(GuideActivity::class.java))
        guide.findViewById<View>(R.id.iv_guide_cloud).performClick()
        homeController.newIntent(shadowOf(guide).nextStartedActivity)
        SpaceStart.noDialog(home)
        StandIn.waitUntil(3000) { SpaceStart.all<View>(home, R.id.tv_agree).isNotEmpty() }
        return home
    }

    @Test
    fun applyingGetsACloudDiskAndConnectsToIt() {
        val user = SpaceStart.signIn(SpaceStart.newPhone())
        val home = agreement()
        SpaceStart.click(home, R.id.tv_agree)
        val apply = SpaceStart.next(home, FreeSpaceActivity::class.java)
        SpaceStart.click(apply, R.id.tv_get_space_use)
        StandIn.waitUntil { apply.isFinishing }
        assertTrue(SpaceStart.toasts().toString(), SpaceStart.toasts().contains("申请成功"))
        assertEquals(listOf("云盘"), SpaceStart.cloudSpaceNames(user.uid))
        val space = SpaceStart.connected()
        assertEquals("cloud", space?.is_cloud_space)
        assertEquals(1, space?.space_token_login_status)
    }

    @Test
    fun decliningTheAgreementAppliesForNothing() {
        val user = SpaceStart.signIn(SpaceStart.newPhone())
        val home = agreement()
        SpaceStart.click(home, R.id.tv_no_agree)
        assertNull(shadowOf(home).nextStartedActivity)
        assertTrue(SpaceStart.cloudSpaceNames(user.uid).isEmpty())
    }
}

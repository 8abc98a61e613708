/*
 * Tests switching the current space from the home header's popup list. The user has two spaces on
 * one device; after home connects to the first, the test taps the header, clicks the second
 * space's row in the latest popup, and waits up to 15 seconds for UrlConstant.deviceSpaceNas to
 * name that space with login status 1. It then checks that a space token is set and that home's
 * status and header texts follow the switch.
 */
package com.zh.thinnas.space

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.zh.thinnas.R
import com.zh.thinnas.StandIn
import com.zh.thinnas.constant.UrlConstant
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** Pick the current space in the home header and connect to it. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h2000dp")
class PickSpaceTest {
    @Before
    fun setUp() = SpaceStart.reset()

    /** The rows of the latest popup, laid out so the list binds them. */
    private fun popupRow(name: String): View {
        // Robolectric keeps the most recently shown popup; measuring it at exactly 1080 wide and
        // at most 1920 high, then laying it out, makes its list bind the rows.
        val content = shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow.contentView
        content.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST))
        content.layout(0, 0, 1080, content.measuredHeight)
        // Depth-first search for an ll_container whose tv_name shows the name; the first match in
        // child order is returned.
        fun find(v: View): View? {
            if (v.id == R.id.ll_container && v.findViewById<TextView>(R.id.tv_name)?.text == name) return v
            if (v is ViewGroup) for (i in 0 until v.childCount) find(v.getChildAt(i))?.let { return it }
            return null
        }
        // The !! fails the test if no row with that name was bound.
        return find(content)!!
    }

    @Test
    fun pickAnotherSpaceConnectsToIt() {
        val phone = SpaceStart.newPhone()
        SpaceStart.signIn(phone)
        val first = StandIn.server.bindDeviceWithSpace(phone, "家庭空间")
        StandIn.server.createSpace(phone, StandIn.server.deviceOf(first), "工作空间", false)
        val home = SpaceStart.home()
        // Status 1 is the logged-in value the later checks expect for the new space too.
        assertEquals(1, SpaceStart.connected()?.space_token_login_status)
        assertEquals("家庭空间", UrlConstant.deviceSpaceNas.value?.name)

        home.findViewById<View>(R.id.ll_header_title).performClick()
        popupRow("工作空间").performClick()
        StandIn.waitUntil(15_000) {
            // Both must hold: the name alone would not show that the login to the new space had
            // finished.
            UrlConstant.deviceSpaceNas.value?.let { it.name == "工作空间" && it.space_token_login_status == 1 } == true
        }
        val space = UrlConstant.deviceSpaceNas.value!!
        assertEquals("工作空间", space.name)
        assertEquals(1, space.space_token_login_status)
        // An empty or null token would mean the new space was picked but never logged in to.
        assertTrue(!space.space_token.isNullOrEmpty())
        assertEquals("登录成功", home.findViewById<TextView>(R.id.tv_nas_status).text.toString())
        assertEquals("工作空间", home.findViewById<TextView>(R.id.tv_header_title).text.toString())
    }
}

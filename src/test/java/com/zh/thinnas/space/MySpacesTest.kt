/*
 * Tests the "my spaces" screen: its list with a summary row, one space's detail, unbinding and
 * paging. openMySpaces signs in, binds a device with a space holding a 3 MiB file, adds a second
 * space and any extra ones, opens home, taps the drawer's space manager and starts the screen from
 * the intent home produced, waiting for three titled rows. row and titles read only the
 * RecyclerView's attached children, so they see laid-out rows, not the whole adapter.
 * clickInDialog finds a visible view by id in the window's view tree, clicks it and pauses
 * briefly.
 */
package com.zh.thinnas.space

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.scwang.smart.refresh.layout.api.RefreshFooter
import com.scwang.smart.refresh.layout.simple.SimpleComponent
import com.zh.thinnas.R
import com.zh.thinnas.StandIn
import com.zh.thinnas.ui.activity.SpaceManagerActivity
import com.zh.thinnas.ui.activity.SpaceManagerDetailActivity
import com.zh.thinnas.utils.FileSizeUtil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.Shadows.shadowOf

/** My spaces with their usage, and unbinding one. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h2000dp")
class MySpacesTest {
    @Before
    fun setUp() = SpaceStart.reset()

    /**
     * Returns the first attached row whose title matches, or null; the unbind test waits for this
     * null to see the row go.
     */
    private fun row(list: RecyclerView, title: String): View? =
        (0 until list.childCount).map { list.getChildAt(it) }
            .firstOrNull { it.findViewById<TextView>(R.id.tv_title)?.text == title }

    /**
     * Children without a tv_title are skipped, not listed as null.
     */
    private fun titles(list: RecyclerView) =
        (0 until list.childCount).mapNotNull { list.getChildAt(it).findViewById<TextView>(R.id.tv_title)?.text?.toString() }

    /** Signs in a user with two spaces (and extraSpaces more) on one device, opens home and then "my spaces" from the drawer. */
    private fun openMySpaces(extraSpaces: Int = 0): Pair<SpaceManagerActivity, List<String>> {
        val phone = SpaceStart.newPhone()
        SpaceStart.signIn(phone)
        val home1 = StandIn.server.bindDeviceWithSpace(phone, "家庭空间")
        // 3 * 1024 * 1024 bytes is 3 MiB, which the home row should show as its used size.
        StandIn.server.putFile(home1, "a.bin", ByteArray(3 * 1024 * 1024))
        val work = StandIn.server.createSpace(phone, StandIn.server.deviceOf(home1), "工作空间", false)
        repeat(extraSpaces) { StandIn.server.createSpace(phone, StandIn.server.deviceOf(home1), "空间$it", false) }
        val home = SpaceStart.home()
        SpaceStart.connected()
        home.findViewById<View>(R.id.space_manager).performClick()
        val intent = shadowOf(home).nextStartedActivity
        assertEquals(SpaceManagerActivity::class.java.name, intent.component?.className)
        val screen = SpaceStart.start(Robolectric.buildActivity(SpaceManagerActivity::class.java, intent))
        val list = screen.findViewById<RecyclerView>(R.id.mRecyclerView_space)
        // Three titles are the summary row plus the two spaces.
        StandIn.waitUntil { titles(list).size >= 3 }
        SpaceStart.noDialog(screen)
        return screen to listOf(home1, work)
    }

    @Test
    fun listsMySpacesWithUsageAndUnbindsOne() {
        val (screen, spaces) = openMySpaces()
        val list = screen.findViewById<RecyclerView>(R.id.mRecyclerView_space)
        // The summary row comes first, then the spaces in the order they were created.
        assertEquals(listOf("空间合计", "家庭空间", "工作空间"), titles(list))
        val homeRow = row(list, "家庭空间")!!
        // Expected text is total then used: 100 × 1024 = 102400 MB and 3 MB, each formatted by
        // FileSizeUtil.calculationSizeFormMb and joined by " / ".
        assertEquals(FileSizeUtil.calculationSizeFormMb(100f * 1024) + " / " + FileSizeUtil.calculationSizeFormMb(3f),
            homeRow.findViewById<TextView>(R.id.tv_total_used_des).text.toString())

        // the detail screen of one space
        homeRow.findViewById<View>(R.id.ll_container).performClick()
        val detailIntent = shadowOf(screen).nextStartedActivity
        val detail = SpaceStart.start(Robolectric.buildActivity(SpaceManagerDetailActivity::class.java, detailIntent))
        assertEquals("家庭空间", detail.findViewById<TextView>(R.id.tv_header_title).text.toString())
        // The detail screen must show the same usage string as the list row.
        assertEquals(homeRow.findViewById<TextView>(R.id.tv_total_used_des).text.toString(),
            detail.findViewById<TextView>(R.id.tv_total_used_des).text.toString())

        // unbind the work space, deleting its data
        val workDir = StandIn.server.spaceDir(spaces[1])
        row(list, "工作空间")!!.findViewById<View>(R.id.tv_manager).performClick()
        // Picks deleting both cloud and local data, then confirms.
        clickInDialog(screen, R.id.ll_delete_cloud_and_local)
        clickInDialog(screen, R.id.sure)
        StandIn.waitUntil { row(list, "工作空间") == null }
        assertEquals(listOf("空间合计", "家庭空间"), titles(list))
        assertFalse(workDir.exists())
    }

    @Test
    fun unbindWithoutAChoiceAsksForOne() {
        val (screen, _) = openMySpaces()
        val list = screen.findViewById<RecyclerView>(R.id.mRecyclerView_space)
        row(list, "工作空间")!!.findViewById<View>(R.id.tv_manager).performClick()
        clickInDialog(screen, R.id.sure)
        assertEquals("请选择", SpaceStart.lastToast())
        // Confirming without a choice only toasts; the one-second pause gives any wrongful unbind
        // time to happen before the row is checked.
        StandIn.waitUntil(1000) { false }
        assertTrue(row(list, "工作空间") != null)
    }

    @Test
    fun summaryRowAddsUpEveryLoadedPage() {
        // 22 spaces in all: the server sends 20 a page, so pulling up at the end loads the rest
        val (screen, _) = openMySpaces(extraSpaces = 20)
        // 21 is the summary row plus the first page of 20 of the 22 spaces.
        assertTrue(StandIn.waitUntil { screen.mDatas.size == 21 })
        val pull = screen.findViewById<SmartRefreshLayout>(R.id.mRefreshLayout)
        // no footer module is in the build; a bare footer lets the pull-up run its course
        pull.setRefreshFooter(object : SimpleComponent(screen, null, 0), RefreshFooter {})
        pull.autoLoadMore()
        // 23 is the summary row plus all 22 spaces once the second page has loaded.
        assertTrue(StandIn.waitUntil { screen.mDatas.size == 23 })
        // The summary bean must equal the sum over every space row, with drop(1) skipping the
        // summary; summing in Double and converting to Float matches the field's type.
        assertEquals(screen.mDatas.drop(1).sumOf { it.total_space.toDouble() }.toFloat(), screen.mDeviceSpaceBean.total_space)
        assertEquals(screen.mDatas.drop(1).sumOf { it.used_space.toDouble() }.toFloat(), screen.mDeviceSpaceBean.used_space)
    }

    companion object {
        fun clickInDialog(activity: Activity, id: Int) {
            fun find(v: View): View? {
                if (v.id == id && v.visibility == View.VISIBLE) return v
                // Children are visited from last to first, so within each group the later-added
                // match is found first.
                if (v is ViewGroup) for (i in v.childCount - 1 downTo 0) find(v.getChildAt(i))?.let { return it }
                return null
            }
            // The !! fails the test if no visible view has this id.
            find(activity.window.decorView)!!.performClick()
            // The condition is always false, so this is a fixed 300 ms pause for the click's
            // posted work to run.
            StandIn.waitUntil(300) { false }
        }
    }
}

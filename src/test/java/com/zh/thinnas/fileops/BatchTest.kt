/*
 * Tests batch management of videos. Each test starts from FileOpsStart.loggedInHome with named
 * files in a new space. batch() then opens all videos, its settings sheet and
 * BatchManagementActivity, and ticks rows by name. The tests delete two files and move one into a
 * folder, checking first the space directory on disk (s.dir) and then the screen. The folder
 * picker is SelectUploadPathActivity, built from the intent the batch screen started for a result.
 * The last test fills the space with 21 folders and gives the picker a footer so that a pull-up
 * loads the second page.
 */
package com.zh.thinnas.fileops

import android.view.View
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.scwang.smart.refresh.layout.api.RefreshFooter
import com.scwang.smart.refresh.layout.simple.SimpleComponent
import com.zh.thinnas.R
import com.zh.thinnas.StandIn
import com.zh.thinnas.ui.activity.BatchManagementActivity
import com.zh.thinnas.ui.activity.SelectUploadPathActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.io.File

/** Batch management from the "all videos" settings sheet; moving through the folder picker. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h2000dp")
class BatchTest {
    @After
    fun close() = FileOpsStart.closeAll()

    /**
     * allVideos waits for two videos, so every test's space holds at least two .mp4 files. 旅行.mp4,
     * present in every test, tells that the batch list has loaded.
     */
    private fun batch(s: FileOpsStart.Start, vararg tick: String): BatchManagementActivity {
        val videos = FileOpsStart.allVideos(s, 2)
        FileOpsStart.click(videos, R.id.iv_setting)
        FileOpsStart.click(videos, R.id.cl_all_manager)
        val b = FileOpsStart.follow(videos, BatchManagementActivity::class.java)
        check(StandIn.waitUntil { FileOpsStart.viewWithText(b, "旅行.mp4") != null }) { "batch list: " + StandIn.texts(b) }
        for (name in tick) FileOpsStart.row(b, name).findViewById<View>(R.id.iv_manager).performClick()
        return b
    }

    @Test
    fun deleteTwoSelectedVideos() {
        val s = FileOpsStart.loggedInHome("旅行.mp4", "片段.mp4", "会议.mp4")
        val b = batch(s)
        FileOpsStart.click(b, R.id.tv_delete) // nothing ticked yet: refused
        assertEquals("请先选择文件", FileOpsStart.lastToast())
        // Ticking happens here, not through batch's tick, so that the empty delete can be tried
        // first.
        for (name in listOf("旅行.mp4", "片段.mp4")) FileOpsStart.row(b, name).findViewById<View>(R.id.iv_manager).performClick()
        FileOpsStart.click(b, R.id.tv_delete)
        FileOpsStart.click(b, R.id.sure)
        assertTrue(StandIn.waitUntil { !File(s.dir, "旅行.mp4").exists() && !File(s.dir, "片段.mp4").exists() })
        assertTrue(File(s.dir, "会议.mp4").isFile)
        assertTrue(StandIn.waitUntil { FileOpsStart.viewWithText(b, "旅行.mp4") == null })
    }

    @Test
    fun moveToAFolderChosenInThePicker() {
        val s = FileOpsStart.loggedInHome("旅行.mp4", "片段.mp4", "收藏/")
        val b = batch(s, "旅行.mp4")
        FileOpsStart.click(b, R.id.tv_move)
        // The picker is started for a result, so it is found with nextStartedActivityForResult and
        // built by hand from its intent.
        val pick = shadowOf(b).nextStartedActivityForResult ?: error("no folder picker")
        val select = Robolectric.buildActivity(SelectUploadPathActivity::class.java, pick.intent).setup().get()
        check(StandIn.waitUntil { FileOpsStart.viewWithText(select, "收藏") != null }) { "picker shows " + StandIn.texts(select) }
        FileOpsStart.row(select, "收藏").findViewById<View>(R.id.iv_select).performClick()
        FileOpsStart.click(select, R.id.tv_sure_upload)
        assertTrue(StandIn.waitUntil { File(s.dir, "收藏/旅行.mp4").isFile })
        assertFalse(File(s.dir, "旅行.mp4").exists())
        assertTrue(File(s.dir, "片段.mp4").isFile)
        assertTrue(StandIn.waitUntil { select.isFinishing })
    }

    @Test
    fun pickerPullsUpTheFolderListsNextPage() {
        // The format gives d01 to d21; the zero padding makes sorted() match this list's order.
        val folders = (1..21).map { "d%02d".format(it) }
        val s = FileOpsStart.loggedInHome("旅行.mp4", "片段.mp4", *folders.map { "$it/" }.toTypedArray())
        val b = batch(s, "旅行.mp4")
        FileOpsStart.click(b, R.id.tv_move)
        val pick = shadowOf(b).nextStartedActivityForResult ?: error("no folder picker")
        val select = Robolectric.buildActivity(SelectUploadPathActivity::class.java, pick.intent).setup().get()
        // The filter drops the two videos, so only folders are counted.
        fun listed() = select.mDatas.map { it.fileName }.filter { it in folders }
        // the server sends 20 a page
        check(StandIn.waitUntil { listed().size == 20 }) { "picker shows " + StandIn.texts(select) }
        // no footer module is in the build; a bare footer lets the pull-up run its course
        val pull = select.findViewById<SmartRefreshLayout>(R.id.mRefreshLayout)
        pull.setRefreshFooter(object : SimpleComponent(select, null, 0), RefreshFooter {})
        pull.autoLoadMore()
        // 21 means the second page (1 folder) was added to the first 20 without replacing them.
        // The order of arrival is not checked, so the list is sorted before comparing.
        assertTrue("picker holds " + listed(), StandIn.waitUntil { listed().size == 21 })
        assertEquals(folders, listed().sorted())
    }
}

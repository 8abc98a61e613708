/*
 * Robolectric tests of the downloaded-files screen. Before each test a signed-in user is seeded,
 * the app's download folder is emptied and refilled with two known files, and toasts are cleared.
 * Each test then opens the screen from the home drawer and works its rows, the ⋯ sheet, the input
 * dialog and the folder picker. It checks both the files on disk and what the list shows
 * afterwards. The screens a test opened are closed through TransferStart after it, so none of them
 * outlives the test.
 */
package com.zh.thinnas.transfer

import android.view.View
import android.widget.EditText
import com.zh.thinnas.R
import com.zh.thinnas.StandIn
import com.zh.thinnas.constant.AppConstant
import com.zh.thinnas.ui.activity.OfflineCategoryActivity
import com.zh.thinnas.ui.activity.SelectUploadPathOfflineActivity
import org.robolectric.Shadows.shadowOf
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import java.io.File

/** The downloaded files on the phone: rename, delete, a new folder and move into a folder. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "h1200dp") // room for the list below the header rows of the plain layout
class OfflineFilesTest {
    /**
     * A getter, so the constant is read at each use rather than once when the test object is
     * built.
     */
    private val dir get() = File(AppConstant.FILE_DOWN_PATH_FILE)

    @After
    fun tearDown() = TransferStart.closeAll()

    @Before
    fun setUp() {
        TransferStart.seedUser(TransferStart.newPhone())
        // Without this, lastToast in the rename test could return a toast from an earlier test.
        org.robolectric.shadows.ShadowToast.reset()
        dir.mkdirs()
        // Only the two files written below, plus any a test adds, are then listed. listFiles gives
        // null if the folder is missing, and then nothing is deleted.
        dir.listFiles()?.forEach { it.deleteRecursively() }
        File(dir, "合同.pdf").writeText("contract")
        File(dir, "旧报告.txt").writeText("report")
    }

    /** Home drawer › 下载管理: the downloaded files, once both are listed. */
    private fun open(): OfflineCategoryActivity {
        val home = TransferStart.home()
        home.findViewById<View>(R.id.download_manager).performClick()
        val offline = TransferStart.follow(home, OfflineCategoryActivity::class.java)
        // On timeout, the message carries every text the screen shows.
        assertTrue(StandIn.texts(offline).toString(), StandIn.waitUntil {
            TransferStart.viewWithText(offline, "合同.pdf") != null && TransferStart.viewWithText(offline, "旧报告.txt") != null
        })
        return offline
    }

    /** The row's ⋯ sheet, then its [action]. */
    private fun rowAction(offline: OfflineCategoryActivity, name: String, action: String) {
        TransferStart.row(offline, name).findViewById<View>(R.id.tv_more).performClick()
        // The condition is never true, so this only lets the sheet come up before its entries are
        // looked for.
        StandIn.waitUntil(300) { false }
        var v: View = TransferStart.viewWithText(offline, action)!!
        // The label itself may have no listener, so this climbs to the nearest ancestor that has
        // one: the view the sheet actually wired.
        while (!v.hasOnClickListeners()) v = v.parent as View
        v.performClick()
    }

    @Test
    fun renameKeepsTheSuffix() {
        val offline = open()
        rowAction(offline, "旧报告.txt", "重命名")
        assertTrue("no input dialog: " + StandIn.texts(offline) + " " + TransferStart.lastToast(),
            StandIn.waitUntil(5000) { offline.window.decorView.findViewById<EditText>(R.id.editText) != null })
        val input = offline.window.decorView.findViewById<EditText>(R.id.editText)
        TransferStart.click(offline, R.id.sure) // an empty name: the old name comes back as a hint, nothing renamed
        assertEquals("旧报告", TransferStart.lastToast())
        assertTrue(File(dir, "旧报告.txt").exists())
        input.setText("新报告")
        TransferStart.click(offline, R.id.sure)
        // Only the base name was typed, yet the file keeps its .txt suffix.
        assertEquals("report", File(dir, "新报告.txt").readText())
        assertFalse(File(dir, "旧报告.txt").exists())
        // The list refreshes after the file on disk has changed, so it is waited for rather than
        // checked at once.
        assertTrue(StandIn.waitUntil(5000) { TransferStart.viewWithText(offline, "新报告.txt") != null })
    }

    @Test
    fun newFolderFromTheMenu() {
        val offline = open()
        TransferStart.click(offline, R.id.iv_setting)
        TransferStart.click(offline, R.id.cl_offline_new_category)
        assertTrue("no input dialog: " + StandIn.texts(offline),
            StandIn.waitUntil(5000) { offline.window.decorView.findViewById<EditText>(R.id.editText) != null })
        offline.window.decorView.findViewById<EditText>(R.id.editText).setText("合同夹")
        TransferStart.click(offline, R.id.sure)
        assertTrue(File(dir, "合同夹").isDirectory)
        assertTrue(StandIn.waitUntil(5000) { TransferStart.viewWithText(offline, "合同夹") != null })
    }

    @Test
    fun deleteRemovesTheFile() {
        val offline = open()
        // The row's own delete button acts without any dialog: a single click and a short wait are
        // enough.
        TransferStart.row(offline, "合同.pdf").findViewById<View>(R.id.tv_delete).performClick()
        StandIn.waitUntil(300) { false }
        assertFalse(File(dir, "合同.pdf").exists())
        assertTrue(File(dir, "旧报告.txt").exists())
        // The other file stays both on disk and in the list.
        assertEquals(null, TransferStart.viewWithText(offline, "合同.pdf"))
    }

    /** The row's ⋯ sheet › 移动到文件夹 › the folder 文档 › confirm; the picker once it has closed. */
    private fun moveIntoDocs(offline: OfflineCategoryActivity, name: String): SelectUploadPathOfflineActivity {
        rowAction(offline, name, "移动到文件夹")
        val select = TransferStart.follow(offline, SelectUploadPathOfflineActivity::class.java)
        assertTrue(StandIn.waitUntil { TransferStart.viewWithText(select, "文档") != null })
        TransferStart.row(select, "文档").findViewById<View>(R.id.iv_select).performClick()
        select.findViewById<View>(R.id.tv_sure_upload).performClick()
        // The picker finishing marks the move as done; the caller then hands its result to the
        // list.
        assertTrue(StandIn.waitUntil { select.isFinishing })
        return select
    }

    @Test
    fun moveIntoAFolderReloadsTheList() {
        File(dir, "文档").mkdirs()
        val offline = open()
        val select = moveIntoDocs(offline, "合同.pdf")
        // The file has already moved on disk before the list screen gets the result.
        assertEquals("contract", File(dir, "文档/合同.pdf").readText())
        // Android hands the result back to the list screen
        shadowOf(offline).receiveResult(select.intent, shadowOf(select).resultCode, shadowOf(select).resultIntent)
        // The moved file leaves the list only once the result has been delivered.
        assertTrue(StandIn.waitUntil(5000) { TransferStart.viewWithText(offline, "合同.pdf") == null })
        assertTrue(TransferStart.viewWithText(offline, "旧报告.txt") != null)
    }

    @Test
    fun renameOntoATakenNameKeepsBothFiles() {
        File(dir, "新报告.txt").writeText("other")
        val offline = open()
        rowAction(offline, "旧报告.txt", "重命名")
        assertTrue(StandIn.waitUntil(5000) { offline.window.decorView.findViewById<EditText>(R.id.editText) != null })
        offline.window.decorView.findViewById<EditText>(R.id.editText).setText("新报告")
        TransferStart.click(offline, R.id.sure)
        // Both contents are unchanged: renaming onto a name already in use neither overwrites nor
        // renames.
        assertEquals("other", File(dir, "新报告.txt").readText())
        assertEquals("report", File(dir, "旧报告.txt").readText())
    }

    @Test
    @Config(qualifiers = "h1600dp") // one more row
    fun aMovedFolderStaysWhole() {
        File(dir, "文档").mkdirs()
        File(dir, "资料").mkdirs()
        File(dir, "资料/附件.txt").writeText("note")
        val offline = open()
        moveIntoDocs(offline, "资料")
        // The folder moves with its contents, so the file inside keeps its text under the new
        // parent.
        assertEquals("note", File(dir, "文档/资料/附件.txt").readText())
    }
}

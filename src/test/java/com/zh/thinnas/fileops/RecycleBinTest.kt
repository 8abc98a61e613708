/*
 * Checks the recycle bin reached from the home drawer. Two of three seeded files are deleted from
 * the file list, and the bin must show both. One is restored, then the bin is emptied. The private
 * delete helper runs the same select, delete and confirm steps for each file. It waits until the
 * file is gone from disk and, without failing, from the list. At the end only the untouched file
 * and the restored one remain.
 */
package com.zh.thinnas.fileops

import android.view.View
import com.zh.thinnas.R
import com.zh.thinnas.StandIn
import com.zh.thinnas.ui.activity.RecycleBinActivity
import com.zh.thinnas.ui.activity.third.CategoryListThirdActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import java.io.File

/** The recycle bin from the drawer: deleted files are listed, one is restored, the rest deleted for good. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h2000dp") // a phone tall enough to show both bin rows of the plain layout
class RecycleBinTest {
    @After
    fun close() = FileOpsStart.closeAll()

    /**
     * Files are selected by their name without suffix, which is how these tests match list rows.
     * check fails the test with the file name if the file never disappears.
     */
    private fun delete(list: CategoryListThirdActivity, s: FileOpsStart.Start, name: String) {
        FileOpsStart.select(list, name.substringBefore('.'))
        FileOpsStart.noDialog(list)
        FileOpsStart.click(list, R.id.ll_delete)
        FileOpsStart.click(list, R.id.sure)
        check(StandIn.waitUntil { !File(s.dir, name).exists() }) { "$name not deleted" }
        // The result is ignored: this only waits up to 1000 ms for the row to go, and never fails.
        StandIn.waitUntil(1000) { FileOpsStart.viewWithText(list, name.substringBefore('.')) == null }
    }

    @Test
    fun restoreOneThenEmptyTheBin() {
        val s = FileOpsStart.loggedInHome("甲.txt", "乙.txt", "丙.txt")
        val list = FileOpsStart.fileTab(s, "甲")
        delete(list, s, "甲.txt")
        delete(list, s, "乙.txt")
        s.home.findViewById<View>(R.id.delete_manager).performClick()
        val bin = FileOpsStart.follow(s.home, RecycleBinActivity::class.java)
        // On failure the message lists the bin's texts and the server requests that mention
        // recycle.
        check(StandIn.waitUntil { FileOpsStart.viewWithText(bin, "甲.txt") != null && FileOpsStart.viewWithText(bin, "乙.txt") != null }) {
            "bin shows " + StandIn.texts(bin) + "\nrequests: " + StandIn.server.requests().filter { "recycle" in it }
        }
        FileOpsStart.noDialog(bin)
        // tv_resume is clicked inside the row for 甲.txt, so only that file is restored.
        FileOpsStart.click(bin, R.id.tv_resume, FileOpsStart.row(bin, "甲.txt"))
        FileOpsStart.click(bin, R.id.sure)
        assertTrue(StandIn.waitUntil { File(s.dir, "甲.txt").isFile })
        assertTrue(StandIn.waitUntil { FileOpsStart.viewWithText(bin, "甲.txt") == null })
        FileOpsStart.noDialog(bin)
        FileOpsStart.click(bin, R.id.tv_delete_all)
        FileOpsStart.click(bin, R.id.sure)
        assertTrue(StandIn.waitUntil { FileOpsStart.viewWithText(bin, "乙.txt") == null })
        // The list is sorted because directory listing order is not fixed. 乙.txt must be gone for
        // good, not back on disk.
        assertEquals(listOf("丙.txt", "甲.txt"), s.dir.list()!!.filter { !it.startsWith(".") }.sorted())
    }
}

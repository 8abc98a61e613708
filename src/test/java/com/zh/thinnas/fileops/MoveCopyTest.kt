/*
 * Checks that moving and copying a file from the file list puts it into a chosen folder of the
 * user's NAS directory. Both tests go through intoFolder. It seeds three entries, selects 报告,
 * presses the given bar button, opens 照片 and presses the given confirm button. The tests then
 * differ only in whether the source file must vanish or stay.
 */
package com.zh.thinnas.fileops

import com.zh.thinnas.R
import com.zh.thinnas.StandIn
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.io.File

/** Move and copy in the file list: pick a file, open the target folder, confirm there. */
@RunWith(RobolectricTestRunner::class)
class MoveCopyTest {
    @After
    fun close() = FileOpsStart.closeAll()

    /**
     * bar and confirm are view ids. In either case the file must land as 照片/报告.txt, and 笔记.txt,
     * which was not selected, must stay at the top level.
     */
    private fun intoFolder(bar: Int, confirm: Int): FileOpsStart.Start {
        val s = FileOpsStart.loggedInHome("报告.txt", "笔记.txt", "照片/旧.jpg")
        val list = FileOpsStart.fileTab(s, "报告")
        FileOpsStart.select(list, "报告")
        FileOpsStart.click(list, bar)
        FileOpsStart.openFolder(list, "照片", "旧")
        FileOpsStart.lastShown(list, confirm).performClick()
        assertTrue(StandIn.waitUntil { File(s.dir, "照片/报告.txt").isFile })
        assertTrue(File(s.dir, "笔记.txt").isFile)
        return s
    }

    @Test
    fun moveTakesTheFileIntoTheFolder() {
        val s = intoFolder(R.id.ll_move, R.id.ll_move_ope)
        // A move, unlike a copy, must leave no 报告.txt at the top level.
        assertTrue(StandIn.waitUntil { !File(s.dir, "报告.txt").exists() })
    }

    @Test
    fun copyKeepsTheOriginal() {
        val s = intoFolder(R.id.ll_copy, R.id.ll_copy_ope)
        // The copy must hold the same text that the seed is expected to have put in 报告.txt.
        assertEquals("content of 报告.txt", File(s.dir, "照片/报告.txt").readText())
        assertTrue(File(s.dir, "报告.txt").isFile)
    }
}

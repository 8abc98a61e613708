package com.zh.thinnas.fileops

import com.zh.thinnas.R
import com.zh.thinnas.StandIn
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.io.File

/** E2 rename and E3 delete, from the item operations of the file list. */
@RunWith(RobolectricTestRunner::class)
class RenameDeleteTest {
    @Test
    fun renameKeepsTheSuffix() {
        val s = FileOpsStart.loggedInHome("报告.txt", "照片/")
        val list = FileOpsStart.fileTab(s, "报告")
        FileOpsStart.select(list, "报告")
        FileOpsStart.click(list, R.id.ll_more)
        FileOpsStart.click(list, R.id.ll_rename)
        FileOpsStart.input(list, "总结")
        assertTrue(StandIn.waitUntil { File(s.dir, "总结.txt").isFile })
        assertFalse(File(s.dir, "报告.txt").exists())
        assertTrue(File(s.dir, "照片").isDirectory)
    }

    @Test
    fun deleteMovesFileOutOfTheFolder() {
        val s = FileOpsStart.loggedInHome("旧.txt", "新.txt")
        val list = FileOpsStart.fileTab(s, "旧")
        FileOpsStart.select(list, "旧")
        FileOpsStart.click(list, R.id.ll_delete)
        FileOpsStart.click(list, R.id.sure)
        assertTrue(StandIn.waitUntil { !File(s.dir, "旧.txt").exists() })
        assertTrue(File(s.dir, "新.txt").isFile)
        assertTrue(StandIn.waitUntil { FileOpsStart.viewWithText(list, "旧") == null })
    }
}

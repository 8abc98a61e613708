/*
 * Checks folder creation from two places: the file list's create button and the home screen's add
 * sheet. Each test starts from a home seeded with one folder, 文档, and waits for the new directory
 * to appear on disk.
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

/** A new folder from the file list (an empty name is refused first) and from the home "+" sheet. */
@RunWith(RobolectricTestRunner::class)
class NewFolderTest {
    @After
    fun close() = FileOpsStart.closeAll()

    @Test
    fun newFolderFromFileList() {
        val s = FileOpsStart.loggedInHome("文档/")
        val list = FileOpsStart.fileTab(s, "文档")
        FileOpsStart.click(list, R.id.iv_create_category)
        // An empty name is typed first. The check below expects nothing new on disk, ignoring
        // dot-prefixed entries.
        FileOpsStart.input(list, "")
        assertEquals(listOf("文档"), s.dir.list()!!.filter { !it.startsWith(".") })   // refused: the dialog stays open
        FileOpsStart.input(list, "合同")
        assertTrue(StandIn.waitUntil { File(s.dir, "合同").isDirectory })
        // Besides the directory on disk, the list itself must show the new folder.
        assertTrue(StandIn.waitUntil { FileOpsStart.viewWithText(list, "合同") != null })
    }

    @Test
    fun newFolderFromTheHomePlusSheet() {
        val s = FileOpsStart.loggedInHome("文档/")
        FileOpsStart.noDialog(s.home)
        // rl_add opens the sheet and ll_category picks its folder entry. noDialog runs first, as
        // before other taps in these tests.
        FileOpsStart.click(s.home, R.id.rl_add)
        FileOpsStart.click(s.home, R.id.ll_category)
        FileOpsStart.input(s.home, "相册")
        assertTrue(StandIn.waitUntil { File(s.dir, "相册").isDirectory })
    }
}

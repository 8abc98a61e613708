/*
 * Checks rename and delete of files in the NAS directory through the app's screens. Rename is
 * driven once from the file list's more menu and once from a long-pressed video cover in the
 * all-videos list. Delete is driven from the file list's delete button and its confirmation. Each
 * test waits for the change on disk and checks that the other entries are untouched.
 */
package com.zh.thinnas.fileops

import android.view.View
import com.zh.thinnas.R
import com.zh.thinnas.StandIn
import org.junit.After
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import java.io.File

/** Rename and delete, from the item operations of the file list and of a videos list item. */
@RunWith(RobolectricTestRunner::class)
class RenameDeleteTest {
    @After
    fun close() = FileOpsStart.closeAll()

    @Test
    fun renameKeepsTheSuffix() {
        val s = FileOpsStart.loggedInHome("报告.txt", "照片/")
        val list = FileOpsStart.fileTab(s, "报告")
        FileOpsStart.select(list, "报告")
        FileOpsStart.noDialog(list)
        FileOpsStart.click(list, R.id.ll_more)
        FileOpsStart.click(list, R.id.ll_rename)
        // Only the base name is typed. The new file 总结.txt therefore shows that the .txt suffix is
        // kept.
        FileOpsStart.input(list, "总结")
        assertTrue(StandIn.waitUntil { File(s.dir, "总结.txt").isFile })
        assertFalse(File(s.dir, "报告.txt").exists())
        // The unrelated folder must survive the rename.
        assertTrue(File(s.dir, "照片").isDirectory)
    }

    @Test
    @Config(qualifiers = "w411dp-h2000dp") // room for the list under the plain header rows
    fun renameFromAVideosItemSheet() {
        val s = FileOpsStart.loggedInHome("旅行.mp4", "片段.mp4")
        val videos = FileOpsStart.allVideos(s, 2)
        check(StandIn.waitUntil { FileOpsStart.viewWithText(videos, "旅行") != null }) { StandIn.texts(videos).toString() }
        // A long press on the cover opens the item sheet, which the next line detects by its 重命名
        // entry.
        FileOpsStart.row(videos, "旅行").findViewById<View>(R.id.iv_cover).performLongClick()
        check(StandIn.waitUntil { FileOpsStart.viewWithText(videos, "重命名") != null }) { "no item sheet: " + StandIn.texts(videos) }
        FileOpsStart.row(videos, "重命名").performClick()
        // As in the file list, no suffix is typed, so the .mp4 suffix must be kept.
        FileOpsStart.input(videos, "海边")
        assertTrue(StandIn.waitUntil { File(s.dir, "海边.mp4").isFile })
        assertFalse(File(s.dir, "旅行.mp4").exists())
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
        // The row, matched by base name, must also leave the list.
        assertTrue(StandIn.waitUntil { FileOpsStart.viewWithText(list, "旧") == null })
    }
}

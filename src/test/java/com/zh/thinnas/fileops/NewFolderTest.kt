package com.zh.thinnas.fileops

import com.zh.thinnas.R
import com.zh.thinnas.StandIn
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.io.File

/** E1: a new folder from the Home "+" sheet and from the file list. */
@RunWith(RobolectricTestRunner::class)
class NewFolderTest {
    @Test
    fun plusSheetCreatesFolderInSpace() {
        val s = FileOpsStart.loggedInHome("已有.txt")
        FileOpsStart.click(s.home, R.id.rl_add)
        FileOpsStart.click(s.home, R.id.ll_category)
        FileOpsStart.input(s.home, "旅行照片")
        assertTrue(StandIn.waitUntil { File(s.dir, "旅行照片").isDirectory })
    }

    @Test
    fun emptyNameInFileListCreatesNothing() {
        val s = FileOpsStart.loggedInHome("文档/")
        val list = FileOpsStart.fileTab(s, "文档")
        FileOpsStart.click(list, R.id.iv_create_category)
        FileOpsStart.input(list, "")
        assertEquals("输入文件夹名(最多20个字)", FileOpsStart.lastToast())
        FileOpsStart.input(list, "合同")
        assertTrue(StandIn.waitUntil { File(s.dir, "合同").isDirectory })
        assertTrue(StandIn.waitUntil { FileOpsStart.viewWithText(list, "合同") != null })
    }
}

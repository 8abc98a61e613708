package com.zh.thinnas.transfer

import android.view.View
import com.zh.thinnas.R
import com.zh.thinnas.StandIn
import com.zh.thinnas.constant.AppConstant
import com.zh.thinnas.file.FileDownloadManagerExecutor
import com.zh.thinnas.file.FileManagerHelper
import com.zh.thinnas.ui.activity.HomeActivity
import com.zh.thinnas.ui.activity.TransferActivity
import com.zh.thinnas.ui.activity.TransferDownloadToPhoneActivity
import com.zh.thinnas.ui.activity.third.CategoryListThirdActivity
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.io.File
import kotlin.random.Random

/** F2: download files of the NAS space to the phone, resumable with Range. */
@RunWith(RobolectricTestRunner::class)
class DownloadTest {
    private lateinit var space: String

    @Before
    fun setUp() {
        space = TransferStart.seedUser(TransferStart.newPhone())
    }

    private fun put(name: String, size: Int): ByteArray =
        Random(name.hashCode()).nextBytes(size).also { StandIn.server.putFile(space, name, it) }

    /** Home › 文件 tab › select the named files › 更多 › 下载, then 查看 in the "added" dialog. */
    private fun download(home: HomeActivity, vararg names: String): TransferActivity {
        home.findViewById<View>(R.id.rl_file).performClick()
        val list = TransferStart.follow(home, CategoryListThirdActivity::class.java)
        assertTrue("files not listed: " + StandIn.texts(list) + StandIn.server.requests().takeLast(12), StandIn.waitUntil { names.all { TransferStart.viewWithText(list, it) != null } })
        for (n in names) TransferStart.row(list, n).findViewById<View>(R.id.ll_select).performClick()
        StandIn.waitUntil(300) { false }
        TransferStart.click(list, R.id.ll_more)
        TransferStart.click(list, R.id.ll_download)
        TransferStart.click(list, R.id.sure)
        return TransferStart.follow(list, TransferActivity::class.java)
    }

    private fun onPhone(name: String) = File(AppConstant.FILE_DOWN_PATH_FILE, name)

    @Test
    fun twoFilesArriveOnThePhone() {
        val a = put("说明书.pdf", 300_000)
        val b = put("数据.zip", 3 * 1024 * 1024 + 7)
        download(TransferStart.home(), "说明书", "数据") // the list shows names without the suffix
        assertTrue(StandIn.waitUntil(30_000) { FileManagerHelper.cachedatasDone.count { !it.isUpload && it.status == 2 } == 2 })
        assertArrayEquals(a, onPhone("说明书.pdf").readBytes())
        assertArrayEquals(b, onPhone("数据.zip").readBytes())
    }

    @Test
    fun pausedDownloadContinuesWhereItStopped() {
        val bytes = put("大文件.zip", 48 * 1024 * 1024)
        val home = TransferStart.home()
        home.findViewById<View>(R.id.rl_file).performClick()
        val list = TransferStart.follow(home, CategoryListThirdActivity::class.java)
        assertTrue(StandIn.waitUntil { TransferStart.viewWithText(list, "大文件") != null })
        TransferStart.row(list, "大文件").findViewById<View>(R.id.ll_select).performClick()
        TransferStart.click(list, R.id.ll_more)
        list.window.decorView.findViewById<View>(R.id.ll_download).performClick()
        // pause as soon as the first bytes are on the phone (what 全部暂停 calls)
        val end = System.currentTimeMillis() + 20_000
        while (FileManagerHelper.cachedatasDownload.firstOrNull()?.let { it.current > 0 } != true && System.currentTimeMillis() < end) Thread.yield()
        FileDownloadManagerExecutor.pauseAll()
        val item = FileManagerHelper.cachedatasDownload.single()
        assertTrue(StandIn.waitUntil(5000) { item.status == 4 && FileManagerHelper.cachedataDownloading.isEmpty() })
        val part = onPhone("大文件.zip").length()
        assertTrue("partial $part", part in 1 until bytes.size)

        // transfer centre › 下载列表 › to my phone › ⋯ › 全部继续
        TransferStart.click(list, R.id.sure)
        val transfer = TransferStart.follow(list, TransferActivity::class.java)
        TransferStart.click(transfer, R.id.rl_down)
        TransferStart.click(transfer, R.id.cl_share_to_phone)
        val phone = TransferStart.follow(transfer, TransferDownloadToPhoneActivity::class.java)
        TransferStart.click(phone, R.id.iv_setting)
        TransferStart.click(phone, R.id.tv_all_continue)
        assertTrue(StandIn.waitUntil(30_000) { item.status == 2 })
        assertEquals(bytes.size.toLong(), onPhone("大文件.zip").length())
        assertArrayEquals(bytes, onPhone("大文件.zip").readBytes())
        assertTrue(StandIn.server.requests().any { it.startsWith("GET /webdav/") && it.contains("%E5%A4%A7") || it.contains("大文件") })
    }
}

/*
 * Selects files on the home screen's file list and adds them to the download list through the 更多
 * sheet. It then compares the bytes that land in AppConstant.FILE_DOWN_PATH_FILE with those stored
 * on the server. The pause test throttles the server and pauses all downloads from the
 * download-to-phone screen once bytes arrive. It then lifts the throttle and continues, so the
 * final file must join the partial part with the rest. FileManagerHelper's cache lists are read
 * directly to know when each step is reached.
 */
package com.zh.thinnas.transfer

import android.view.View
import com.zh.thinnas.R
import com.zh.thinnas.StandIn
import com.zh.thinnas.constant.AppConstant
import com.zh.thinnas.file.FileManagerHelper
import com.zh.thinnas.ui.activity.HomeActivity
import com.zh.thinnas.ui.activity.TransferActivity
import com.zh.thinnas.ui.activity.TransferDownloadToPhoneActivity
import com.zh.thinnas.ui.activity.third.CategoryListThirdActivity
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.io.File
import kotlin.random.Random

/** Download files of the NAS space to the phone, resumable with Range. */
@RunWith(RobolectricTestRunner::class)
class DownloadTest {
    private lateinit var space: String

    @After
    fun tearDown() = TransferStart.closeAll()

    @Before
    fun setUp() {
        space = TransferStart.seedUser(TransferStart.newPhone())
        // Every setUp sets rate 0, the same value the pause test restores before continuing, so a
        // throttle set in one test is not left for the next.
        StandIn.server.limitDownloadRate(0)
        org.robolectric.shadows.ShadowToast.reset()
    }

    /**
     * The bytes are seeded from the name's hash and stored under that name in the space.
     */
    private fun put(name: String, size: Int): ByteArray =
        Random(name.hashCode()).nextBytes(size).also { StandIn.server.putFile(space, name, it) }

    /** Home › 文件 tab › select the named files › 更多 › 下载. */
    private fun download(home: HomeActivity, vararg names: String) {
        home.findViewById<View>(R.id.rl_file).performClick()
        val list = TransferStart.follow(home, CategoryListThirdActivity::class.java)
        assertTrue("files not listed: " + StandIn.texts(list) + StandIn.server.requests().takeLast(12), StandIn.waitUntil { names.all { TransferStart.viewWithText(list, it) != null } })
        for (n in names) TransferStart.row(list, n).findViewById<View>(R.id.ll_select).performClick()
        // The condition is never true, so this just waits out 300 ms after the last tick.
        StandIn.waitUntil(300) { false }
        TransferStart.click(list, R.id.ll_more)
        TransferStart.click(list, R.id.ll_download)
        // the "已加入下载列表" tip can't show while the 更多 sheet is still on screen (DialogPlus: one at a time)
        assertTrue(StandIn.waitUntil(5000) { TransferStart.lastToast() == "添加到列表成功" })
    }

    private fun onPhone(name: String) = File(AppConstant.FILE_DOWN_PATH_FILE, name)

    @Test
    fun twoFilesArriveOnThePhone() {
        val a = put("说明书.pdf", 300_000)
        val b = put("数据.zip", 3 * 1024 * 1024 + 7)
        download(TransferStart.home(), "说明书", "数据") // the list shows names without the suffix
        // Waits for two non-upload entries with status 2 in the done cache, then compares bytes; b
        // is 3,145,735 bytes.
        assertTrue(StandIn.waitUntil(30_000) { FileManagerHelper.cachedatasDone.count { !it.isUpload && it.status == 2 } == 2 })
        assertArrayEquals(a, onPhone("说明书.pdf").readBytes())
        assertArrayEquals(b, onPhone("数据.zip").readBytes())
    }

    @Test
    fun pausedDownloadContinuesWhereItStopped() {
        val bytes = put("大文件.zip", 8 * 1024 * 1024)
        StandIn.server.limitDownloadRate(512L * 1024) // a slow network: about 16 s for the whole file
        val home = TransferStart.home()
        download(home, "大文件")

        // 传输 › 下载列表 › 下载到手机 › ⋯ › 全部暂停, once the first bytes are on the phone
        home.findViewById<View>(R.id.rl_transfer).performClick()
        val transfer = TransferStart.follow(home, TransferActivity::class.java)
        TransferStart.click(transfer, R.id.rl_down)
        TransferStart.click(transfer, R.id.cl_share_to_phone)
        val phone = TransferStart.follow(transfer, TransferDownloadToPhoneActivity::class.java)
        // Pausing only after current > 0 makes sure a part is already on the phone to resume from.
        assertTrue(StandIn.waitUntil(20_000) { FileManagerHelper.cachedatasDownload.firstOrNull()?.let { it.current > 0 } == true })
        val item = FileManagerHelper.cachedatasDownload.single()
        TransferStart.click(phone, R.id.iv_setting)
        TransferStart.click(phone, R.id.tv_all_pause)
        // The test waits for status 4 on the item and for an empty downloading cache.
        assertTrue(StandIn.waitUntil(10_000) { item.status == 4 && FileManagerHelper.cachedataDownloading.isEmpty() })
        val part = onPhone("大文件.zip").length()
        // The part must be neither empty nor the whole file; otherwise the continue step would not
        // exercise a resume.
        assertTrue("partial $part", part in 1 until bytes.size)

        // The ⋯ sheet from the pause must be gone before the menu is opened again.
        StandIn.waitUntil(10_000) { phone.findViewById<View>(com.orhanobut.dialogplus.R.id.dialogplus_outmost_container) == null }
        StandIn.server.limitDownloadRate(0)
        TransferStart.click(phone, R.id.iv_setting)
        TransferStart.click(phone, R.id.tv_all_continue)
        // This is the same item object as before, now waited on for status 2.
        assertTrue(StandIn.waitUntil(30_000) { item.status == 2 })
        assertArrayEquals(bytes, onPhone("大文件.zip").readBytes()) // the rest, asked for with Range, written after the part
    }
}

/*
 * Checks saving a friend's shared file into the user's own NAS. friendShares sets up a second user
 * with a space, uploads and shares each file, and returns the server's share records. offered puts
 * a link built from one record on the clipboard while home is stopped, then waits for the download
 * offer once home is back. The first two tests accept or decline that offer. The third starts two
 * transfers through the view model directly. It then drives pause, continue and delete from the
 * transfer list while the server's download rate is throttled.
 */
package com.zh.thinnas.fileops

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.view.View
import com.zh.thinnas.R
import com.zh.thinnas.StandIn
import com.zh.thinnas.db.bean.TransferItemData
import com.zh.thinnas.ui.activity.TransferDownloadToNasActivity
import com.zh.thinnas.ui.viewmodel.FileNasDownloadViewModel
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.io.File

/** A share link on the clipboard saved to my NAS; the share-to-NAS download list. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h2000dp")
class ShareToNasTest {
    /**
     * Starts from the clock mod 100000 and goes up by one per friend, so friend phone numbers
     * differ within a run.
     */
    private var phoneSeq = System.currentTimeMillis() % 100000

    /** A friend's space holding these files, each shared; returns the cloud share records. */
    private fun friendShares(vararg files: Pair<String, Int>): List<Map<String, String>> {
        // With phoneSeq 12345 this gives 135 followed by 30012345, an 11-digit number.
        val phone = "135" + (30000000 + phoneSeq++).toString()
        StandIn.server.createUser(phone, "secret2")
        val space = StandIn.server.bindDeviceWithSpace(phone, "朋友空间")
        return files.map { (name, size) ->
            StandIn.server.putFile(space, name, ByteArray(size) { (it % 251).toByte() })
            val (fileId, uuid) = StandIn.server.share(phone, space, "/$name")
            // single fails unless exactly one record matches the new file id and uuid.
            StandIn.server.shareRecords().single { it["fileId"] == fileId && it["uuid"] == uuid }
        }
    }

    @After
    fun close() {
        // Rate 0 is restored after each test because one test throttles it. That test also sets 0
        // itself to let its last file finish.
        StandIn.server.limitDownloadRate(0)
        FileOpsStart.closeAll()
    }

    private val clipboard get() = RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager

    /** The user copies the share page's text in another app and comes back to this one: the app offers the file. */
    private fun offered(rec: Map<String, String>): FileOpsStart.Start {
        val s = FileOpsStart.loggedInHome("文档/")
        FileOpsStart.noDialog(s.home)
        // The clipboard is set only while home is stopped. The offer is awaited only after home
        // comes back.
        s.controller.pause().stop() // to another app, where the link is copied
        // The clip embeds the record's fileId and uuid in a fixed text around them.
        clipboard.setPrimaryClip(ClipData.newPlainText("text", "\uD83D\uDC48ThinNas:${rec["fileId"]},uuid:${rec["uuid"]} \uD83D\uDD11~ 打开ThinNAS保存"))
        // The condition is never true, so this always waits the full second.
        StandIn.waitUntil(1000) { false }
        s.controller.restart().resume() // and back (restart() starts it too)
        // The offer names the record's title. Up to 15 s is allowed for it to appear.
        check(StandIn.waitUntil(15_000) { FileOpsStart.viewWithText(s.home, "您是否要下载${rec["title"]}文件?") != null }) { "no offer: " + StandIn.texts(s.home) }
        return s
    }

    @Test
    fun clipboardLinkIsSavedToMyNas() {
        val rec = friendShares("风景.jpg" to 3000).single()
        val s = offered(rec)
        FileOpsStart.click(s.home, R.id.sure)
        assertTrue(StandIn.waitUntil(15_000) { File(s.dir, "风景.jpg").isFile })
        assertEquals(3000L, File(s.dir, "风景.jpg").length())
        assertTrue(StandIn.waitUntil { shadowOf(s.home).peekNextStartedActivity() != null })
        // After the save, the home screen must have started the transfer list activity.
        assertEquals(TransferDownloadToNasActivity::class.java.name, shadowOf(s.home).nextStartedActivity.component?.className)
        // The server must hold a download-kind record for this file id.
        assertTrue(StandIn.server.shareRecords().any { it["kind"] == "download" && it["fileId"] == rec["fileId"] })
        // Accepting must leave the clipboard empty.
        assertTrue(clipboard.primaryClip?.getItemAt(0)?.text.isNullOrEmpty())
    }

    @Test
    fun declinedOfferClearsTheClipboard() {
        val rec = friendShares("旧照.jpg" to 3000).single()
        val s = offered(rec)
        FileOpsStart.click(s.home, R.id.cancel)
        assertTrue(clipboard.primaryClip?.getItemAt(0)?.text.isNullOrEmpty())
        // After a fixed two-second wait, the device must have no download task and only 文档 may
        // remain on disk.
        StandIn.waitUntil(2000) { false }
        assertTrue(StandIn.server.downloads(StandIn.server.deviceOf(s.spaceId)).isEmpty())
        assertEquals(listOf("文档"), s.dir.list()!!.filter { !it.startsWith(".") })
    }

    @Test
    fun downloadsPauseContinueAndDelete() {
        val recs = friendShares("山.jpg" to 400_000, "海.jpg" to 400_000)
        StandIn.server.limitDownloadRate(10_000) // 40 s a file: time to pause, continue and delete
        val s = FileOpsStart.loggedInHome()
        val device = StandIn.server.deviceOf(s.spaceId)
        // two shares taken into my NAS, as the clipboard offer takes them
        val vm = FileNasDownloadViewModel()
        // Each task takes the record's url, title and file id. Type and size are the same for both
        // pictures.
        for (r in recs) vm.doDownloadNasAdd(TransferItemData().apply {
            filePath = r["url"]; fileName = r["title"]; fileId = r["fileId"]; fileType = "picture"; fileSize = 400_000L
        })
        // Server task entries are strings that start with the file name. The later checks look for
        // the :0 and :1 endings.
        check(StandIn.waitUntil { StandIn.server.downloads(device).size == 2 }) { "tasks: " + StandIn.server.downloads(device) }
        val nas = Robolectric.buildActivity(TransferDownloadToNasActivity::class.java,
            Intent(s.home, TransferDownloadToNasActivity::class.java).putExtra("TITLE", "分享内容下载至NAS设备")).setup().get()
        check(StandIn.waitUntil { FileOpsStart.viewWithText(nas, "山.jpg") != null && FileOpsStart.viewWithText(nas, "海.jpg") != null }) {
            StandIn.texts(nas).toString() + " toast " + FileOpsStart.lastToast() + " tasks " + StandIn.server.downloads(device) + "\n" + StandIn.server.requests().filter { "download" in it }
        }

        // The first tv_more press must turn 山's entry to :0 and the second to :1, so the same
        // button toggles the task.
        FileOpsStart.row(nas, "山.jpg").findViewById<View>(R.id.tv_more).performClick()
        assertTrue(StandIn.waitUntil { "山.jpg:0" in StandIn.server.downloads(device) })
        FileOpsStart.noDialog(nas)
        FileOpsStart.row(nas, "山.jpg").findViewById<View>(R.id.tv_more).performClick()
        assertTrue(StandIn.waitUntil { "山.jpg:1" in StandIn.server.downloads(device) })
        FileOpsStart.noDialog(nas)
        // Deleting 海 must remove both its task and its row.
        FileOpsStart.row(nas, "海.jpg").findViewById<View>(R.id.tv_delete).performClick()
        assertTrue(StandIn.waitUntil { StandIn.server.downloads(device).none { it.startsWith("海.jpg") } })
        check(StandIn.waitUntil { FileOpsStart.viewWithText(nas, "海.jpg") == null }) { "rows " + StandIn.texts(nas) + " tasks " + StandIn.server.downloads(device) }

        // Lifting the limit lets 山 finish within 20 s. It must arrive whole, and no 海 file may
        // appear.
        StandIn.server.limitDownloadRate(0)
        assertTrue(StandIn.waitUntil(20_000) { File(s.dir, "山.jpg").isFile })
        assertEquals(400_000L, File(s.dir, "山.jpg").length())
        assertEquals(listOf("山.jpg"), s.dir.list()!!.filter { !it.startsWith(".") })
    }
}

/*
 * Each test opens "海边.jpg" in PreviewNetworkActivity through viewer, which seeds two photos and a
 * text file, lets the caller change server state, and then taps the row in the folder list. The
 * operations act on the photo held in preview.mDatas and are checked both there and on the server.
 * noDialog gates each step, because only one DialogPlus dialog may be on screen at a time.
 */
package com.zh.thinnas.browse

import android.view.MotionEvent
import android.view.View
import android.widget.TextView
import androidx.viewpager.widget.ViewPager
import com.zh.thinnas.R
import com.zh.thinnas.StandIn
import com.zh.thinnas.fileops.FileOpsStart
import com.zh.thinnas.ui.activity.PreviewNetworkActivity
import com.zh.thinnas.ui.activity.third.CategoryListThirdActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Photo viewer from the folder list, with its favourite, label and details operations. */
@RunWith(RobolectricTestRunner::class)
class PhotoViewerTest {
    /**
     * seed runs after the user and space exist but before the list loads, so marks set there are
     * in the first listing.
     */
    private fun viewer(seed: (Browse.Start) -> Unit = {}): Pair<Browse.Start, PreviewNetworkActivity> {
        val s = Browse.loggedInHome(mapOf("海边.jpg" to ByteArray(64), "山景.jpg" to ByteArray(64), "说明.txt" to "x".toByteArray()))
        seed(s)
        s.home.findViewById<View>(R.id.rl_file).performClick()
        val list = Browse.follow(s.home, CategoryListThirdActivity::class.java)
        check(StandIn.waitUntil { StandIn.texts(list).contains("海边") }) { StandIn.texts(list).toString() }
        Browse.rowWith(list, "海边").findViewById<View>(R.id.iv_header).performClick()
        StandIn.waitUntil(2000) { org.robolectric.Shadows.shadowOf(list).peekNextStartedActivity() != null }
        return s to Browse.follow(list, PreviewNetworkActivity::class.java)
    }

    /** DialogPlus shows one dialog at a time: the next one may open only when none is on screen. */
    private fun noDialog(a: PreviewNetworkActivity) =
        a.findViewById<View>(com.orhanobut.dialogplus.R.id.dialogplus_outmost_container) == null

    @Test
    fun tappedPhotoOpensAmongThePhotos() {
        val (_, preview) = viewer()
        StandIn.waitUntil(1000) { false }
        // Only the two images are paged, without the text file, and the pager starts on the tapped
        // photo.
        assertEquals(2, preview.mDatas?.size)
        val pager = preview.findViewById<ViewPager>(R.id.preview_pager)
        assertEquals("海边.jpg", preview.mDatas!![pager.currentItem].fileName)
        assertTrue(StandIn.texts(preview).toString(), preview.findViewById<TextView>(R.id.tv_header_des).text.contains("海边"))
    }

    @Test
    fun shareAsQrShowsTheLink() {
        val (_, preview) = viewer()
        StandIn.waitUntil(1500) { false }
        preview.findViewById<View>(R.id.ll_share).performClick()
        StandIn.waitUntil(300) { false }
        // Chooses the share options labelled "二维码" and "1天有效" through FileOpsStart.
        FileOpsStart.shareTo(preview, "二维码", "1天有效")
        val text = FileOpsStart.shownQr(preview) // once the loading dialog has gone
        // The QR text must contain the uuid of the newest share record titled "海边.jpg", which ties
        // the code to the server's record.
        assertTrue(text, text.contains(StandIn.server.shareRecords().last { it["title"] == "海边.jpg" }["uuid"]!!))
    }

    @Test
    fun favouriteLabelAndDetailsWork() {
        // Four marks are seeded so that the 添加 tap below is refused with the "最多4个标签" toast.
        val (s, preview) = viewer { StandIn.server.setMarks(it.spaceId, "海边.jpg", "家人,朋友,夏天,旅行") }
        val photo = preview.mDatas!!.first { it.fileName == "海边.jpg" }
        // Favourite from the viewer
        preview.findViewById<View>(R.id.ll_collection).performClick()
        // The photo counts as collected once its isCollected field reads 1 and no dialog is left
        // on screen.
        check(StandIn.waitUntil { photo.isCollected == 1 && noDialog(preview) }) { "not collected: " + StandIn.texts(preview) }
        // The details sheet names the file; a tap outside closes it
        preview.findViewById<View>(R.id.iv_details).performClick()
        assertTrue(StandIn.texts(preview).toString(), StandIn.texts(preview).any { it.startsWith("格式：") && it.contains("jpg") })
        val outside = preview.findViewById<View>(com.orhanobut.dialogplus.R.id.dialogplus_outmost_container)
        // A down event at (1, 1) on the outer container acts as a tap outside the sheet.
        outside.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1f, 1f, 0))
        check(StandIn.waitUntil { noDialog(preview) }) { "details still open" }
        // The operations sheet lists the photo's labels; a fifth is refused, removing one clears it on the NAS
        preview.findViewById<View>(R.id.ll_more).performClick()
        check(StandIn.waitUntil { Browse.viewWithText(preview, "旅行") != null }) { StandIn.texts(preview).toString() }
        Browse.click(preview, "添加")
        // The refusal also closes the sheet, so the sheet is opened again before a label is
        // removed.
        check(StandIn.waitUntil { Browse.lastToast() == "最多4个标签" && noDialog(preview) }) { "toast: " + Browse.lastToast() }
        preview.findViewById<View>(R.id.ll_more).performClick()
        check(StandIn.waitUntil { Browse.viewWithText(preview, "旅行") != null }) { StandIn.texts(preview).toString() }
        // icon_default on the 旅行 row removes that label, and the server must then hold the other
        // three in their original order.
        Browse.rowWith(preview, "旅行").findViewById<View>(R.id.icon_default).performClick()
        check(StandIn.waitUntil { StandIn.server.marks(s.spaceId, "海边.jpg") == "家人,朋友,夏天" }) { "marks: " + StandIn.server.marks(s.spaceId, "海边.jpg") }
        // The photo object and the sheet update after the server does: 旅行 must vanish while 家人
        // stays.
        StandIn.waitUntil { photo.user_mark == "家人,朋友,夏天" && Browse.viewWithText(preview, "旅行") == null }
        assertEquals("家人,朋友,夏天", photo.user_mark)
        assertTrue(StandIn.texts(preview).toString(), Browse.viewWithText(preview, "旅行") == null && Browse.viewWithText(preview, "家人") != null)
        // then a new label: the sheet closes and the label input opens
        Browse.click(preview, "添加")
        // With only three labels left, 添加 opens the label input instead of refusing.
        check(StandIn.waitUntil { preview.window.decorView.findViewById<android.widget.EditText>(R.id.editText) != null }) { "no label input: " + StandIn.texts(preview) }
        preview.window.decorView.findViewById<android.widget.EditText>(R.id.editText).setText("海洋")
        preview.window.decorView.findViewById<View>(R.id.sure).performClick()
        // The new label is added after the existing three.
        check(StandIn.waitUntil { StandIn.server.marks(s.spaceId, "海边.jpg") == "家人,朋友,夏天,海洋" }) { "marks: " + StandIn.server.marks(s.spaceId, "海边.jpg") }
    }
}

package com.zh.thinnas.browse

import android.view.View
import android.widget.TextView
import androidx.viewpager.widget.ViewPager
import com.zh.thinnas.R
import com.zh.thinnas.StandIn
import com.zh.thinnas.ui.activity.PreviewNetworkActivity
import com.zh.thinnas.ui.activity.third.CategoryListThirdActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** D8 photo viewer from the folder list, with its favourite (D11), label (D12) and details (D13) operations. */
@RunWith(RobolectricTestRunner::class)
class PhotoViewerTest {
    private fun viewer(): Pair<Browse.Start, PreviewNetworkActivity> {
        val s = Browse.loggedInHome(mapOf("海边.jpg" to ByteArray(64), "山景.jpg" to ByteArray(64), "说明.txt" to "x".toByteArray()))
        s.home.findViewById<View>(R.id.rl_file).performClick()
        val list = Browse.follow(s.home, CategoryListThirdActivity::class.java)
        check(StandIn.waitUntil { StandIn.texts(list).contains("海边") }) { StandIn.texts(list).toString() }
        Browse.rowWith(list, "海边").findViewById<View>(R.id.iv_header).performClick()
        StandIn.waitUntil(2000) { org.robolectric.Shadows.shadowOf(list).peekNextStartedActivity() != null }
        return s to Browse.follow(list, PreviewNetworkActivity::class.java)
    }

    @Test
    fun tappedPhotoOpensAmongThePhotos() {
        val (_, preview) = viewer()
        StandIn.waitUntil(1000) { false }
        assertEquals(2, preview.mDatas?.size)
        val pager = preview.findViewById<ViewPager>(R.id.preview_pager)
        assertEquals("海边.jpg", preview.mDatas!![pager.currentItem].fileName)
        assertTrue(StandIn.texts(preview).toString(), preview.findViewById<TextView>(R.id.tv_header_des).text.contains("海边"))
    }

    @Test
    fun favouriteLabelAndDetailsWork() {
        val (s, preview) = viewer()
        // D11: favourite from the viewer
        preview.findViewById<View>(R.id.ll_collection).performClick()
        StandIn.waitUntil { preview.mDatas!![0].isCollected == 1 || preview.mDatas!!.any { it.isCollected == 1 } }
        assertTrue(preview.mDatas!!.first { it.fileName == "海边.jpg" }.isCollected == 1)
        // D12: a label typed into the operations sheet; an empty one is refused first
        preview.findViewById<View>(R.id.ll_more).performClick()
        StandIn.waitUntil(500) { false }
        Browse.click(preview, "添加")
        Browse.click(preview, "确定")
        assertEquals("请输入", Browse.lastToast())
        preview.window.decorView.findViewById<TextView>(R.id.editText).text = "旅行"
        Browse.click(preview, "确定")
        StandIn.waitUntil { preview.mDatas!!.first { it.fileName == "海边.jpg" }.user_mark?.contains("旅行") == true }
        assertTrue(preview.mDatas!!.first { it.fileName == "海边.jpg" }.user_mark.orEmpty().contains("旅行"))
        assertTrue(StandIn.server.requests().toString(), StandIn.server.requests().any { it.contains("/mark") })
        // D13: the details sheet names the file
        preview.findViewById<View>(R.id.iv_details).performClick()
        StandIn.waitUntil(500) { false }
        assertTrue(StandIn.texts(preview).toString(), StandIn.texts(preview).any { it.startsWith("格式：") && it.contains("jpg") })
    }
}

/*
 * Seeds a photo, a video, a text file and an extra ad. It then checks HomeFragment's recent-upload
 * list, its adapter and its tiles, and the new-device ad list. The fragment is found by searching
 * the whole fragment tree, including child managers.
 */
package com.zh.thinnas.browse

import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.widget.ImageView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import com.zh.thinnas.R
import com.zh.thinnas.StandIn
import com.zh.thinnas.ui.fragment.HomeFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The home dashboard shows the space's recent photo/video uploads and the new-device ads. */
@RunWith(RobolectricTestRunner::class)
class HomeDashboardTest {
    private fun homeFragment(a: FragmentActivity): HomeFragment {
        // Depth-first search: a HomeFragment at this level wins, otherwise the first child manager
        // that yields one is used.
        fun walk(fs: List<Fragment>): HomeFragment? =
            fs.filterIsInstance<HomeFragment>().firstOrNull() ?: fs.firstNotNullOfOrNull { walk(it.childFragmentManager.fragments) }
        return walk(a.supportFragmentManager.fragments) ?: error("no HomeFragment")
    }

    @Test
    fun recentUploadsAndNewDeviceAdsShow() {
        StandIn.server.addAd("四盘位新品", StandIn.server.baseUrl() + "web/ad.png", StandIn.server.baseUrl() + "web/ad") // besides the server's own
        // A real 40×30 PNG, wider than tall, so a loaded thumbnail can be told apart from a square
        // placeholder.
        val png = java.io.ByteArrayOutputStream().also { Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }.toByteArray()
        val s = Browse.loggedInHome(mapOf("海边.jpg" to png, "旅行.mp4" to ByteArray(64), "说明.txt" to "x".toByteArray()))
        val home = homeFragment(s.home)
        // Waits for at least two uploads and the seeded ad, and prints both lists if the wait
        // times out.
        check(StandIn.waitUntil { home.mDatasUpload.size >= 2 && home.mDatasNewDevice.any { it.title == "四盘位新品" } }) {
            "uploads " + home.mDatasUpload.map { it.fileName } + ", ads " + home.mDatasNewDevice
        }
        // Only the photo and the video count as uploads, and "说明.txt" must not appear.
        assertEquals(setOf("海边.jpg", "旅行.mp4"), home.mDatasUpload.map { it.fileName }.toSet())
        assertEquals(2, home.mLookUploadAdapter?.itemCount)
        // the photo tile loads its thumbnail (landscape, where the placeholders are square); the video tile, its duration unknown, shows none
        val rows = s.home.findViewById<androidx.recyclerview.widget.RecyclerView>(R.id.mRecyclerView_upload)
        val pic = rows.findViewHolderForAdapterPosition(home.mDatasUpload.indexOfFirst { it.fileName == "海边.jpg" })!!.itemView
        assertTrue(StandIn.waitUntil { (pic.findViewById<ImageView>(R.id.iv_header).drawable as? BitmapDrawable)?.bitmap?.let { it.width > it.height } == true })
        // No text shown in any attached tile may be the literal "null" or "Duration".
        assertTrue((0 until rows.childCount).flatMap { Browse.texts(rows.getChildAt(it)) }.none { it == "null" || it == "Duration" })
        // The ad's link must end with the URL path passed to addAd.
        assertTrue(home.mDatasNewDevice.map { it.title }.toString(), home.mDatasNewDevice.any { it.title == "四盘位新品" && it.adurl.endsWith("web/ad") })
    }
}

/*
 * Both tests reach a file through openFromList, which logs in, opens the file tab, taps the row's
 * header icon and follows the started activity of the expected type. The video test reads the
 * private VLC player by reflection to check its media, play state and URL, then tries the
 * full-screen and list buttons. The document test waits for the downloaded copy under filesDir.
 */
package com.zh.thinnas.browse

import android.app.Activity
import android.content.pm.ActivityInfo
import android.view.View
import com.zh.thinnas.R
import com.zh.thinnas.StandIn
import com.zh.thinnas.ui.activity.WebviewActivity
import com.zh.thinnas.ui.activity.second.AVVideoDetailActivity
import com.zh.thinnas.ui.activity.third.CategoryListThirdActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.videolan.libvlc.MediaPlayer
import java.io.File

/** A NAS video plays on the player (full screen, its list), a document is downloaded to the cache and opened. */
@RunWith(RobolectricTestRunner::class)
class OpenFilesTest {
    /**
     * Rows show names without the extension, so "旅行.mp4" is looked up as "旅行".
     */
    private fun <T : Activity> openFromList(name: String, files: Map<String, ByteArray>, type: Class<T>): T {
        val s = Browse.loggedInHome(files)
        s.home.findViewById<View>(R.id.rl_file).performClick()
        val list = Browse.follow(s.home, CategoryListThirdActivity::class.java)
        check(StandIn.waitUntil { StandIn.texts(list).contains(name.substringBeforeLast('.')) }) { StandIn.texts(list).toString() }
        Browse.rowWith(list, name.substringBeforeLast('.')).findViewById<View>(R.id.iv_header).performClick()
        // The result is ignored, because follow fails with the started class name if nothing, or a
        // different activity, was started.
        StandIn.waitUntil(2000) { shadowOf(list).peekNextStartedActivity() != null }
        return Browse.follow(list, type)
    }

    @Test
    fun videoPlaysFromTheNas() {
        val player = openFromList("旅行.mp4", mapOf("旅行.mp4" to ByteArray(256), "片段.mkv" to ByteArray(256)), AVVideoDetailActivity::class.java)
        val field = AVVideoDetailActivity::class.java.getDeclaredField("mMediaPlayer").apply { isAccessible = true }
        // the player gets the NAS address of the video, then the user taps the big play button
        check(StandIn.waitUntil { (field.get(player) as MediaPlayer?)?.media != null }) { "no media set" }
        player.findViewById<View>(R.id.iv_center_status).performClick()
        StandIn.waitUntil { (field.get(player) as MediaPlayer?)?.isPlaying == true }
        val mp = field.get(player) as MediaPlayer
        assertTrue(mp.isPlaying)
        assertTrue(mp.media.uri.toString(), mp.media.uri.toString().contains("旅行.mp4") || mp.media.uri.toString().contains("%E6%97%85"))
        // full screen turns the player from its manifest orientation (Android applies it; Robolectric does not) to landscape
        player.requestedOrientation = player.packageManager.getActivityInfo(player.componentName, 0).screenOrientation
        player.findViewById<View>(R.id.ll_fullScreen).performClick()
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, player.requestedOrientation)
        // the list button shows the folder's videos
        player.findViewById<View>(R.id.ll_list).performClick()
        assertTrue(StandIn.waitUntil { StandIn.texts(player).contains("视频列表") })
        // The folder holds exactly two videos, so the list must have exactly two items.
        assertEquals(2, player.window.decorView.findViewById<androidx.recyclerview.widget.RecyclerView>(R.id.mRecyclerView_av).adapter!!.itemCount)
    }

    @Test
    fun documentIsDownloadedAndOpened() {
        val text = "家庭账本 2026".toByteArray()
        val viewer = openFromList("账本.txt", mapOf("账本.txt" to text, "备注.txt" to "x".toByteArray()), WebviewActivity::class.java)
        // The viewer saves its download under webdownload in the app's filesDir, using the file's
        // own name.
        val cached = File(viewer.filesDir, "webdownload/账本.txt")
        // Waits for the full length, so a partly written file is not read, and the text must then
        // match exactly.
        StandIn.waitUntil { cached.isFile && cached.length() == text.size.toLong() }
        assertEquals(String(text), cached.readText())
    }
}

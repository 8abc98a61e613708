/*
 * Puts media straight into the app's download folders, or downloads a song through the UI, and
 * opens each from the phone side. Photos open from the 下载管理 screen into PreviewLocalActivity, and
 * a video opens into the local video player. The song opens from 传输 › 已完成 into the local audio
 * player. setUp empties the picture and video folders before writing two PNGs and one MP4, so each
 * list holds only these files. The song test binds a MusicLocalService built by Robolectric and
 * checks its MediaPlayer's shadow.
 */
package com.zh.thinnas.transfer

import android.graphics.Bitmap
import android.view.View
import android.widget.TextView
import androidx.viewpager.widget.ViewPager
import com.zh.thinnas.R
import com.zh.thinnas.StandIn
import com.zh.thinnas.constant.AppConstant
import com.zh.thinnas.ui.activity.OfflineCategoryActivity
import com.zh.thinnas.ui.activity.PreviewLocalActivity
import com.zh.thinnas.ui.activity.second.AVVideoDetailLocalActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.util.DataSource
import com.zh.thinnas.file.FileManagerHelper
import com.zh.thinnas.service.MusicLocalService
import com.zh.thinnas.ui.activity.TransferActivity
import com.zh.thinnas.ui.activity.second.AVAudioDetailLocalSecondActivity
import com.zh.thinnas.ui.activity.third.CategoryListThirdActivity
import java.io.File

/** Downloaded media open on the phone: a photo in the local viewer, a video in the local player, a song in the local audio player. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "h1200dp")
class LocalMediaTest {
    /**
     * A getter, so the folder path is read from AppConstant each time it is used.
     */
    private val pics get() = File(AppConstant.FILE_DOWN_PATH_PIC)

    /**
     * A 40 × 30 PNG filled with one colour, written at quality 100.
     */
    private fun png(name: String, color: Int) = File(pics, name).also { f ->
        val b = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).apply { eraseColor(color) }
        f.outputStream().use { b.compress(Bitmap.CompressFormat.PNG, 100, it) }
    }

    @After
    fun tearDown() = TransferStart.closeAll()

    private lateinit var space: String

    @Before
    fun setUp() {
        space = TransferStart.seedUser(TransferStart.newPhone())
        pics.mkdirs()
        // Files from earlier tests are removed so the viewer's page count stays at two.
        pics.listFiles()?.forEach { it.deleteRecursively() }
        png("海边.png", 0xFF2288CC.toInt())
        png("山顶.png", 0xFF22CC88.toInt())
        File(AppConstant.FILE_DOWN_PATH_VIDEO).apply { mkdirs(); listFiles()?.forEach { it.deleteRecursively() } }
        // 4,096 bytes counting 0 to 255 over and over.
        File(AppConstant.FILE_DOWN_PATH_VIDEO, "旅行.mp4").writeBytes(ByteArray(4096) { it.toByte() })
    }

    /** Home drawer › 下载管理 › one of its tabs, once the named file is listed. */
    private fun offline(tab: Int, name: String): OfflineCategoryActivity {
        val home = TransferStart.home()
        home.findViewById<View>(R.id.download_manager).performClick()
        val offline = TransferStart.follow(home, OfflineCategoryActivity::class.java)
        offline.findViewById<View>(tab).performClick()
        // Waits for the tab's list to show the file; the message lists the screen's texts.
        assertTrue(StandIn.texts(offline).toString(), StandIn.waitUntil { TransferStart.viewWithText(offline, name) != null })
        return offline
    }

    @Test
    fun downloadedPhotoOpensInTheViewer() {
        val offline = offline(R.id.media_pic, "山顶.png")
        // A click on the row's container opens the viewer at that photo.
        TransferStart.row(offline, "山顶.png").findViewById<View>(R.id.cl_container).performClick()

        val viewer = TransferStart.follow(offline, PreviewLocalActivity::class.java)
        val pager = viewer.findViewById<ViewPager>(R.id.preview_pager)
        // One page per picture in the folder: the two PNGs from setUp.
        assertEquals(2, pager.adapter!!.count)
        // a tap on the photo shows the bar with its name
        assertTrue(StandIn.waitUntil(5000) { pager.childCount > 0 })
        pager.getChildAt(0).findViewById<View>(R.id.preview_image).performClick()
        assertEquals("山顶.png", viewer.findViewById<TextView>(R.id.tv_header_des).text.toString())
    }

    @Test
    fun downloadedVideoPlaysInTheLocalPlayer() {
        val offline = offline(R.id.media_video, "旅行.mp4")
        TransferStart.row(offline, "旅行.mp4").findViewById<View>(R.id.cl_container).performClick()
        val player = TransferStart.follow(offline, AVVideoDetailLocalActivity::class.java)
        assertEquals("旅行.mp4", player.findViewById<TextView>(R.id.tv_title).text.toString())
        // Playing starts the clock that the next check reads.
        player.findViewById<View>(R.id.iv_play).performClick()
        // the player's clock moves on: the current time leaves 00:00
        val now = player.findViewById<TextView>(R.id.tv_current_time)
        // Empty text counts as not yet started, as does 00:00.
        assertTrue(now.text.toString(), StandIn.waitUntil(15_000) { now.text.toString().let { it.isNotEmpty() && it != "00:00" } })
        // full screen from the manifest's orientation (Android applies it; Robolectric does not)
        player.requestedOrientation = player.packageManager.getActivityInfo(player.componentName, 0).screenOrientation
        player.findViewById<View>(R.id.ll_fullScreen).performClick()
        // The full-screen click must end with the orientation set to landscape.
        assertEquals(android.content.pm.ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, player.requestedOrientation)
    }

    @Test
    fun downloadedSongPlaysInTheLocalPlayer() {
        // 20,000 bytes counting 0 to 255 over and over, stored as 晴天.mp3.
        StandIn.server.putFile(space, "晴天.mp3", ByteArray(20_000) { it.toByte() })
        // Home › 文件 › select the song › 更多 › 下载, until it is done on the phone
        val home = TransferStart.home()
        home.findViewById<View>(R.id.rl_file).performClick()
        val files = TransferStart.follow(home, CategoryListThirdActivity::class.java)
        assertTrue(StandIn.texts(files).toString(), StandIn.waitUntil { TransferStart.viewWithText(files, "晴天") != null })
        TransferStart.row(files, "晴天").findViewById<View>(R.id.ll_select).performClick()
        TransferStart.click(files, R.id.ll_more)
        TransferStart.click(files, R.id.ll_download)
        // Waits up to 30 s for a non-upload entry with status 2 named 晴天.mp3; its filePath is
        // where the phone copy sits.
        assertTrue(StandIn.waitUntil(30_000) { FileManagerHelper.cachedatasDone.any { !it.isUpload && it.status == 2 && it.fileName == "晴天.mp3" } })
        val path = FileManagerHelper.cachedatasDone.first { it.fileName == "晴天.mp3" }.filePath
        assertEquals(20_000L, File(path).length())

        // Android would create the bound service; here it is built and handed to the binding
        val app = RuntimeEnvironment.getApplication()
        // create() runs onCreate; the same controller's destroy() in finally ends the service.
        val service = Robolectric.buildService(MusicLocalService::class.java).create()
        // Binding to MusicLocalService now returns this service's own binder.
        shadowOf(app).setComponentNameAndServiceForBindService(android.content.ComponentName(app, MusicLocalService::class.java), service.get().onBind(null))
        // Robolectric's MediaPlayer needs info for a data source to prepare it: here a 180,000 ms
        // (3 minute) duration and no preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), ShadowMediaPlayer.MediaInfo(180_000, 0))
        try {
            // 传输 › 已完成 › the song's row
            home.findViewById<View>(R.id.rl_transfer).performClick()
            val transfer = TransferStart.follow(home, TransferActivity::class.java)
            TransferStart.click(transfer, R.id.rl_done)
            assertTrue(StandIn.waitUntil { TransferStart.viewWithText(transfer, "晴天.mp3") != null })
            TransferStart.row(transfer, "晴天.mp3").findViewById<View>(R.id.cl_container).performClick()

            val player = TransferStart.follow(transfer, AVAudioDetailLocalSecondActivity::class.java)
            // A lambda, so each check reads the player the service holds at that moment.
            val mp = { service.get().mediaPlayer }
            assertTrue(StandIn.waitUntil(10_000) { mp()?.isPlaying == true })
            // The service must play the downloaded file's path, not another source.
            assertEquals(DataSource.toDataSource(path), shadowOf(mp()!!).dataSource)
            assertEquals("晴天.mp3", player.findViewById<TextView>(R.id.tv_name).text.toString())
            // 列表循环 › 随机播放 › 单曲循环 › 顺序播放
            repeat(3) { player.findViewById<View>(R.id.ll_play_sort).performClick() }
            assertEquals("顺序播放", player.findViewById<TextView>(R.id.tv_play_sort).text.toString())
        } finally {
            // Screens are closed first, then the service, however the assertions ended.
            TransferStart.closeAll()
            service.destroy() // ends its progress thread
        }
    }
}

/*
 * Drives the auto backup screens from the home drawer and checks the result on the server's copy
 * of the space. Each test gets a fresh user and space in setUp. Phone media are registered through
 * PhoneMedia, and toasts are reset so lastToast reads only this test's tips. albumScreen reaches
 * the album list first; backUp then switches backup on, ticks the albums and starts, returning the
 * queue screen. tearDown closes every screen TransferStart opened.
 */
package com.zh.thinnas.transfer

import android.os.Environment
import android.provider.MediaStore
import android.view.View
import com.zh.thinnas.R
import com.zh.thinnas.StandIn
import com.zh.thinnas.constant.UrlConstant
import com.zh.thinnas.ui.activity.AutoBackupActivity
import com.zh.thinnas.ui.activity.AutoBackupAlbumActivity
import com.zh.thinnas.ui.activity.AutoBackupCategoryActivity
import com.zh.thinnas.ui.activity.AutoBackupVideoActivity
import com.zh.thinnas.ui.activity.AutoBackupContentShowActivity
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast
import java.io.File
import kotlin.random.Random

/** Auto backup of phone albums into the current NAS space; its queue. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "h1200dp") // room for the list below the header rows of the plain layout
class AutoBackupTest {
    private lateinit var space: String
    /**
     * DCIM/Camera on shared storage; the photos are registered under it, and other albums sit
     * beside it.
     */
    private val camera = File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Camera")

    @After
    fun tearDown() = TransferStart.closeAll()

    @Before
    fun setUp() {
        space = TransferStart.seedUser(TransferStart.newPhone())
        PhoneMedia.install()
        ShadowToast.reset()
    }

    /**
     * Seeding Random with the name's hash gives the same bytes for the same name on every run. The
     * day is multiplied by 86400 to give seconds, so day 19100 becomes 1,650,240,000.
     */
    private fun photo(name: String, size: Int, day: Long): ByteArray =
        Random(name.hashCode()).nextBytes(size).also {
            PhoneMedia.add(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, camera, name, "image/jpeg", it, day * 86400)
        }

    /** The space's files with these names, wherever the backup put them. */
    private fun inSpace(name: String) = StandIn.server.spaceDir(space).walk().firstOrNull { it.isFile && it.name == name }

    /**
     * Waits up to 10 s for DialogPlus's container to leave the screen before the next click on the
     * screen below.
     */
    private fun noDialog(activity: android.app.Activity) = StandIn.waitUntil(10_000) {
        activity.findViewById<View>(com.orhanobut.dialogplus.R.id.dialogplus_outmost_container) == null
    }

    /** Home drawer › 自动备份 › 照片备份, once the phone's albums are listed. */
    private fun albumScreen(vararg albums: String): AutoBackupAlbumActivity {
        val home = TransferStart.home()
        home.findViewById<View>(R.id.auto_backup_manager).performClick()
        // Each step follows the activity the previous click started, so these clicks must happen
        // in this order.
        val backup = TransferStart.follow(home, AutoBackupActivity::class.java)
        backup.findViewById<View>(R.id.rl_album).performClick()
        val album = TransferStart.follow(backup, AutoBackupAlbumActivity::class.java)
        // The assertion message lists every text on screen, showing what was listed instead.
        assertTrue("albums not listed: " + StandIn.texts(album), StandIn.waitUntil {
            albums.all { a -> TransferStart.viewWithText(album, a) != null }
        })
        return album
    }

    /** Switches album backup on, ticks the albums and starts: the backup queue opens. */
    private fun backUp(album: AutoBackupAlbumActivity, vararg albums: String): AutoBackupContentShowActivity {
        album.findViewById<View>(R.id.iv_switch).performClick()
        // Both the switch and the current space's isAutoSyncAlbum flag must change before any
        // album is ticked.
        assertTrue(StandIn.waitUntil { album.findViewById<View>(R.id.iv_switch).isSelected && UrlConstant.deviceSpaceNas.value?.isAutoSyncAlbum == "1" })
        // Row clicks wait until no dialog is left over the list.
        noDialog(album)
        for (a in albums) TransferStart.row(album, a).findViewById<View>(R.id.tv_manager).performClick()
        album.findViewById<View>(R.id.tv_start).performClick()
        // The 开始备份 toast must show before the queue screen is followed.
        assertTrue(StandIn.waitUntil(5000) { TransferStart.lastToast() == "开始备份" })
        return TransferStart.follow(album, AutoBackupContentShowActivity::class.java)
    }

    @Test
    fun albumBackupUploadsTheCameraPhotos() {
        // 3,145,733 bytes and 60,000 bytes, on consecutive days.
        val a = photo("IMG_0301.jpg", 3 * 1024 * 1024 + 5, 19100)
        val b = photo("IMG_0302.jpg", 60_000, 19101)
        val album = albumScreen("Camera")
        // Both photos sit in the Camera album, so its row counts 共2个文件.
        assertTrue(StandIn.texts(album).toString(), TransferStart.viewWithText(album, "共2个文件") != null)

        // backup still off: refused
        album.findViewById<View>(R.id.tv_start).performClick()
        assertTrue(StandIn.waitUntil(5000) { TransferStart.lastToast() == "请先开启照片备份" })

        backUp(album, "Camera")
        // Waits up to 60 s for both names to reach their full length before comparing bytes. The
        // failure message lists the space's files and the last 15 server requests.
        assertTrue("not backed up: " + StandIn.server.spaceDir(space).walk().toList() + StandIn.server.requests().takeLast(15), StandIn.waitUntil(60_000) {
            inSpace("IMG_0301.jpg")?.length() == a.size.toLong() && inSpace("IMG_0302.jpg")?.length() == b.size.toLong()
        })
        assertArrayEquals(a, inSpace("IMG_0301.jpg")!!.readBytes())
        assertArrayEquals(b, inSpace("IMG_0302.jpg")!!.readBytes())

        // a photo added later goes up at the app's next start, which queues every stored album again
        val c = photo("IMG_0303.jpg", 40_000, 19102)
        // The third photo is added only after the first backup finished, so only the new start can
        // pick it up.
        TransferStart.closeAll()
        TransferStart.home()
        assertTrue(StandIn.waitUntil(60_000) { inSpace("IMG_0303.jpg")?.length() == c.size.toLong() })
    }

    @Test
    fun queueClearsTheFailedAlbumAndPauses() {
        val a = photo("IMG_0401.jpg", 50_000, 19200)
        // Screenshots is a sibling of Camera under DCIM and holds one 2,000-byte PNG, so two
        // albums are listed.
        val shots = File(camera.parentFile, "Screenshots")
        PhoneMedia.add(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, shots, "SHOT_1.png", "image/png", ByteArray(2000), 19201L * 86400)
        val album = albumScreen("Camera", "Screenshots")
        shots.deleteRecursively() // the album is gone from the phone by the time the backup starts
        val queue = backUp(album, "Camera", "Screenshots")

        // Waits for the failed album's 重试 and the finished album's 备份完成 to show together in the
        // queue.
        assertTrue("queue: " + StandIn.texts(queue), StandIn.waitUntil(60_000) {
            TransferStart.viewWithText(queue, "重试") != null && TransferStart.viewWithText(queue, "备份完成") != null
        })
        // The failed album does not stop the Camera photo from arriving intact.
        assertArrayEquals(a, inSpace("IMG_0401.jpg")!!.readBytes())

        // ⋯ › 全部清除失败项: only the finished album stays
        noDialog(queue)
        // Opens the ⋯ menu, then clicks its entry; noDialog runs first so the menu is not opened
        // over a leftover dialog.
        TransferStart.click(queue, R.id.iv_setting)
        TransferStart.click(queue, R.id.tv_all_clear_fail)
        assertTrue("queue: " + StandIn.texts(queue), StandIn.waitUntil(5000) { TransferStart.viewWithText(queue, "Screenshots") == null })
        // Camera stays and no 重试 is left, so only the failed album was removed.
        assertTrue(TransferStart.viewWithText(queue, "Camera") != null)
        assertTrue(TransferStart.viewWithText(queue, "重试") == null)

        // ⋯ › 全部暂停: the album left in the queue is paused
        noDialog(queue)
        TransferStart.click(queue, R.id.iv_setting)
        TransferStart.click(queue, R.id.tv_all_pause)
        assertTrue("queue: " + StandIn.texts(queue), StandIn.waitUntil(5000) { TransferStart.viewWithText(queue, "已暂停") != null })
    }

    /** 文件备份 and 视频备份 count a folder's files, not the folder itself. */
    @Test
    fun folderAndVideoBackupCountTheFiles() {
        // Docs lives in the app's files directory and holds two one-byte files.
        val docs = File(org.robolectric.RuntimeEnvironment.getApplication().filesDir, "Docs").apply { mkdirs() }
        File(docs, "a.txt").writeText("a")
        File(docs, "b.txt").writeText("b")
        val movies = File(camera.parentFile, "Movies")
        // Two 1,000-byte videos registered in a Movies folder beside Camera.
        for (n in listOf("v1.mp4", "v2.mp4")) PhoneMedia.add(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, movies, n, "video/mp4", ByteArray(1000), 19300)
        val home = TransferStart.home()
        home.findViewById<View>(R.id.auto_backup_manager).performClick()
        val backup = TransferStart.follow(home, AutoBackupActivity::class.java)
        // Waits for the folder's row, then returns its description text.
        fun count(screen: android.app.Activity, folder: String): String {
            assertTrue("not listed: " + StandIn.texts(screen), StandIn.waitUntil { TransferStart.viewWithText(screen, folder) != null })
            return TransferStart.row(screen, folder).findViewById<android.widget.TextView>(R.id.tv_des).text.toString()
        }
        backup.findViewById<View>(R.id.rl_category).performClick()
        assertEquals("共2个文件", count(TransferStart.follow(backup, AutoBackupCategoryActivity::class.java), "Docs"))
        backup.findViewById<View>(R.id.rl_video).performClick()
        assertEquals("共2个文件", count(TransferStart.follow(backup, AutoBackupVideoActivity::class.java), "Movies"))
    }
}

package com.zh.thinnas.transfer

import android.os.Environment
import android.provider.MediaStore
import android.view.View
import com.zh.thinnas.R
import com.zh.thinnas.StandIn
import com.zh.thinnas.constant.AppConstant
import com.zh.thinnas.constant.UrlConstant
import com.zh.thinnas.ui.activity.HomeActivity
import com.zh.thinnas.ui.activity.TransferActivity
import com.zh.thinnas.ui.activity.UploadActivity
import com.zh.thinnas.ui.fragment.UploadFileFragment
import com.zh.thinnas.ui.fragment.UploadImageFragment
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.io.File
import kotlin.random.Random

/** Upload photos from the phone into the current NAS space (chunked WebDAV PUT). */
@RunWith(RobolectricTestRunner::class)
class UploadTest {
    private lateinit var space: String
    private val camera = File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Camera")

    @After
    fun tearDown() = TransferStart.closeAll()

    @Before
    fun setUp() {
        space = TransferStart.seedUser(TransferStart.newPhone())
        PhoneMedia.install()
        ShadowToast.reset()
    }

    private fun photo(name: String, size: Int, day: Long): ByteArray {
        val bytes = Random(name.hashCode()).nextBytes(size)
        PhoneMedia.add(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, camera, name, "image/jpeg", bytes, day * 86400)
        return bytes
    }

    /** Home "+" › 上传: the upload screen on its photo tab, once the phone's photos are listed. */
    private fun openUpload(home: HomeActivity, photoCount: Int): Pair<UploadActivity, UploadImageFragment> {
        home.findViewById<View>(R.id.rl_add).performClick()
        StandIn.waitUntil(500) { false }
        TransferStart.click(home, R.id.ll_upload)
        val upload = TransferStart.follow(home, UploadActivity::class.java)
        val photos = upload.supportFragmentManager.fragments.filterIsInstance<UploadImageFragment>().single()
        assertTrue("photos not listed", StandIn.waitUntil { photos.mDatas.sumOf { it.data?.size ?: 0 } == photoCount })
        return upload to photos
    }

    @Test
    fun selectedPhotosArriveInTheSpace() {
        val big = photo("IMG_0001.jpg", 5 * 1024 * 1024 + 123, 19000) // three 2 MB chunks
        val small = photo("IMG_0002.jpg", 40_000, 19001)
        val (upload, photos) = openUpload(TransferStart.home(), 2)

        upload.findViewById<View>(R.id.iv_select).performClick()
        assertTrue(StandIn.waitUntil(5000) { photos.mDatas.all { s -> s.data!!.all { it.select } } })
        photos.requireView().findViewById<View>(R.id.tv_upload).performClick()
        TransferStart.follow(upload, TransferActivity::class.java)

        val dir = StandIn.server.spaceDir(space)
        assertTrue("not uploaded: " + dir.list()?.toList(), StandIn.waitUntil(60_000) {
            File(dir, "IMG_0001.jpg").length() == big.size.toLong() && File(dir, "IMG_0002.jpg").length() == small.size.toLong()
        })
        assertArrayEquals(big, File(dir, "IMG_0001.jpg").readBytes())
        assertArrayEquals(small, File(dir, "IMG_0002.jpg").readBytes())
        assertTrue(File(camera, "IMG_0001.jpg").exists()) // kept on the phone unless asked
        assertTrue(upload.isFinishing)
    }

    @Test
    fun deleteAfterUploadRemovesThePhoneCopy() {
        val bytes = photo("IMG_0003.jpg", 70_000, 19002)
        val (upload, photos) = openUpload(TransferStart.home(), 1)
        upload.findViewById<View>(R.id.iv_select).performClick()
        assertTrue(StandIn.waitUntil(5000) { photos.mDatas.all { s -> s.data!!.all { it.select } } })
        photos.requireView().findViewById<View>(R.id.iv_delete_local).performClick()
        photos.requireView().findViewById<View>(R.id.tv_upload).performClick()

        val target = File(StandIn.server.spaceDir(space), "IMG_0003.jpg")
        assertTrue(StandIn.waitUntil(60_000) { target.length() == bytes.size.toLong() && !File(camera, "IMG_0003.jpg").exists() })
        assertArrayEquals(bytes, target.readBytes())
    }

    @Test
    fun photoReachesTheCloudDisk() {
        TransferStart.seedCloudUser(TransferStart.newPhone()) // the free cloud disk: uploads go to the cloud store (qiniu)
        val bytes = photo("IMG_0005.jpg", 90_000, 19004)
        val home = TransferStart.home()
        val cloud = UrlConstant.deviceSpaceNas.value!!
        assertEquals("cloud", cloud.is_cloud_space)
        val (upload, photos) = openUpload(home, 1)
        upload.findViewById<View>(R.id.iv_select).performClick()
        assertTrue(StandIn.waitUntil(5000) { photos.mDatas.all { s -> s.data!!.all { it.select } } })
        photos.requireView().findViewById<View>(R.id.tv_upload).performClick()

        val target = File(StandIn.server.spaceDir(cloud.space_id), "IMG_0005.jpg")
        assertTrue(StandIn.server.requests().takeLast(20).toString(), StandIn.waitUntil(60_000) { target.length() == bytes.size.toLong() })
        assertArrayEquals(bytes, target.readBytes())
        assertTrue(StandIn.server.requests().any { it.startsWith("POST ") && it.contains("/qiniu/upload/") }) // through the cloud store's upload
    }

    @Test
    fun nothingSelectedIsRefused() {
        photo("IMG_0004.jpg", 1000, 19003)
        val (upload, photos) = openUpload(TransferStart.home(), 1)
        photos.requireView().findViewById<View>(R.id.tv_upload).performClick()
        assertTrue(StandIn.waitUntil(5000) { TransferStart.lastToast() == "请先选择文件" })
        assertFalse(upload.isFinishing)
        assertEquals(null, shadowOf(upload).nextStartedActivity)
    }

    /** 文件 tab with select-all on: a folder opened and left again keeps each file queued once, so a file unticked after it stays behind. */
    @Test
    fun fileTabQueuesEachFileOnce() {
        val root = File(AppConstant.FILE_DEFAULT_SD_PATH) // the tab's root, as the phone has no /storage/emulated/0 here
        File(root, "a.txt").writeText("a")
        File(root, "sub").mkdirs()
        File(root, "sub/b.txt").writeText("b")
        val (upload, _) = openUpload(TransferStart.home(), 0)
        upload.findViewById<androidx.viewpager.widget.ViewPager>(R.id.mViewPager).currentItem = 3
        assertTrue(StandIn.texts(upload).toString(), StandIn.waitUntil { TransferStart.viewWithText(upload, "a.txt") != null })
        upload.findViewById<View>(R.id.iv_select).performClick()
        assertTrue(StandIn.waitUntil { TransferStart.row(upload, "a.txt").findViewById<View>(R.id.tv_manager).isSelected })
        TransferStart.row(upload, "sub").findViewById<View>(R.id.cl_container).performClick()
        assertTrue(StandIn.waitUntil { TransferStart.viewWithText(upload, "b.txt") != null })
        TransferStart.row(upload, "返回上一级").findViewById<View>(R.id.cl_container).performClick()
        assertTrue(StandIn.waitUntil { TransferStart.viewWithText(upload, "a.txt") != null })
        TransferStart.row(upload, "a.txt").findViewById<View>(R.id.tv_manager).performClick() // untick it
        val files = upload.supportFragmentManager.fragments.filterIsInstance<UploadFileFragment>().single()
        files.requireView().findViewById<View>(R.id.tv_upload).performClick()

        fun inSpace(name: String) = StandIn.server.spaceDir(space).walk().any { it.name == name }
        assertTrue(StandIn.waitUntil(30_000) { inSpace("b.txt") })
        StandIn.waitUntil(3000) { false }
        assertFalse(inSpace("a.txt"))
    }
}

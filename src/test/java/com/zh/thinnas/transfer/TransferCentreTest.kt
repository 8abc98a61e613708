package com.zh.thinnas.transfer

import android.os.Environment
import android.provider.MediaStore
import android.view.View
import android.widget.TextView
import com.zh.thinnas.R
import com.zh.thinnas.StandIn
import com.zh.thinnas.file.FileManagerHelper
import com.zh.thinnas.ui.activity.TransferActivity
import com.zh.thinnas.ui.activity.TransferUploadActivity
import com.zh.thinnas.ui.activity.UploadActivity
import com.zh.thinnas.ui.fragment.UploadImageFragment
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

/** The transfer centre's upload list: a failed upload is retried or cleared. */
@RunWith(RobolectricTestRunner::class)
class TransferCentreTest {
    private lateinit var space: String
    private val camera = File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Camera")

    @After
    fun tearDown() = TransferStart.closeAll()

    @Before
    fun setUp() {
        space = TransferStart.seedUser(TransferStart.newPhone())
        PhoneMedia.install()
    }

    /** Photos listed on the phone whose files are gone by the time the upload runs: the upload list shows them failed. */
    private fun failedUploads(vararg names: String): Pair<TransferUploadActivity, Map<String, ByteArray>> {
        val bytes = names.associateWith { Random(it.hashCode()).nextBytes(50_000) }
        names.forEachIndexed { i, n -> PhoneMedia.add(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, camera, n, "image/jpeg", bytes[n]!!, 19000L * 86400 + i) }
        val home = TransferStart.home()
        home.findViewById<View>(R.id.rl_add).performClick()
        TransferStart.click(home, R.id.ll_upload)
        val upload = TransferStart.follow(home, UploadActivity::class.java)
        val photos = upload.supportFragmentManager.fragments.filterIsInstance<UploadImageFragment>().single()
        assertTrue(StandIn.waitUntil { photos.mDatas.sumOf { it.data?.size ?: 0 } == names.size })
        upload.findViewById<View>(R.id.iv_select).performClick()
        assertTrue(StandIn.waitUntil(5000) { photos.mDatas.all { s -> s.data!!.all { it.select } } })
        names.forEach { File(camera, it).delete() }
        photos.requireView().findViewById<View>(R.id.tv_upload).performClick()
        val transfer = TransferStart.follow(upload, TransferActivity::class.java)
        TransferStart.click(transfer, R.id.cl_upload)
        val list = TransferStart.follow(transfer, TransferUploadActivity::class.java)
        assertTrue("not failed: " + StandIn.texts(list), StandIn.waitUntil(30_000) {
            FileManagerHelper.cachedatasUpload.size == names.size && FileManagerHelper.cachedatasUpload.all { it.status == 3 }
        })
        return list to bytes
    }

    @Test
    fun failedUploadIsRetried() {
        val (list, bytes) = failedUploads("IMG_0101.jpg")
        File(camera, "IMG_0101.jpg").writeBytes(bytes["IMG_0101.jpg"]!!) // the photo is back
        val more = TransferStart.row(list, "IMG_0101.jpg").findViewById<TextView>(R.id.tv_more)
        assertEquals("重试", more.text.toString())
        more.performClick()
        val target = File(StandIn.server.spaceDir(space), "IMG_0101.jpg")
        // the upload leaves the upload list before it enters the done list
        fun done() = FileManagerHelper.cachedatasDone.any { it.fileName == "IMG_0101.jpg" && it.status == 2 }
        assertTrue(StandIn.waitUntil(60_000) { target.length() == 50_000L && FileManagerHelper.cachedatasUpload.isEmpty() && done() })
        assertArrayEquals(bytes["IMG_0101.jpg"], target.readBytes())
    }

    @Test
    fun clearFailedEmptiesTheList() {
        val (list, _) = failedUploads("IMG_0201.jpg", "IMG_0202.jpg")
        TransferStart.click(list, R.id.iv_setting)
        TransferStart.click(list, R.id.tv_all_clear_fail)
        assertTrue(StandIn.waitUntil(5000) { FileManagerHelper.cachedatasUpload.isEmpty() })
        assertEquals(0, list.findViewById<androidx.recyclerview.widget.RecyclerView>(R.id.mRecyclerView_transfer).adapter!!.itemCount)
        assertEquals(emptyList<String>(), StandIn.server.spaceDir(space).list()!!.filter { it.startsWith("IMG") })
    }
}

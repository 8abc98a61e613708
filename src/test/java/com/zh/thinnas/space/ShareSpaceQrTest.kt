/*
 * Opens a space's QR screen from the device detail list, decodes the QR bitmap with ZXing to check
 * what it carries, then shares that same bitmap through the first entry of the share list. The
 * tall screen qualifier makes the RecyclerView lay out more rows as children, which is where
 * SpaceStart.row looks for the space's row.
 */
package com.zh.thinnas.space

import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.view.View
import android.widget.ImageView
import cn.sharesdk.onekeyshare.OnekeyShare
import com.google.zxing.BinaryBitmap
import com.google.zxing.RGBLuminanceSource
import com.google.zxing.common.HybridBinarizer
import com.google.zxing.qrcode.QRCodeReader
import com.zh.thinnas.R
import com.zh.thinnas.StandIn
import com.zh.thinnas.ui.activity.QRcodeShowActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** Show a space's QR code and share it. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h2000dp")
class ShareSpaceQrTest {
    @Before
    fun setUp() = SpaceStart.reset()

    /**
     * Copies the bitmap's pixels row by row, with a stride equal to the width, into ZXing's
     * luminance source; the reader throws if it finds no QR code.
     */
    private fun decode(b: Bitmap): String {
        val px = IntArray(b.width * b.height)
        b.getPixels(px, 0, b.width, 0, 0, b.width, b.height)
        return QRCodeReader().decode(BinaryBitmap(HybridBinarizer(RGBLuminanceSource(b.width, b.height, px)))).text
    }

    @Test
    fun showsTheSpaceQrAndSharesItToWechat() {
        // CreateSpaceTest's deviceDetail supplies the detail screen and the space; the middle
        // value is unused.
        val (detail, _, space) = CreateSpaceTest().deviceDetail()
        val row = SpaceStart.row(detail, R.id.mRecyclerView_device, R.id.tv_name, "家庭空间")!!
        row.findViewById<View>(R.id.iv_qrcode).performClick()
        val qr = SpaceStart.next(detail, QRcodeShowActivity::class.java)
        val iv = qr.findViewById<ImageView>(R.id.iv)
        // The QR image arrives as the view's background, so the test waits until that background
        // holds a bitmap.
        StandIn.waitUntil { iv.background is BitmapDrawable }
        val bitmap = (iv.background as BitmapDrawable).bitmap
        val text = decode(bitmap)
        assertTrue(text, text.contains("FLAG_ADD_USER") && text.contains(StandIn.server.deviceOf(space)!!) && text.contains(space))

        SpaceStart.click(qr, R.id.ll_next_btn)
        // The share sheet's list is the last shown RecyclerView with this id in layout order.
        val shareRow = SpaceStart.all<View>(qr, R.id.recyclerView).last() as androidx.recyclerview.widget.RecyclerView
        StandIn.waitUntil { shareRow.childCount > 0 }
        shareRow.getChildAt(0).findViewById<View>(R.id.container).performClick()
        val share = OnekeyShare.lastShare()
        assertEquals(cn.sharesdk.wechat.friends.Wechat.NAME, share?.platform)
        // Identity, not equality: the share must hand over the very bitmap object the screen
        // shows.
        assertTrue(share?.imageData === bitmap)
    }
}

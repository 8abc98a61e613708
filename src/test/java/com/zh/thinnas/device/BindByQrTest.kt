/*
 * Binds an unowned device by decoding a QR picture chosen from the album on the scan screen. The
 * test fetches the device's own qrcode answer from `StandIn.server` and renders it as a PNG. It
 * opens `ScanActivity` through a long press on Home's add button, then answers the album pick
 * intent with that file. The success test waits until the server records the logged-in user as
 * owner and the 绑定成功 toast appears, then drains the started intents. The refusal test encodes a
 * device JSON whose `ips` list is empty and expects the 二维码中地址为空 toast.
 */
package com.zh.thinnas.device

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.net.Uri
import com.google.gson.JsonParser
import com.google.zxing.BarcodeFormat
import com.google.zxing.qrcode.QRCodeWriter
import com.zh.thinnas.R
import com.zh.thinnas.StandIn
import com.zh.thinnas.device.DeviceSupport.click
import com.zh.thinnas.device.DeviceSupport.logIn
import com.zh.thinnas.ui.activity.HomeActivity
import com.zh.thinnas.ui.activity.ScanActivity
import com.zh.thinnas.ui.activity.nochandevice.DeviceManagerNoChangeDeviceActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.awt.image.BufferedImage
import java.io.File
import java.net.URL
import javax.imageio.ImageIO

/** Bind a new device by its QR code, picked as a picture from the album (Home "+" long press › 扫一扫). */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h2000dp")
class BindByQrTest {
    private val server = StandIn.server
    private val app = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() = DeviceSupport.reset(Manifest.permission.CAMERA)

    /** A PNG of the QR code the device shows (its qrcode answer), as a photo in the album would be. */
    private fun qrPicture(text: String): File {
        // Encodes the text as a 600×600 bit matrix, then copies it pixel by pixel: a set module
        // becomes black (0) and a clear one white (0xFFFFFF). The result is written to a temporary
        // PNG.
        val m = QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 600, 600)
        val img = BufferedImage(m.width, m.height, BufferedImage.TYPE_INT_RGB)
        for (x in 0 until m.width) for (y in 0 until m.height) img.setRGB(x, y, if (m[x, y]) 0 else 0xFFFFFF)
        return File.createTempFile("qrcode", ".png").also { ImageIO.write(img, "png", it) }
    }

    private fun pickFromAlbum(scan: ScanActivity, picture: File) {
        click(scan, R.id.img_icon)
        // Tapping `img_icon` must start an `ACTION_PICK` for a result. The result is handed back
        // by hand with the file's `Uri`, since Robolectric delivers no activity results on its
        // own.
        val pick = shadowOf(scan).nextStartedActivityForResult
        assertEquals(Intent.ACTION_PICK, pick.intent.action)
        shadowOf(scan).receiveResult(pick.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(picture)))
    }

    private fun openScan(): ScanActivity {
        // A long press on `rl_add` must start `ScanActivity`. The scan screen is then built with
        // that exact intent, so it sees whatever extras Home put in.
        val home = Robolectric.buildActivity(HomeActivity::class.java).setup().get()
        home.findViewById<android.view.View>(R.id.rl_add).performLongClick()
        val intent = shadowOf(home).nextStartedActivity
        assertEquals(ScanActivity::class.java.name, intent.component?.className)
        return Robolectric.buildActivity(ScanActivity::class.java, intent).setup().get()
    }

    @Test
    fun bindNewDeviceFromAlbumPicture() {
        val phone = "13700000011"
        server.createUser(phone, "secret1")
        val device = server.addDevice("SN-QR-0001")
        // Takes `data.item` from the device's qrcode endpoint and serializes it back to JSON text
        // with `toString()`. This gives the QR the same JSON the device would show.
        val code = JsonParser.parseString(URL(server.deviceUrl(device) + "/majordom/api/v1/qrcode").readText())
            .asJsonObject["data"].asJsonObject["item"].toString()
        val user = logIn(phone, "secret1")
        // Precondition: the new device has no owner before the scan.
        assertNull(server.ownerOf(device))

        val scan = openScan()
        pickFromAlbum(scan, qrPicture(code))
        // the cloud registers the bind, then the device confirms it (device/bind)
        StandIn.waitUntil(15_000) { server.ownerOf(device) != null && lastToast() == "绑定成功" }
        assertEquals("toast ${lastToast()} requests ${server.requests().takeLast(8)}", user.uid, server.ownerOf(device))
        assertEquals("绑定成功", lastToast())
        // on to the device manager over the home screen (the album's pick intent is in the started list too)
        val started = generateSequence { shadowOf(scan).nextStartedActivity }.map { it.component?.className }.toList()
        assertTrue("started $started", HomeActivity::class.java.name in started)
        assertTrue("started $started", DeviceManagerNoChangeDeviceActivity::class.java.name in started)
    }

    @Test
    fun pictureWithoutAddressIsRefused() {
        val phone = "13700000012"
        server.createUser(phone, "secret1")
        logIn(phone, "secret1")
        val scan = openScan()
        // The payload names a device but has an empty `ips` array, which the scan screen must
        // refuse without binding.
        pickFromAlbum(scan, qrPicture("""{"device_id":"SN-QR-0002","ips":[],"is_bound":false,"raids":[]}"""))
        StandIn.waitUntil(5000) { lastToast() == "二维码中地址为空" }
        assertEquals("二维码中地址为空", lastToast())
    }
}

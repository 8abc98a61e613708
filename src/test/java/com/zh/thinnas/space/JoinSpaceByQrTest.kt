/*
 * Tests joining a shared space by decoding a QR code from a picture picked in the album. setUp
 * grants the camera permission, reports an active Wi-Fi network and points the app's UDP broadcast
 * and receive ports at the server's responder through system properties. qrPicture renders text as
 * a 600×600 PNG in a temp file; scan opens the scanner by long-pressing home's add button and
 * answers its pick request with that file. The tests then check toasts, started activities and the
 * server's space list for a space code and for a code of another type.
 */
package com.zh.thinnas.space

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.net.Uri
import com.google.zxing.BarcodeFormat
import com.google.zxing.qrcode.QRCodeWriter
import com.zh.thinnas.R
import com.zh.thinnas.StandIn
import com.zh.thinnas.ui.activity.HomeActivity
import com.zh.thinnas.ui.activity.ScanActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowNetworkInfo
import java.awt.image.BufferedImage
import java.io.File
import java.net.DatagramSocket
import javax.imageio.ImageIO

/** Join someone's shared space by scanning its QR code, picked as an album picture. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h2000dp")
class JoinSpaceByQrTest {
    private val app = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        SpaceStart.reset()
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
        // the phone is on Wi-Fi, where the device answers the LAN broadcast
        val cm = app.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
            NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED))
        // udp is lazy in the companion, so the responder is started once per JVM and every test
        // reuses the same two ports.
        System.setProperty("thinnas.udpBroadcastPort", udp.first.toString())
        System.setProperty("thinnas.udpReceivePort", udp.second.toString())
    }

    private fun qrPicture(text: String): File {
        // The encoder gives a bit matrix; each set bit becomes a black pixel and each clear bit a
        // white one.
        val m = QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 600, 600)
        val img = BufferedImage(m.width, m.height, BufferedImage.TYPE_INT_RGB)
        for (x in 0 until m.width) for (y in 0 until m.height) img.setRGB(x, y, if (m[x, y]) 0 else 0xFFFFFF)
        return File.createTempFile("qrcode", ".png").also { ImageIO.write(img, "png", it) }
    }

    /** Opens the scanner from home (long press on "+") and picks the picture from the album. */
    private fun scan(picture: File): ScanActivity {
        val home = SpaceStart.home()
        SpaceStart.connected()
        home.findViewById<android.view.View>(R.id.rl_add).performLongClick()
        val scan = SpaceStart.next(home, ScanActivity::class.java)
        SpaceStart.click(scan, R.id.img_icon)
        // The scanner must have asked for a result; checking for ACTION_PICK confirms it asked for
        // the album.
        val pick = shadowOf(scan).nextStartedActivityForResult
        assertEquals(Intent.ACTION_PICK, pick.intent.action)
        // Returning a file Uri as the pick result makes the scanner decode this picture.
        shadowOf(scan).receiveResult(pick.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(picture)))
        return scan
    }

    @Test
    fun scanningASharedSpaceJoinsIt() {
        val owner = SpaceStart.newPhone()
        StandIn.server.createUser(owner, "secret1")
        val own = StandIn.server.bindDeviceWithSpace(owner, "家庭空间")
        val device = StandIn.server.deviceOf(own)
        val shared = StandIn.server.createSpace(owner, device, "共享空间", true)
        // The owner's device is made discoverable, since the joining phone looks for it over the
        // LAN broadcast set up in setUp.
        StandIn.server.setDiscoverable(device)

        val me = SpaceStart.newPhone()
        val user = SpaceStart.signIn(me)
        // The joining user has a device with two spaces of their own before scanning.
        StandIn.server.createSpace(me, StandIn.server.deviceOf(StandIn.server.bindDeviceWithSpace(me, "我的空间")), "我的第二空间", false)
        // what QRcodeShowActivity encodes for a shared space
        val scan = scan(qrPicture("""{"type":"space","device_id":"$device","space_id":"$shared"}"""))
        // the home screen may sign in again right after, with its own toast: look at every toast shown
        StandIn.waitUntil(30_000) { "绑定空间成功" in SpaceStart.toasts() }
        assertTrue(SpaceStart.toasts().toString(), "绑定空间成功" in SpaceStart.toasts())
        // Drains every activity the scanner started; generateSequence stops at the first null.
        val started = generateSequence { shadowOf(scan).nextStartedActivity }.map { it.component?.className }.toList()
        assertTrue("started $started", HomeActivity::class.java.name in started)
        assertTrue(SpaceStart.cloudSpaceNames(user.uid).contains("共享空间"))
    }

    @Test
    fun aCodeThatIsNotASpaceIsRefused() {
        SpaceStart.signIn(SpaceStart.newPhone())
        // Same shape as a space code but with type "user", which must be refused.
        scan(qrPicture("""{"type":"user","device_id":"NAS1","space_id":"1"}"""))
        StandIn.waitUntil(5000) { SpaceStart.lastToast() == "空间标识不正确" }
        assertEquals("空间标识不正确", SpaceStart.lastToast())
    }

    companion object {
        /**
         * Binding to port 0 lets the OS pick a free port; use closes the socket at once so the
         * port can be handed on.
         */
        private fun freePort() = DatagramSocket(0).use { it.localPort }

        /** The device's LAN discovery answerer: (port it listens on, port the app listens for the answer on). */
        val udp: Pair<Int, Int> by lazy {
            val reply = freePort()
            // The responder's returned port and the reply port form the pair; the first goes to
            // the broadcast property and the second to the receive property.
            StandIn.server.startUdpResponder(freePort(), reply) to reply
        }
    }
}

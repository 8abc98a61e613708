/*
 * Drives LAN pairing end to end under Robolectric. A logged-in user long-presses the home add
 * button, takes the no-device-ID path on the scan screen, and the discovery screen is fed a DNS-SD
 * announcement through the shadow NsdManager. announce plays the system's part in order: it waits
 * for a discovery listener, reports the service found, waits for a resolve request, then resolves
 * it to the loopback address on the server's port. The test taps the unbound row and confirms it.
 * It then checks that the server records the user as owner and that the screen started exactly
 * HomeActivity and the device manager.
 */
package com.zh.thinnas.device

import android.Manifest
import android.content.Context
import android.net.DhcpInfo
import android.net.nsd.NsdManager
import android.net.wifi.WifiManager
import android.net.nsd.NsdServiceInfo
import android.view.View
import android.widget.TextView
import com.zh.thinnas.R
import com.zh.thinnas.StandIn
import com.zh.thinnas.device.DeviceSupport.click
import com.zh.thinnas.device.DeviceSupport.logIn
import com.zh.thinnas.device.DeviceSupport.next
import com.zh.thinnas.device.DeviceSupport.rows
import com.zh.thinnas.ui.activity.DiscoverDeviceActivity2
import com.zh.thinnas.ui.activity.HomeActivity
import com.zh.thinnas.ui.activity.ScanActivity
import com.zh.thinnas.ui.activity.nochandevice.DeviceManagerNoChangeDeviceActivity
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.net.InetAddress

/** Find a device on the LAN by DNS-SD (扫一扫 › 没有设备ID) and bind it. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h2000dp")
class DiscoverLanTest {
    private val server = StandIn.server
    private val app = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() = DeviceSupport.reset(Manifest.permission.CAMERA)

    /** The device announces itself: every discovery listening for _http._tcp. finds it and resolves it to 127.0.0.1. */
    private fun announce(name: String) {
        val nsd = shadowOf(app.getSystemService(Context.NSD_SERVICE) as NsdManager)
        val info = NsdServiceInfo().apply { serviceName = name; serviceType = "_http._tcp." }
        // The screen registers its listeners on its own schedule, so each callback waits for them
        // first. Calling onServiceFound before discovery starts would reach no listener, and the
        // check then fails after 5000 ms with "no discovery started".
        check(StandIn.waitUntil(5000) { nsd.getDiscoveryListeners("_http._tcp.")!!.isNotEmpty() }) { "no discovery started" }
        nsd.getDiscoveryListeners("_http._tcp.")!!.forEach { it.onServiceFound(info) }
        check(StandIn.waitUntil(5000) { nsd.getResolveListeners(info)!!.isNotEmpty() }) { "nothing resolved" }
        // The resolve lookup above uses the same info object that was reported as found. A
        // separate object carries the result: the loopback host plus server.port(), so the app's
        // follow-up requests reach StandIn.server.
        val resolved = NsdServiceInfo().apply {
            serviceName = name; serviceType = "_http._tcp."; host = InetAddress.getLoopbackAddress(); port = server.port()
        }
        nsd.getResolveListeners(info)!!.forEach { it.onServiceResolved(resolved) }
    }

    @Test
    fun findAndBind() {
        val phone = "13700000021"
        server.createUser(phone, "secret1")
        val device = server.addDevice("SN-LAN-0001")
        val user = logIn(phone, "secret1")
        // the phone is on the Wi-Fi at 127.0.0.5 (the screen also probes its /24 for devices)
        shadowOf(app.getSystemService(Context.WIFI_SERVICE) as WifiManager).setDhcpInfo(DhcpInfo().apply { ipAddress = 0x0500007F })

        val home = Robolectric.buildActivity(HomeActivity::class.java).setup().get()
        home.findViewById<View>(R.id.rl_add).performLongClick()
        // Robolectric records the intent HomeActivity asked to start but does not launch it, so
        // ScanActivity is built here from that intent.
        val scan = Robolectric.buildActivity(ScanActivity::class.java, shadowOf(home).nextStartedActivity).setup().get()
        click(scan, R.id.btn_no_deviceid)
        val discover = next(scan, DiscoverDeviceActivity2::class.java)
        announce("nas-SN-LAN-0001")
        fun states() = rows<TextView>(discover, R.id.mRecyclerView_device, R.id.tv_status).map { it.text.toString() }
        StandIn.waitUntil { "未绑定" in states() }
        // The index of the first 未绑定 status in states() is used as the row to click. This works
        // because both lists are read from the same RecyclerView in row order.
        DeviceSupport.tapForDialog(discover, R.id.sure) {
            rows<View>(discover, R.id.mRecyclerView_device, R.id.cl_container)[states().indexOf("未绑定")].performClick()
        }
        click(discover, R.id.sure)
        StandIn.waitUntil(15_000) { discover.isFinishing }
        assertEquals(user.uid, server.ownerOf(device))
        assertEquals("绑定成功", lastToast())                 // the device itself confirmed it (device/bind)
        // generateSequence drains nextStartedActivity until it returns null, so the set holds
        // every activity the screen started. Order is ignored and duplicates merge.
        val started = generateSequence { shadowOf(discover).nextStartedActivity }.map { it.component?.className }.toSet()
        assertEquals(setOf(HomeActivity::class.java.name, DeviceManagerNoChangeDeviceActivity::class.java.name), started)
    }
}

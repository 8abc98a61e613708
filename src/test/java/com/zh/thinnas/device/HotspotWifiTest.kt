/*
 * Puts a new device on a home Wi-Fi through its hotspot: discovery screen, then its settings link
 * to ChoiceNetworkActivity2, then ChoiceWirelessActivity. The phone's side comes from shadows. The
 * WifiManager shadow holds the scan results, delivered with a SCAN_RESULTS_AVAILABLE_ACTION
 * broadcast. The hotspot connection is granted by calling onAvailable on the network callbacks the
 * app registers after the row tap. The device's side, the networks it sees and the SSID and
 * password it stores, lives in StandIn.server. So hotspotConfig(device) is checked both after a
 * refused attempt and after a real one. The last checks confirm the hand-off to
 * DiscoverDeviceActivity with a true DATA extra.
 */
package com.zh.thinnas.device

import android.Manifest
import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.net.wifi.WifiManager
import android.view.View
import android.widget.TextView
import com.zh.thinnas.R
import com.zh.thinnas.StandIn
import com.zh.thinnas.device.DeviceSupport.click
import com.zh.thinnas.device.DeviceSupport.logIn
import com.zh.thinnas.device.DeviceSupport.next
import com.zh.thinnas.device.DeviceSupport.rows
import com.zh.thinnas.device.DeviceSupport.tapForDialog
import com.zh.thinnas.device.DeviceSupport.type
import com.zh.thinnas.ui.activity.ChoiceNetworkActivity2
import com.zh.thinnas.ui.activity.ChoiceWirelessActivity
import com.zh.thinnas.ui.activity.DiscoverDeviceActivity
import com.zh.thinnas.ui.activity.DiscoverDeviceActivity2
import com.zh.thinnas.ui.activity.HomeActivity
import com.zh.thinnas.ui.activity.ScanActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowNetwork
import org.robolectric.shadows.ShadowScanResult

/** Put a new device on the home Wi-Fi through its hotspot (发现局域网设备 › 设置 › the device's hotspot › a home network). */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h2000dp")
class HotspotWifiTest {
    private val server = StandIn.server
    private val app = RuntimeEnvironment.getApplication()

    /**
     * Besides CAMERA, the location and Wi-Fi state permissions are granted because Android returns
     * Wi-Fi scan results only with them.
     */
    @Before
    fun setUp() = DeviceSupport.reset(Manifest.permission.CAMERA, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_WIFI_STATE)

    @Test
    fun deviceJoinsTheHomeWifi() {
        val phone = "13700000031"
        server.createUser(phone, "secret1")
        val device = server.addDevice("SN-AP-0001")
        logIn(phone, "secret1")
        // what the phone's Wi-Fi scan sees: the device's hotspot and a neighbour's network
        val wifi = shadowOf(app.getSystemService(Context.WIFI_SERVICE) as WifiManager)
        // Only the first SSID is expected on the network screen (see the assertion below), so the
        // second result is the one that must be left out of the list.
        wifi.setScanResults(listOf(
            ShadowScanResult.newInstance("SSID_thinnas_0001", "02:00:00:00:00:01", "[WPA2-PSK-CCMP][ESS]", -40, 2437),
            ShadowScanResult.newInstance("Neighbour", "02:00:00:00:00:02", "[WPA2-PSK-CCMP][ESS]", -70, 2412)
        ))

        val home = Robolectric.buildActivity(HomeActivity::class.java).setup().get()
        home.findViewById<View>(R.id.rl_add).performLongClick()
        val scan = Robolectric.buildActivity(ScanActivity::class.java, shadowOf(home).nextStartedActivity).setup().get()
        click(scan, R.id.btn_no_deviceid)
        val discover = next(scan, DiscoverDeviceActivity2::class.java)
        click(discover, R.id.tv_setting)
        val network = next(discover, ChoiceNetworkActivity2::class.java)
        // The broadcast is sent after ChoiceNetworkActivity2 exists, so a receiver it registers on
        // start is in place when the results are announced.
        app.sendBroadcast(Intent(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION))
        fun hotspots() = rows<TextView>(network, R.id.mRecyclerView_network, R.id.tv_name).map { it.text.toString() }
        StandIn.waitUntil { hotspots().isNotEmpty() }
        assertEquals(listOf("SSID_thinnas_0001"), hotspots())

        // joining the hotspot: the system grants the network the app asks for
        val cm = shadowOf(app.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager)
        // This snapshot means only callbacks registered by the row tap are answered with
        // onAvailable, not ones that existed before.
        val before = cm.networkCallbacks.toSet()
        rows<View>(network, R.id.mRecyclerView_network, R.id.cl_container)[0].performClick()
        check(StandIn.waitUntil { (cm.networkCallbacks - before).isNotEmpty() }) { "no network requested; toast ${lastToast()}" }
        (cm.networkCallbacks - before).forEach { it.onAvailable(ShadowNetwork.newInstance(7)) }
        val wireless = next(network, ChoiceWirelessActivity::class.java)

        // the networks the device sees, from its hotspot
        fun networks() = rows<TextView>(wireless, R.id.mRecyclerView_wireless, R.id.tv_name).map { it.text.toString() }
        // The device-side list comes from the server for this device. Two entries are expected, in
        // this order.
        StandIn.waitUntil { networks().size == 2 }
        assertEquals(listOf("Home-WiFi", "Office-5G"), networks())
        tapForDialog(wireless, R.id.et_password_number) { rows<View>(wireless, R.id.mRecyclerView_wireless, R.id.cl_container)[0].performClick() }
        click(wireless, R.id.sure)                               // no password: refused
        assertEquals("请输入密码", lastToast())
        // A refused attempt must not reach the device, so its hotspot config stays null.
        assertNull(server.hotspotConfig(device))
        type(wireless, R.id.et_password_number, "home-pass")
        click(wireless, R.id.sure)
        StandIn.waitUntil { wireless.isFinishing }
        // The stored config is compared as a two-element list: SSID, then password.
        assertEquals(listOf("Home-WiFi", "home-pass"), server.hotspotConfig(device)?.toList())
        val after = shadowOf(wireless).nextStartedActivity
        assertEquals(DiscoverDeviceActivity::class.java.name, after.component?.className)
        // getBooleanExtra defaults to false, so this fails whether DATA is missing or false.
        assertTrue(after.getBooleanExtra("DATA", false))
    }
}

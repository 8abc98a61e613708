/*
 * Drives the Bluetooth Wi-Fi setup from Home's add menu to the password screen, with a thread
 * `Peer` playing the device on a shadow RFCOMM socket. The test fakes discovery and bonding with
 * system broadcasts. The app's text commands then reach `Peer` through the socket's streams, and
 * `Peer` writes JSON replies back. `Peer` records every command line and the network it was told
 * to join, and the test reads both from its own thread. Order matters: discovery must be running
 * before `ACTION_FOUND` is sent, and the connection must be `STATE_PAIRING` before the bond
 * broadcast.
 */
package com.zh.thinnas.device

import android.Manifest
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.content.Context
import android.content.Intent
import android.location.LocationManager
import android.view.View
import android.widget.TextView
import com.zh.thinnas.R
import com.zh.thinnas.StandIn
import com.zh.thinnas.bluetooth.BTManager
import com.zh.thinnas.bluetooth.Connection
import com.zh.thinnas.device.DeviceSupport.click
import com.zh.thinnas.device.DeviceSupport.logIn
import com.zh.thinnas.device.DeviceSupport.next
import com.zh.thinnas.device.DeviceSupport.rows
import com.zh.thinnas.device.DeviceSupport.tapForDialog
import com.zh.thinnas.device.DeviceSupport.type
import com.zh.thinnas.ui.activity.BluetoothActivity
import com.zh.thinnas.ui.activity.ChoiceNetworkBluetoothActivity
import com.zh.thinnas.ui.activity.ChoiceNetworkBluetoothPasswordActivity
import com.zh.thinnas.ui.activity.HomeActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.util.Collections

/** Put the device on the home Wi-Fi over Bluetooth (Home "+" › WIFI配置 › the device › a network › its password). */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h2000dp")
class BluetoothWifiTest {
    private val app = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        // Grants the location and Bluetooth permissions the flow asks for, on top of the storage
        // permissions `reset` always grants.
        DeviceSupport.reset(
            Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.BLUETOOTH, Manifest.permission.BLUETOOTH_ADMIN,
            Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN
        )
        // Marks GPS as enabled so that a location check before scanning finds a provider on.
        shadowOf(app.getSystemService(Context.LOCATION_SERVICE) as LocationManager)
            .setProviderEnabled(LocationManager.GPS_PROVIDER, true)
    }

    /**
     * The device's side of the serial link: answers the app's text commands ("list wifi ap", "wifi status",
     * "connect wifi <ssid><158047><password>") with the JSON replies the app reads, and keeps what it was told to join.
     */
    private class Peer(device: BluetoothDevice) : Thread("bt-peer") {
        /**
         * Robolectric's socket for the same device and SPP UUID. `outputStreamSink` carries what
         * the app writes, and `inputStreamFeeder` is what the app reads.
         */
        val socket = shadowOf(device.createRfcommSocketToServiceRecord(Connection.SPP_UUID))
        /**
         * Synchronized because the peer thread appends while the test thread checks `in`.
         */
        val commands: MutableList<String> = Collections.synchronizedList(mutableListOf())
        /**
         * Volatile so that a value set on the peer thread is seen by the test thread's waits.
         */
        @Volatile var joined: Pair<String, String>? = null
        /**
         * Daemon thread, so the `readLine` loop never keeps the JVM alive after the test.
         */
        init { isDaemon = true }

        override fun run() {
            val reader = socket.outputStreamSink.bufferedReader()
            val out = socket.inputStreamFeeder
            while (true) {
                // A null line or a read failure ends the thread; otherwise each line yields
                // exactly one reply.
                val line = runCatching { reader.readLine() }.getOrNull() ?: return
                commands += line
                val reply = when {
                    line == "list wifi ap" ->
                        """{"status":0,"msg":"ok","items":[{"ssid":"Home-WiFi","signal":"80","rate":"144M"},{"ssid":"Office-5G","signal":"40","rate":"300M"}]}"""
                    line == "wifi status" -> status()
                    line.startsWith("connect wifi ") -> {
                        // Splits once at the `<158047>` marker, so everything after the first
                        // marker is the password. A line with no marker gives a one-item list, and
                        // destructuring it throws.
                        val (ssid, password) = line.removePrefix("connect wifi ").split("<158047>", limit = 2)
                        joined = ssid to password
                        status()
                    }
                    else -> """{"status":-1,"msg":"unknown command"}"""
                }
                // a status reply comes in two packets, as a longer one does over the air
                val bytes = reply.toByteArray()
                // Only replies starting with `{"wifiInfo"` are cut. For a 60-byte status, 30 bytes
                // go out, then after 300 ms the other 30, so the app must join packets.
                val cut = if (reply.startsWith("{\"wifiInfo\"")) bytes.size / 2 else bytes.size
                out.write(bytes, 0, cut)
                out.flush()
                if (cut < bytes.size) {
                    sleep(300)
                    out.write(bytes, cut, bytes.size - cut)
                    out.flush()
                }
            }
        }

        /**
         * Reports connected with the joined SSID once a connect command came, and disconnected
         * with an empty SSID before that.
         */
        private fun status() = joined?.let { """{"wifiInfo":{"status":"connected","ssid":"${it.first}"}}""" }
            ?: """{"wifiInfo":{"status":"disconnected","ssid":""}}"""
    }

    @Test
    fun deviceJoinsTheHomeWifi() {
        logIn("13700000041", "secret1")
        @Suppress("DEPRECATION") val adapter = BluetoothAdapter.getDefaultAdapter()
        shadowOf(adapter).setEnabled(true)
        val nas = adapter.getRemoteDevice("02:11:22:33:44:55")
        shadowOf(nas).setName("ThinNAS-BT")
        // Makes the system accept a `createBond` request for this device.
        shadowOf(nas).setCreatedBond(true)                     // the system accepts to pair with it
        val peer = Peer(nas).also { it.start() }

        val home = Robolectric.buildActivity(HomeActivity::class.java).setup().get()
        tapForDialog(home, R.id.ll_bluetooth) { home.findViewById<View>(R.id.rl_add).performClick() }
        click(home, R.id.ll_bluetooth)
        val bt = next(home, BluetoothActivity::class.java)
        // the scan starts two seconds after the checks; the device answers it
        check(StandIn.waitUntil(20_000) { adapter.isDiscovering }) { "no Bluetooth scan; toast ${lastToast()}" }
        // `EXTRA_RSSI` is sent as a short, the type Android uses for that extra.
        app.sendBroadcast(Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, nas)
            .putExtra(BluetoothDevice.EXTRA_RSSI, (-50).toShort()))
        fun found() = rows<TextView>(bt, R.id.mRecyclerView_can_use, R.id.tv_name).map { it.text.toString() }
        StandIn.waitUntil { found().isNotEmpty() }
        assertEquals(listOf("ThinNAS-BT"), found())

        // tap it: the phone pairs (the system reports the bond) and opens the serial link
        rows<View>(bt, R.id.mRecyclerView_can_use, R.id.cl_container)[0].performClick()
        // Bonding is reported only after the connection reaches `STATE_PAIRING`, so the app is
        // waiting for exactly this `BOND_BONDED` change.
        check(StandIn.waitUntil { BTManager.getInstance().getConnection(nas)?.state == Connection.STATE_PAIRING }) { "no pairing" }
        shadowOf(nas).setBondState(BluetoothDevice.BOND_BONDED)
        app.sendBroadcast(Intent(BluetoothDevice.ACTION_BOND_STATE_CHANGED).putExtra(BluetoothDevice.EXTRA_DEVICE, nas)
            .putExtra(BluetoothDevice.EXTRA_BOND_STATE, BluetoothDevice.BOND_BONDED))
        // Waits up to 15 s for the network screen to be started after the link opens.
        val networks = next(bt, ChoiceNetworkBluetoothActivity::class.java, 15_000)

        // the device lists what it sees (the app collects the reply for five seconds)
        fun names() = rows<TextView>(networks, R.id.mRecyclerView_network, R.id.tv_name).map { it.text.toString() }
        // Allows 30 s because the screen collects the list reply over a period before showing it.
        StandIn.waitUntil(30_000) { names().size == 2 }
        assertEquals(listOf("Home-WiFi", "Office-5G"), names())
        // The first status reply says disconnected because nothing has been joined yet, and the
        // app reports that as wifi连接失败.
        assertTrue(StandIn.waitUntil { "wifi status" in peer.commands && lastToast() == "wifi连接失败" })

        rows<View>(networks, R.id.mRecyclerView_network, R.id.cl_container)[0].performClick()
        val password = next(networks, ChoiceNetworkBluetoothPasswordActivity::class.java)
        // An empty password is refused with 请输入密码 and nothing is sent.
        click(password, R.id.tv_sure)                               // no password: refused
        assertEquals("请输入密码", lastToast())
        type(password, R.id.et_password, "home-pass")
        click(password, R.id.tv_sure)
        check(password.isFinishing)
        // The password screen finishes with a result, which is handed to the network screen by
        // hand. That screen then sends the connect command.
        shadowOf(networks).receiveResult(password.intent, shadowOf(password).resultCode, shadowOf(password).resultIntent)
        // After the connect command, `Peer` stores the SSID and password and answers connected.
        // The app then toasts the SSID the device reports.
        StandIn.waitUntil { peer.joined != null && lastToast() == "设备当前连接wifi：Home-WiFi" }
        assertEquals("Home-WiFi" to "home-pass", peer.joined)
        assertEquals("设备当前连接wifi：Home-WiFi", lastToast())
    }
}

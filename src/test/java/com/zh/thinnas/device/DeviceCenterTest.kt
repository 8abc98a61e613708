/*
 * Covers the device centre opened from Settings › 设备信息. It renames the device, walks disks,
 * partitions and a partition's detail to mount, unmount and format, and runs a firmware upgrade.
 * `openCentre` sets up a user with a bound device and space, logs in, and lets the home screen
 * sign in to the space. It then opens the centre and waits until the device name is shown. Each
 * check then reads the device's report from `StandIn.server` through `deviceInfo`, so the app's
 * calls are verified on the device side.
 */
package com.zh.thinnas.device

import android.view.View
import android.widget.TextView
import com.zh.thinnas.R
import com.zh.thinnas.StandIn
import com.zh.thinnas.constant.UrlConstant
import com.zh.thinnas.device.DeviceSupport.all
import com.zh.thinnas.device.DeviceSupport.click
import com.zh.thinnas.device.DeviceSupport.deviceInfo
import com.zh.thinnas.device.DeviceSupport.home
import com.zh.thinnas.device.DeviceSupport.logIn
import com.zh.thinnas.device.DeviceSupport.next
import com.zh.thinnas.device.DeviceSupport.tapForDialog
import com.zh.thinnas.device.DeviceSupport.rows
import com.zh.thinnas.device.DeviceSupport.type
import com.zh.thinnas.ui.activity.SettingActivity
import com.zh.thinnas.ui.activity.nochandevice.DeviceCenterNoChangeDeviceActivity
import com.zh.thinnas.ui.activity.nochandevice.DiskListNoChangeDeviceActivity
import com.zh.thinnas.ui.activity.nochandevice.FirmwareNoChangeDeviceActivity
import com.zh.thinnas.ui.activity.nochandevice.PartitionDetailNoChangeDeviceActivity
import com.zh.thinnas.ui.activity.nochandevice.PartitionListNoChangeDeviceActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** Device centre and rename, disks and partitions, firmware upgrade (Setting › 设备信息). */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h2000dp")
class DeviceCenterTest {
    private val server = StandIn.server
    /**
     * Set by `openCentre` before any test reads it; reading it earlier throws.
     */
    private lateinit var device: String

    @Before
    fun setUp() {
        DeviceSupport.reset()
        // `deviceDiskInfo` is cleared before each test, so no test starts from a value left by an
        // earlier one.
        UrlConstant.deviceDiskInfo.value = null
    }

    private fun openCentre(phone: String): DeviceCenterNoChangeDeviceActivity {
        server.createUser(phone, "secret1")
        // Binds a device with a 家庭空间 space to the new user and keeps that device's id for the
        // server checks.
        device = server.deviceOf(server.bindDeviceWithSpace(phone, "家庭空间"))
        logIn(phone, "secret1")
        home()
        val setting = Robolectric.buildActivity(SettingActivity::class.java).setup().get()
        click(setting, R.id.rl_device_info)
        val centre = next(setting, DeviceCenterNoChangeDeviceActivity::class.java)
        StandIn.waitUntil { centre.findViewById<TextView>(R.id.tv_device_name_des).text.isNotEmpty() }
        return centre
    }

    @Test
    fun renameDevice() {
        val centre = openCentre("13700000071")
        // The disk array count shown must be 2, matching the two disk rows awaited in
        // `partitionMountUnmountFormat`.
        assertEquals("2", centre.findViewById<TextView>(R.id.tv_disk_array_des).text.toString())
        tapForDialog(centre, R.id.editText) { centre.findViewById<View>(R.id.cl_device_name).performClick() }
        // Confirming with an empty name is refused with 请输入设备名称 and sends nothing.
        click(centre, R.id.sure)                                    // empty name: refused with a hint
        assertEquals("请输入设备名称", lastToast())
        type(centre, R.id.editText, "客厅NAS")
        click(centre, R.id.sure)
        StandIn.waitUntil { centre.findViewById<TextView>(R.id.tv_device_name_des).text.toString() == "客厅NAS" }
        assertEquals("客厅NAS", deviceInfo(device)["dev_name"].asString)
        assertEquals("客厅NAS", centre.findViewById<TextView>(R.id.tv_device_name_des).text.toString())
    }

    @Test
    fun partitionMountUnmountFormat() {
        val centre = openCentre("13700000081")
        click(centre, R.id.cl_disk_array)
        val disks = next(centre, DiskListNoChangeDeviceActivity::class.java)
        StandIn.waitUntil { rows<View>(disks, R.id.mRecyclerView_device, R.id.cl_container).size == 2 }
        // Opens the second disk's partitions.
        rows<View>(disks, R.id.mRecyclerView_device, R.id.cl_container)[1].performClick()
        val parts = next(disks, PartitionListNoChangeDeviceActivity::class.java)
        check(StandIn.waitUntil { rows<View>(parts, R.id.mRecyclerView_device, R.id.cl_container).isNotEmpty() }) { "no partition rows" }
        rows<View>(parts, R.id.mRecyclerView_device, R.id.cl_container)[0].performClick()
        val detail = next(parts, PartitionDetailNoChangeDeviceActivity::class.java)
        // The detail's label is the partition's `dev` name, used to find that partition in the
        // device report.
        val dev = detail.findViewById<TextView>(R.id.tv_label_des).text.toString()
        // Flattens every disk's `parttions` array (the key as the report spells it) and picks the
        // first entry whose `dev` matches. `first` throws if none matches.
        fun mounted() = deviceInfo(device)["disks"].asJsonArray.flatMap { it.asJsonObject["parttions"].asJsonArray }
            .map { it.asJsonObject }.first { it["dev"].asString == dev }["mounted"].asString

        // The same `iv_mount` button toggles. The first tap mounts at `/mnt/<dev>`, and the second
        // unmounts, which the report shows as "none".
        click(detail, R.id.iv_mount)
        StandIn.waitUntil { mounted() != "none" && lastToast() == "磁盘挂载成功" }
        assertEquals("/mnt/$dev", mounted())
        click(detail, R.id.iv_mount)
        StandIn.waitUntil { mounted() == "none" && lastToast() == "磁盘卸载成功" }
        assertEquals("none", mounted())
        // `iv_brush` opens a confirmation dialog, and its `sure` starts the format.
        tapForDialog(detail, R.id.sure) { detail.findViewById<View>(R.id.iv_brush).performClick() }
        click(detail, R.id.sure)
        StandIn.waitUntil { lastToast() == "格式化磁盘成功" }
        assertEquals("格式化磁盘成功", lastToast())
    }

    @Test
    fun firmwareUpgradeWithProgress() {
        val centre = openCentre("13700000101")
        click(centre, R.id.cl_firmware)
        var firmware = next(centre, FirmwareNoChangeDeviceActivity::class.java)
        // no newer firmware: nothing to start
        assertEquals("固件已经是最新版本", firmware.findViewById<TextView>(R.id.tv_des).text.toString())
        // With no newer firmware, the start button is not clickable.
        assertFalse(firmware.findViewById<TextView>(R.id.tv_next).isClickable)
        firmware.finish()

        // A newer cloud version is set, and `deviceDiskInfo` is cleared again before the screen is
        // reopened.
        server.setCloudFirmware(device, "v1.1.0")
        UrlConstant.deviceDiskInfo.value = null
        click(centre, R.id.cl_firmware)
        firmware = next(centre, FirmwareNoChangeDeviceActivity::class.java)
        StandIn.waitUntil { firmware.findViewById<TextView>(R.id.tv_next).text.toString() == "立即升级" }
        click(firmware, R.id.tv_next)
        // Runs at most 8 rounds. Each round advances the main looper by 5 s and then waits 1 s of
        // real time, stopping once both the server version and `tv_version` show success.
        for (i in 0 until 8) {
            if (server.firmwareVersion(device) == "v1.1.0" && firmware.findViewById<TextView>(R.id.tv_version).text == "升级成功") break
            shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(5))
            StandIn.waitUntil(1000) { false }
        }
        assertEquals("v1.1.0", server.firmwareVersion(device))
        assertEquals("升级成功", firmware.findViewById<TextView>(R.id.tv_version).text.toString())
    }
}

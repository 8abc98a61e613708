/*
 * Sets up a RAID1 storage pool on a device that was bound without one. Path: SettingActivity, then
 * DeviceManagerNoChangeDeviceActivity, whose row opens StorageModeNoChangeDeviceActivity. There
 * the test names the pool, picks RAID1 from a popup, and selects disks. Selecting one disk is
 * refused. After confirming, the pool is read back from the device through deviceInfo.
 */
package com.zh.thinnas.device

import android.view.View
import com.zh.thinnas.R
import com.zh.thinnas.StandIn
import com.zh.thinnas.device.DeviceSupport.all
import com.zh.thinnas.device.DeviceSupport.click
import com.zh.thinnas.device.DeviceSupport.deviceInfo
import com.zh.thinnas.device.DeviceSupport.logIn
import com.zh.thinnas.device.DeviceSupport.next
import com.zh.thinnas.device.DeviceSupport.rows
import com.zh.thinnas.device.DeviceSupport.type
import com.zh.thinnas.ui.activity.SettingActivity
import com.zh.thinnas.ui.activity.nochandevice.DeviceManagerNoChangeDeviceActivity
import com.zh.thinnas.ui.activity.nochandevice.StorageModeNoChangeDeviceActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** A freshly bound device without a storage pool is set up as RAID1 from 我的设备 › the device › 存储空间管理. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h2000dp")
class StoragePoolTest {
    private val server = StandIn.server
    private val app = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() = DeviceSupport.reset()

    @Test
    fun buildRaid1FromTwoDisks() {
        val phone = "13700000091"
        server.createUser(phone, "secret1")
        val device = server.bindDevice(phone)
        logIn(phone, "secret1")

        val setting = Robolectric.buildActivity(SettingActivity::class.java).setup().get()
        click(setting, R.id.rl_manage_device)
        val devices = next(setting, DeviceManagerNoChangeDeviceActivity::class.java)
        StandIn.waitUntil { all<View>(devices, R.id.rl_container).isNotEmpty() }
        click(devices, R.id.rl_container)                       // no pool yet: opens the pool set-up
        val mode = next(devices, StorageModeNoChangeDeviceActivity::class.java)
        // Two selectable rows are expected: the two disks the device reports.
        StandIn.waitUntil { rows<View>(mode, R.id.mRecyclerView_storage, R.id.ll_select).size == 2 }

        type(mode, R.id.et_password_number, "家庭存储")
        click(mode, R.id.ll_gradle)
        // The level chooser opened by ll_gradle is a popup window, so it is reached through the
        // application shadow's latest popup, not through the activity's views.
        shadowOf(app).latestPopupWindow.contentView.findViewById<View>(R.id.cl_raid1).performClick()
        rows<View>(mode, R.id.mRecyclerView_storage, R.id.ll_select)[0].performClick()
        click(mode, R.id.ll_next)                               // one disk is not enough for RAID1
        assertEquals("请至少选择两块磁盘", lastToast())
        rows<View>(mode, R.id.mRecyclerView_storage, R.id.ll_select)[1].performClick()
        // With both disks selected, the screen must show the per-disk size and the total capacity.
        // The message lists all texts when this fails.
        assertTrue(StandIn.texts(mode).toString(), StandIn.texts(mode).containsAll(listOf("1.00T", "存储容量：2.00T"))) // two 1 TB disks
        click(mode, R.id.ll_next)
        click(mode, R.id.sure)
        StandIn.waitUntil { mode.isFinishing }

        // Exactly one pool must exist, of type raid1, with both selected disks as its members.
        val pools = deviceInfo(device)["raid"].asJsonArray
        assertEquals(1, pools.size())
        assertEquals("raid1", pools[0].asJsonObject["type"].asString)
        assertEquals(2, pools[0].asJsonObject["devs"].asJsonArray.size())
        assertTrue(mode.isFinishing)
    }
}

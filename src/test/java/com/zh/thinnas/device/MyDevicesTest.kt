/*
 * Covers 我的设备 for a user with several devices, each bound through bindDeviceWithSpace.
 * openMyDevices opens the screen from SettingActivity and waits for the expected number of names.
 * names() and rowViews() read the list in display order, and the tests use those positions as row
 * indexes. The tests rename a disk group, including an empty name that must be refused with a
 * toast and leave the list unchanged. They also unbind a device while keeping or deleting its
 * data. Results are checked on the server side through ownerOf, spaceName and deviceInfo. Finally,
 * after two unbinds, each remaining row must open the detail of its own device.
 */
package com.zh.thinnas.device

import android.widget.TextView
import com.zh.thinnas.R
import com.zh.thinnas.StandIn
import com.zh.thinnas.constant.UrlConstant
import com.zh.thinnas.device.DeviceSupport.all
import com.zh.thinnas.device.DeviceSupport.click
import com.zh.thinnas.device.DeviceSupport.deviceInfo
import com.zh.thinnas.device.DeviceSupport.logIn
import com.zh.thinnas.device.DeviceSupport.next
import com.zh.thinnas.device.DeviceSupport.rows
import com.zh.thinnas.device.DeviceSupport.tapForDialog
import com.zh.thinnas.device.DeviceSupport.type
import com.zh.thinnas.model.DeviceBean
import com.zh.thinnas.ui.activity.SettingActivity
import com.zh.thinnas.ui.activity.nochandevice.DeviceDetailNoChangeDeviceActivity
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

/** My devices (Setting › 我的设备): list, rename the disk group, unbind. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h2000dp")
class MyDevicesTest {
    private val server = StandIn.server

    @Before
    fun setUp() = DeviceSupport.reset()

    /**
     * count defaults to 2, the number of devices the first two tests bind; the third test binds
     * four and passes 4.
     */
    private fun openMyDevices(count: Int = 2): DeviceManagerNoChangeDeviceActivity {
        val setting = Robolectric.buildActivity(SettingActivity::class.java).setup().get()
        click(setting, R.id.rl_manage_device)
        val screen = next(setting, DeviceManagerNoChangeDeviceActivity::class.java)
        StandIn.waitUntil { names(screen).size == count }
        return screen
    }

    private fun names(a: DeviceManagerNoChangeDeviceActivity) = all<TextView>(a, R.id.tv_name).map { it.text.toString() }

    @Test
    fun listRenameAndUnbind() {
        val phone = "13700000051"
        server.createUser(phone, "secret1")
        // bindDeviceWithSpace returns a space id, and deviceOf maps it to the device id that
        // ownerOf takes later.
        val first = server.deviceOf(server.bindDeviceWithSpace(phone, "空间一"))
        val second = server.deviceOf(server.bindDeviceWithSpace(phone, "空间二"))
        logIn(phone, "secret1")
        val screen = openMyDevices()
        assertEquals(2, names(screen).size)

        // rename the first device's disk group
        tapForDialog(screen, R.id.editText) { all<TextView>(screen, R.id.tv_name)[0].performClick() }
        type(screen, R.id.editText, "客厅硬盘")
        click(screen, R.id.sure)
        StandIn.waitUntil { names(screen).contains("客厅硬盘") }
        assertEquals("客厅硬盘", names(screen)[0])

        // unbind the second one, keeping its data
        tapForDialog(screen, R.id.ll_delete_cloud) { all<TextView>(screen, R.id.tv_delete)[1].performClick() }
        // ll_delete_cloud chooses to unbind while keeping the data, and sure confirms it. Index 1
        // of tv_delete is the second device's button.
        click(screen, R.id.ll_delete_cloud)
        click(screen, R.id.sure)
        // The wait covers both the server and the list, so the assertions below see a settled
        // state.
        StandIn.waitUntil { server.ownerOf(second) == null && names(screen).size == 1 }
        assertNull(server.ownerOf(second))
        assertEquals(listOf("客厅硬盘"), names(screen))
        assertEquals(UrlConstant.user.value!!.uid, server.ownerOf(first))
    }

    @Test
    fun emptyNameIsRefused() {
        val phone = "13700000052"
        server.createUser(phone, "secret1")
        server.bindDeviceWithSpace(phone, "空间一")
        server.bindDeviceWithSpace(phone, "空间二")
        logIn(phone, "secret1")
        val screen = openMyDevices()
        // The names are captured after the list has loaded, so the comparison after the refusal
        // shows that nothing changed.
        val before = names(screen)
        tapForDialog(screen, R.id.editText) { all<TextView>(screen, R.id.tv_name)[0].performClick() }
        click(screen, R.id.sure)
        assertEquals("请输入设备名称", lastToast())
        assertEquals(before, names(screen))
    }

    /**
     * This reads only rows of mRecyclerView_device, so the index is a row position in the list.
     */
    private fun rowViews(a: DeviceManagerNoChangeDeviceActivity, id: Int) = rows<android.view.View>(a, R.id.mRecyclerView_device, id)

    /** The 管理 sheet's 改名 and 解绑 work on the first tap; after two unbinds each row acts on the device it shows. */
    @Test
    fun manageSheetRenameUnbindAndRowsAfter() {
        val phone = "13700000053"
        server.createUser(phone, "secret1")
        // Four spaces each bind a new device; spaces[i] and devices[i] share an index.
        val spaces = listOf("空间A", "空间B", "空间C", "空间D").map { server.bindDeviceWithSpace(phone, it) }
        val devices = spaces.map { server.deviceOf(it) }
        logIn(phone, "secret1")
        val screen = openMyDevices(4)
        // manage opens the given row's 管理 sheet, taps the item (the last match in the view tree),
        // and waits up to 5000 ms for the view that item should bring up.
        fun manage(row: Int, item: Int, shows: Int) {
            tapForDialog(screen, item) { rowViews(screen, R.id.tv_manager)[row].performClick() }
            all<android.view.View>(screen, item).last().performClick()
            assertTrue(StandIn.waitUntil(5000) { all<android.view.View>(screen, shows).isNotEmpty() })
        }

        manage(0, R.id.cl_rename, R.id.editText)
        click(screen, R.id.sure)
        assertEquals("请输入设备名称", lastToast())
        type(screen, R.id.editText, "书房硬盘")
        click(screen, R.id.sure)
        // The rename is checked on the device itself, as the raid_name of its first pool.
        assertTrue(StandIn.waitUntil { deviceInfo(devices[0])["raid"].asJsonArray[0].asJsonObject["raid_name"].asString == "书房硬盘" })

        // After this unbind, the list is A, C, D. So the next manage(1, …) acts on devices[2]
        // (空间C), not the device unbound here.
        manage(1, R.id.cl_unbind, R.id.ll_delete_cloud)
        click(screen, R.id.ll_delete_cloud)
        click(screen, R.id.sure)
        assertTrue(StandIn.waitUntil { server.ownerOf(devices[1]) == null && rowViews(screen, R.id.tv_name).size == 3 })
        assertEquals("空间B", server.spaceName(spaces[1]))

        manage(1, R.id.cl_unbind, R.id.ll_delete_cloud_and_local)
        click(screen, R.id.ll_delete_cloud_and_local)
        click(screen, R.id.sure)
        assertTrue(StandIn.waitUntil { server.ownerOf(devices[2]) == null && rowViews(screen, R.id.tv_name).size == 2 })
        // Deleting cloud and local data removes the space as well, so spaceName returns null; the
        // keep-data unbind above left 空间B in place.
        assertNull(server.spaceName(spaces[2]))

        DeviceSupport.noDialog(screen)
        // Only A and D remain, so row 1 must open the detail of devices[3].
        rowViews(screen, R.id.rl_container)[1].performClick()
        val detail = next(screen, DeviceDetailNoChangeDeviceActivity::class.java)
        @Suppress("DEPRECATION")
        assertEquals(devices[3], detail.intent.getParcelableExtra<DeviceBean>("DATA")!!.device_id)
    }
}

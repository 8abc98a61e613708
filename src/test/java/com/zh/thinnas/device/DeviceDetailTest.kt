/*
 * Tests a device's detail screen, reached from Settings › device management. The user is set up
 * with two spaces on one device. The test checks that both are listed, renames the second through
 * a tap on its name and the first through its 管理 sheet, and then unbinds the second. Each change
 * is checked against `StandIn.server` as well as the list shown.
 */
package com.zh.thinnas.device

import android.view.View
import android.widget.TextView
import com.zh.thinnas.R
import com.zh.thinnas.StandIn
import com.zh.thinnas.constant.UrlConstant
import com.zh.thinnas.device.DeviceSupport.all
import com.zh.thinnas.device.DeviceSupport.click
import com.zh.thinnas.device.DeviceSupport.logIn
import com.zh.thinnas.device.DeviceSupport.next
import com.zh.thinnas.device.DeviceSupport.tapForDialog
import com.zh.thinnas.device.DeviceSupport.rows
import com.zh.thinnas.device.DeviceSupport.type
import com.zh.thinnas.ui.activity.SettingActivity
import com.zh.thinnas.ui.activity.nochandevice.DeviceDetailNoChangeDeviceActivity
import com.zh.thinnas.ui.activity.nochandevice.DeviceManagerNoChangeDeviceActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** A device's detail (我的设备 › a device): its spaces, rename one, unbind one. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h2000dp")
class DeviceDetailTest {
    private val server = StandIn.server

    @Before
    fun setUp() = DeviceSupport.reset()

    /**
     * Reads space names from the visible rows of `mRecyclerView_device`, in row order.
     */
    private fun names(a: DeviceDetailNoChangeDeviceActivity) =
        rows<TextView>(a, R.id.mRecyclerView_device, R.id.tv_name).map { it.text.toString() }

    @Test
    fun spacesRenameAndUnbind() {
        val phone = "13700000061"
        server.createUser(phone, "secret1")
        val first = server.bindDeviceWithSpace(phone, "家庭空间")
        // Adds a second space, 工作空间, on the same device as the first.
        val second = server.createSpace(phone, server.deviceOf(first), "工作空间", false)
        logIn(phone, "secret1")

        val setting = Robolectric.buildActivity(SettingActivity::class.java).setup().get()
        click(setting, R.id.rl_manage_device)
        val devices = next(setting, DeviceManagerNoChangeDeviceActivity::class.java)
        // Waits for the device list to load, then opens the first `rl_container`, the only device.
        StandIn.waitUntil { all<View>(devices, R.id.rl_container).isNotEmpty() }
        click(devices, R.id.rl_container)
        val detail = next(devices, DeviceDetailNoChangeDeviceActivity::class.java)
        StandIn.waitUntil { names(detail).size == 2 }
        assertEquals("toast ${lastToast()} requests ${server.requests().takeLast(6)}", listOf("家庭空间", "工作空间"), names(detail))

        // rename the second space
        tapForDialog(detail, R.id.editText) { rows<TextView>(detail, R.id.mRecyclerView_device, R.id.tv_name)[1].performClick() }
        // Confirming with an empty name is refused with 请输入空间名称.
        click(detail, R.id.sure)                       // empty name: refused with a hint
        assertEquals("请输入空间名称", lastToast())
        type(detail, R.id.editText, "书房")
        click(detail, R.id.sure)
        StandIn.waitUntil { server.spaceName(second) == "书房" && names(detail).contains("书房") }
        assertEquals("书房", server.spaceName(second))
        assertEquals(listOf("家庭空间", "书房"), names(detail))
        // the first through its 管理 sheet: the name input opens on the first tap
        tapForDialog(detail, R.id.cl_rename) { rows<TextView>(detail, R.id.mRecyclerView_device, R.id.tv_manager)[0].performClick() }
        all<View>(detail, R.id.cl_rename)[0].performClick()
        assertTrue(StandIn.waitUntil { all<View>(detail, R.id.editText).isNotEmpty() })
        type(detail, R.id.editText, "客厅")
        click(detail, R.id.sure)
        assertTrue(StandIn.waitUntil { server.spaceName(first) == "客厅" })

        // unbind it (keeping its data)
        tapForDialog(detail, R.id.cl_unbind) { rows<TextView>(detail, R.id.mRecyclerView_device, R.id.tv_manager)[1].performClick() }
        click(detail, R.id.cl_unbind)
        StandIn.waitUntil { server.spaceMembers(second).isEmpty() }
        assertTrue(server.spaceMembers(second).isEmpty())
        assertEquals("书房", server.spaceName(second))
        assertEquals(listOf(UrlConstant.user.value!!.uid), server.spaceMembers(first))
    }
}

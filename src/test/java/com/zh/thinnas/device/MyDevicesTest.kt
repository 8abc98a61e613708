package com.zh.thinnas.device

import android.widget.TextView
import com.zh.thinnas.R
import com.zh.thinnas.StandIn
import com.zh.thinnas.constant.UrlConstant
import com.zh.thinnas.device.DeviceSupport.all
import com.zh.thinnas.device.DeviceSupport.click
import com.zh.thinnas.device.DeviceSupport.logIn
import com.zh.thinnas.device.DeviceSupport.next
import com.zh.thinnas.device.DeviceSupport.tapForDialog
import com.zh.thinnas.device.DeviceSupport.type
import com.zh.thinnas.ui.activity.SettingActivity
import com.zh.thinnas.ui.activity.nochandevice.DeviceManagerNoChangeDeviceActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** C5: my devices (Setting › 我的设备): list, rename the disk group, unbind. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h2000dp")
class MyDevicesTest {
    private val server = StandIn.server

    @Before
    fun setUp() = DeviceSupport.reset()

    private fun openMyDevices(): DeviceManagerNoChangeDeviceActivity {
        val setting = Robolectric.buildActivity(SettingActivity::class.java).setup().get()
        click(setting, R.id.rl_manage_device)
        val screen = next(setting, DeviceManagerNoChangeDeviceActivity::class.java)
        StandIn.waitUntil { names(screen).size == 2 }
        return screen
    }

    private fun names(a: DeviceManagerNoChangeDeviceActivity) = all<TextView>(a, R.id.tv_name).map { it.text.toString() }

    @Test
    fun listRenameAndUnbind() {
        val phone = "13700000051"
        server.createUser(phone, "secret1")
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
        click(screen, R.id.ll_delete_cloud)
        click(screen, R.id.sure)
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
        val before = names(screen)
        tapForDialog(screen, R.id.editText) { all<TextView>(screen, R.id.tv_name)[0].performClick() }
        click(screen, R.id.sure)
        assertEquals("请输入设备名称", lastToast())
        assertEquals(before, names(screen))
    }
}

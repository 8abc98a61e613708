package com.zh.thinnas.space

import android.content.Intent
import android.view.View
import android.widget.TextView
import com.zh.thinnas.R
import com.zh.thinnas.StandIn
import com.zh.thinnas.constant.UrlConstant
import com.zh.thinnas.ui.activity.DeviceCenterActivity
import com.zh.thinnas.ui.activity.RaidListActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

/** B3: the NAS admin password is confirmed before a storage pool is renamed (device centre › 组合管理). */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h2000dp")
class AdminPasswordTest {
    @Before
    fun setUp() {
        SpaceStart.reset()
        UrlConstant.deviceDiskInfo.value = null
    }

    private fun raidNames(device: String) = com.google.gson.JsonParser.parseString(StandIn.server.deviceInfoJson(device))
        .asJsonObject["raid"].asJsonArray.map { it.asJsonObject["raid_name"].asString }

    private fun typeAndConfirm(screen: RaidListActivity, text: String) {
        SpaceStart.all<TextView>(screen, R.id.editText).last().text = text
        // the server answers only after the dialog's closing animation, as over a real network
        val server = StandIn.server.javaClass.getDeclaredField("st").apply { isAccessible = true }.get(StandIn.server)
        synchronized(server) {
            SpaceStart.all<View>(screen, R.id.sure).last().performClick()
            org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(600))
        }
        StandIn.waitUntil(300) { false }
    }

    @Test
    fun wrongPasswordStopsTheRenameAndTheRightOneAllowsIt() {
        val phone = SpaceStart.newPhone()
        SpaceStart.signIn(phone)
        val device = StandIn.server.deviceOf(StandIn.server.bindDeviceWithSpace(phone, "家庭空间"))
        SpaceStart.home()
        SpaceStart.connected()
        // the device as the device list hands it to the device centre
        val space = UrlConstant.deviceSpaceNas.value!!
        val bean = com.zh.thinnas.model.DeviceBean().apply {
            device_id = space.device_id; devicename = "家里的NAS"; nas_url = space.nas_url; nas_public_url = space.nas_public_url
            raid_id = com.google.gson.JsonParser.parseString(StandIn.server.deviceInfoJson(device)).asJsonObject["raid"]
                .asJsonArray[0].asJsonObject["raid_space"].asJsonObject["id"].asString
        }
        val centre = SpaceStart.start(Robolectric.buildActivity(DeviceCenterActivity::class.java,
            Intent(RuntimeEnvironment.getApplication(), DeviceCenterActivity::class.java).putExtra("DATA", bean)))
        StandIn.waitUntil { UrlConstant.deviceDiskInfo.value?.deviceBean === bean }
        SpaceStart.noDialog(centre)
        SpaceStart.click(centre, R.id.cl_combination)
        val raids = SpaceStart.next(centre, RaidListActivity::class.java)
        StandIn.waitUntil { SpaceStart.all<View>(raids, R.id.tv_name).isNotEmpty() }
        SpaceStart.noDialog(raids)

        SpaceStart.click(raids, R.id.tv_name)
        typeAndConfirm(raids, "wrong1")
        StandIn.waitUntil { SpaceStart.lastToast() == "密码错误" }
        assertEquals("密码错误", SpaceStart.lastToast())
        SpaceStart.noDialog(raids)

        SpaceStart.click(raids, R.id.tv_name)
        typeAndConfirm(raids, "secret1")
        StandIn.waitUntil { SpaceStart.all<TextView>(raids, R.id.title).any { it.text == "修改磁盘组合名称" } }
        typeAndConfirm(raids, "主存储池")
        StandIn.waitUntil { raidNames(device).contains("主存储池") }
        assertTrue(raidNames(device).toString(), raidNames(device).contains("主存储池"))
    }
}

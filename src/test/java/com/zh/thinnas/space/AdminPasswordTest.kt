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
        SpaceStart.click(screen, R.id.sure)
    }

    @Test
    fun wrongPasswordStopsTheRenameAndTheRightOneAllowsIt() {
        val phone = SpaceStart.newPhone()
        SpaceStart.signIn(phone)
        val device = StandIn.server.deviceOf(StandIn.server.bindDeviceWithSpace(phone, "家庭空间"))
        SpaceStart.home()
        SpaceStart.connected()
        StandIn.waitUntil { UrlConstant.deviceDiskInfo.value != null }
        val centre = SpaceStart.start(Robolectric.buildActivity(DeviceCenterActivity::class.java,
            Intent(RuntimeEnvironment.getApplication(), DeviceCenterActivity::class.java).putExtra("DATA", UrlConstant.deviceDiskInfo.value!!.deviceBean)))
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

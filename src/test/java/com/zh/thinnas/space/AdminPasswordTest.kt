/*
 * Drives the home screen through a broken-RAID prompt against the test server, then checks the
 * server's RAID state rather than only what the screen shows. brokenRaidHome signs in a new phone,
 * binds a device with a space, fails its RAID and waits for the damage notice; the first two tests
 * start from the home screen and device id it returns. typeAndConfirm fills the newest password
 * field and confirms, and raidAct reads back whether the RAID became active. The last test builds
 * its own setup, where the signed-in user is not the device's owner.
 */
package com.zh.thinnas.space

import android.app.Activity
import android.widget.TextView
import com.zh.thinnas.R
import com.zh.thinnas.StandIn
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** Once the home is logged in to a NAS whose RAID is broken, an admin confirms the NAS admin password to rebuild it. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h2000dp")
class AdminPasswordTest {
    @Before
    fun setUp() {
        SpaceStart.reset()
    }

    /**
     * Gathers the text of every TextView with this id, so content in a dialog can be matched even
     * when several views share the id.
     */
    private fun shown(screen: Activity, id: Int) = SpaceStart.all<TextView>(screen, id).map { it.text.toString() }

    /**
     * Returns raid[0].act from the server's device info JSON; an empty raid array or a missing
     * field throws, which fails the test.
     */
    private fun raidAct(device: String) = com.google.gson.JsonParser.parseString(StandIn.server.deviceInfoJson(device))
        .asJsonObject["raid"].asJsonArray[0].asJsonObject["act"].asString

    /**
     * Waits for a password field, writes into the last one found, which is the latest dialog's
     * field, then presses the confirm button.
     */
    private fun typeAndConfirm(screen: Activity, text: String) {
        StandIn.waitUntil { SpaceStart.all<TextView>(screen, R.id.editText).isNotEmpty() }
        SpaceStart.all<TextView>(screen, R.id.editText).last().text = text
        SpaceStart.click(screen, R.id.sure)
    }

    private fun brokenRaidHome(): Pair<Activity, String> {
        val phone = SpaceStart.newPhone()
        SpaceStart.signIn(phone)
        val device = StandIn.server.deviceOf(StandIn.server.bindDeviceWithSpace(phone, "家庭空间"))
        StandIn.server.failRaid(device)
        val home = SpaceStart.home()
        // The 15-second wait covers home's sign-in and device checks; startsWith is used because
        // the notice goes on after that prefix.
        assertTrue(StandIn.waitUntil(15_000) { shown(home, R.id.content).any { it.startsWith("磁盘阵列损坏") } })
        return home to device
    }

    @Test
    fun adminRebuildsTheRaidWithTheRightPassword() {
        val (home, device) = brokenRaidHome()
        SpaceStart.click(home, R.id.sure)   // 重建阵列

        typeAndConfirm(home, "wrong1")
        // refused: told so, and asked again
        assertTrue(StandIn.waitUntil { SpaceStart.lastToast() == "密码错误" && shown(home, R.id.content).any { it.startsWith("磁盘上所有数据将丢失") } })
        // A wrong password must leave the RAID inactive, proving no rebuild was sent.
        assertEquals("inactive", raidAct(device))

        typeAndConfirm(home, "secret1")
        assertTrue(StandIn.waitUntil { shown(home, R.id.content).contains("阵列正在重建，请稍后查看阵列状态") })
        assertEquals("active", raidAct(device))
    }

    @Test
    fun replaceDiskShowsItsNotice() {
        val (home, device) = brokenRaidHome()
        SpaceStart.click(home, R.id.cancel)   // 更换硬盘
        assertTrue(StandIn.waitUntil { shown(home, R.id.content).contains("请将故障硬盘替换为容量相同或更大的硬盘") })
        // Replacing a disk only shows a notice and must not start a rebuild.
        assertEquals("inactive", raidAct(device))
    }

    @Test
    fun memberIsSentToTheAdmin() {
        val owner = SpaceStart.newPhone()
        StandIn.server.createUser(owner, "secret1")
        val device = StandIn.server.deviceOf(StandIn.server.bindDeviceWithSpace(owner, "家庭空间"))
        StandIn.server.failRaid(device)
        val me = SpaceStart.newPhone()
        SpaceStart.signIn(me)
        StandIn.server.createSpace(me, device, "我的空间", false)
        val home = SpaceStart.home()
        // The signed-in user only has their own space, created with false as the last argument, on
        // the owner's failed device, so home shows the contact-admin message instead of a rebuild
        // prompt.
        assertTrue(StandIn.waitUntil(15_000) { shown(home, R.id.content).contains("设备出现错误,请联系设备管理员") })
    }
}

/*
 * Tests adding a space from the device detail screen and checks both the screen's feedback and the
 * server's list of spaces. deviceDetail builds the path each test needs: sign in, bind a device
 * with one space, open home and wait for the connection, start the device manager, tap its device
 * row and wait until the detail list shows the first space. addSpace presses the detail's next
 * button and returns the AddSpaceActivity that was started. Each test then fills the form and
 * reads cloudSpaceNames(uid) to see whether the server gained a space.
 */
package com.zh.thinnas.space

import android.widget.TextView
import com.zh.thinnas.R
import com.zh.thinnas.StandIn
import com.zh.thinnas.ui.activity.AddSpaceActivity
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
import org.robolectric.Shadows.shadowOf
import android.app.Activity
import android.content.Intent

/** Create a space on my device. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h2000dp")
class CreateSpaceTest {
    @Before
    fun setUp() = SpaceStart.reset()

    /** Signs in with one device and space, opens my devices and the device's detail; returns it with the user's uid and the space id. */
    fun deviceDetail(): Triple<DeviceDetailNoChangeDeviceActivity, String, String> {
        val phone = SpaceStart.newPhone()
        val user = SpaceStart.signIn(phone)
        val space = StandIn.server.bindDeviceWithSpace(phone, "家庭空间")
        SpaceStart.home()
        SpaceStart.connected()
        // The device manager is built straight from an intent after home has connected, not opened
        // through home's UI.
        val devices = SpaceStart.start(Robolectric.buildActivity(DeviceManagerNoChangeDeviceActivity::class.java,
            Intent(org.robolectric.RuntimeEnvironment.getApplication(), DeviceManagerNoChangeDeviceActivity::class.java)))
        // The device row must be bound before it is clicked, or there is no view to click.
        StandIn.waitUntil { SpaceStart.all<android.view.View>(devices, R.id.rl_container).isNotEmpty() }
        SpaceStart.click(devices, R.id.rl_container)
        val detail = SpaceStart.next(devices, DeviceDetailNoChangeDeviceActivity::class.java)
        // Waiting for the first space's row means the detail has loaded its data before the test
        // goes on.
        StandIn.waitUntil { SpaceStart.row(detail, R.id.mRecyclerView_device, R.id.tv_name, "家庭空间") != null }
        SpaceStart.noDialog(detail)
        return Triple(detail, user.uid, space)
    }

    private fun addSpace(detail: Activity): AddSpaceActivity {
        SpaceStart.click(detail, R.id.ll_next_btn)
        return SpaceStart.next(detail, AddSpaceActivity::class.java).also { SpaceStart.noDialog(it) }
    }

    @Test
    fun createsASharedSpaceOnTheDevice() {
        val (detail, uid, _) = deviceDetail()
        val add = addSpace(detail)
        add.findViewById<TextView>(R.id.et_space_name).text = "工作空间"
        // The size is typed as text; emptyNameIsRefused enters the same size and no name, so only
        // the name check can refuse it.
        add.findViewById<TextView>(R.id.et_space_size).text = "5"
        SpaceStart.click(add, R.id.ll_space)
        SpaceStart.click(add, R.id.tv_share_space)
        assertEquals("共享空间", add.findViewById<TextView>(R.id.tv_space).text.toString())
        SpaceStart.click(add, R.id.tv_next)
        // isFinishing becomes true once the screen closes itself after the server call; RESULT_OK
        // is then what the detail screen receives.
        StandIn.waitUntil { add.isFinishing }
        assertEquals("创建空间成功", SpaceStart.lastToast())
        assertEquals(Activity.RESULT_OK, shadowOf(add).resultCode)
        assertTrue(SpaceStart.cloudSpaceNames(uid).contains("工作空间"))
    }

    @Test
    fun emptyNameIsRefused() {
        val (detail, uid, _) = deviceDetail()
        val add = addSpace(detail)
        add.findViewById<TextView>(R.id.et_space_size).text = "5"
        SpaceStart.click(add, R.id.tv_next)
        assertEquals("请输入名称", SpaceStart.lastToast())
        // The server still holds only the first space, showing the refused form created nothing.
        assertEquals(listOf("家庭空间"), SpaceStart.cloudSpaceNames(uid))
    }
}

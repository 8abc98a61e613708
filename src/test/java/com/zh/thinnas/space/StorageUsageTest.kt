/*
 * Checks the usage text in the first row of the home screen's disk list. An owner who bound the
 * device is expected to see usage against a 1 TB total. A member added to the space is expected to
 * see it against 100 GB. Both cases store 3 MB. The expected strings are built with
 * FileSizeUtil.calculationSize, so they follow the app's own size formatting.
 */
package com.zh.thinnas.space

import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.zh.thinnas.R
import com.zh.thinnas.StandIn
import com.zh.thinnas.utils.FileSizeUtil
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** The home screen shows how much of the storage is used. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h2000dp")
class StorageUsageTest {
    @Before
    fun setUp() = SpaceStart.reset()

    /**
     * Pairs each laid-out row's trimmed name with its untrimmed description; the list is empty
     * until the list has bound rows.
     */
    private fun diskRows(home: android.app.Activity): List<Pair<String, String>> {
        val list = home.findViewById<RecyclerView>(R.id.mRecyclerView_disk)
        return (0 until list.childCount).map {
            val row = list.getChildAt(it)
            row.findViewById<TextView>(R.id.tv_name).text.toString().trim() to row.findViewById<TextView>(R.id.tv_des).text.toString()
        }
    }

    /**
     * 3 × 1024 × 1024 = 3,145,728 bytes, written as one file into the space.
     */
    private val mb3 = 3L * 1024 * 1024

    @Test
    fun ownerSeesTheDevicePoolUsage() {
        val phone = SpaceStart.newPhone()
        SpaceStart.signIn(phone)
        val space = StandIn.server.bindDeviceWithSpace(phone, "家庭空间")
        StandIn.server.putFile(space, "a.bin", ByteArray(mb3.toInt()))
        val home = SpaceStart.home()
        assertEquals(1, SpaceStart.connected()?.space_token_login_status)
        StandIn.waitUntil { diskRows(home).isNotEmpty() }
        val tb = 1024L * 1024 * 1024 * 1024
        // The expected text has the form used + "/" + total + " 1%", with total = 1024⁴ =
        // 1,099,511,627,776 bytes.
        assertEquals(FileSizeUtil.calculationSize(mb3) + "/" + FileSizeUtil.calculationSize(tb) + " 1%", diskRows(home)[0].second)
    }

    @Test
    fun memberSeesTheSpaceUsage() {
        val owner = SpaceStart.newPhone()
        StandIn.server.createUser(owner, "secret1")
        val space = StandIn.server.bindDeviceWithSpace(owner, "家庭空间")
        StandIn.server.putFile(space, "a.bin", ByteArray(mb3.toInt()))
        val phone = SpaceStart.newPhone()
        SpaceStart.signIn(phone)
        StandIn.server.addMember(space, phone)
        val home = SpaceStart.home()
        assertEquals(1, SpaceStart.connected()?.space_token_login_status)
        StandIn.waitUntil { diskRows(home).isNotEmpty() }
        val gb100 = 100L * 1024 * 1024 * 1024
        // The member's row is also matched on the space name; its total is 100 × 1024³ =
        // 107,374,182,400 bytes.
        assertEquals("家庭空间" to FileSizeUtil.calculationSize(mb3) + "/" + FileSizeUtil.calculationSize(gb100) + " 1%", diskRows(home)[0])
    }
}

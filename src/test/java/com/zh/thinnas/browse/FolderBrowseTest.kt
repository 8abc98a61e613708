package com.zh.thinnas.browse

import com.zh.thinnas.R
import com.zh.thinnas.StandIn
import com.zh.thinnas.ui.activity.third.CategoryListThirdActivity
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The home "file" tab lists the files of the space folder on the NAS (grid rows show names without extension). */
@RunWith(RobolectricTestRunner::class)
class FolderBrowseTest {
    @Test
    fun fileTabShowsTheSpaceFiles() {
        val s = Browse.loggedInHome(mapOf("报告.txt" to "hello".toByteArray(), "照片/海边.jpg" to ByteArray(10)))
        s.home.findViewById<android.view.View>(R.id.rl_file).performClick()
        val list = Browse.follow(s.home, CategoryListThirdActivity::class.java)
        StandIn.waitUntil { StandIn.texts(list).containsAll(listOf("报告", "照片")) }
        assertTrue(StandIn.texts(list).toString(), StandIn.texts(list).containsAll(listOf("报告", "照片")))
    }
}

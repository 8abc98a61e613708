package com.zh.thinnas.browse

import android.view.View
import androidx.fragment.app.FragmentActivity
import com.zh.thinnas.R
import com.zh.thinnas.StandIn
import com.zh.thinnas.base.BaseOperationFragment
import com.zh.thinnas.ui.activity.second.AVVideoListSecondActivity
import com.zh.thinnas.ui.activity.second.AlbumListSecondActivity
import com.zh.thinnas.ui.activity.second.AlbumListSecondImageFragment
import com.zh.thinnas.ui.activity.second.AVVideoListSecondAllVideoFragment
import com.zh.thinnas.ui.activity.second.AVVideoListSecondLibFragment
import org.junit.Assert.assertTrue
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** Photos by date and all videos, opened from the home tiles. */
@RunWith(RobolectricTestRunner::class)
class MediaListsTest {
    private inline fun <reified F : BaseOperationFragment> fragment(a: FragmentActivity): F =
        a.supportFragmentManager.fragments.filterIsInstance<F>().first()

    @Test
    fun photosTileShowsThePhotosByDate() {
        val s = Browse.loggedInHome(mapOf("a/海边.jpg" to ByteArray(64), "山景.png" to ByteArray(64), "歌.mp3" to ByteArray(64)))
        s.home.findViewById<View>(R.id.ll_service_photo).performClick()
        val photos = Browse.follow(s.home, AlbumListSecondActivity::class.java)
        val f = fragment<AlbumListSecondImageFragment>(photos)
        // the page opens on the random wall; the vertical toggle switches it to the timeline
        check(StandIn.waitUntil { f.mDatasRandom.isNotEmpty() }) { "random wall empty" }
        photos.findViewById<View>(R.id.rl_random_sort_vertical).performClick()
        StandIn.waitUntil { f.mDatasTime.sumOf { it.data?.size ?: 0 } >= 2 }
        assertEquals(setOf("海边.jpg", "山景.png"), f.mDatasTime.flatMap { it.data.orEmpty() }.map { it.fileName }.toSet())
    }

    @Test
    @Config(qualifiers = "h1200dp") // room for the pages above the tab rows of the plain layout
    fun videosTileListsAllVideos() {
        val s = Browse.loggedInHome(mapOf("电影/旅行.mp4" to ByteArray(64), "片段.mkv" to ByteArray(64), "图.jpg" to ByteArray(64)))
        s.home.findViewById<View>(R.id.ll_service_video).performClick()
        val videos = Browse.follow(s.home, AVVideoListSecondActivity::class.java)
        videos.findViewById<androidx.viewpager.widget.ViewPager>(R.id.mViewPager).currentItem = 2
        val f = fragment<AVVideoListSecondAllVideoFragment>(videos)
        StandIn.waitUntil { f.mDatas.size >= 2 }
        assertEquals(setOf("旅行.mp4", "片段.mkv"), f.mDatas.map { it.fileName }.toSet())
        // each row shows its video, and no word where the list leaves a view unset
        assertTrue(StandIn.waitUntil { Browse.texts(f.requireView()).any { it.startsWith("片段") } })
        assertTrue(Browse.texts(f.requireView()).toString(), Browse.texts(f.requireView()).none { it == "File name" })
        // the library page shows the root's videos with their durations
        videos.findViewById<View>(R.id.rl_lib).performClick()
        val lib = fragment<AVVideoListSecondLibFragment>(videos)
        assertTrue(StandIn.waitUntil { Browse.texts(lib.requireView()).contains("片段") })
    }
}

/*
 * Opens a NAS video from the file list, registers two TVs with LelinkSourceSDK.tvRegistry, and
 * picks one from the cast list. It then checks that the SDK connects to that exact object and
 * plays the URL the phone's VLC player was given. Reading mMediaPlayer by reflection exposes the
 * player's media, so the two URLs can be compared.
 */
package com.zh.thinnas.browse

import android.view.View
import com.hpplay.sdk.source.api.LelinkSourceSDK
import com.hpplay.sdk.source.browse.api.LelinkServiceInfo
import com.zh.thinnas.R
import com.zh.thinnas.StandIn
import com.zh.thinnas.ui.activity.second.AVVideoDetailActivity
import com.zh.thinnas.ui.activity.third.CategoryListThirdActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.videolan.libvlc.MediaPlayer

/** A NAS video is cast to a TV chosen from the ones found on the network. */
@RunWith(RobolectricTestRunner::class)
class CastToTvTest {
    @Test
    fun videoIsCastToTheChosenTv() {
        val s = Browse.loggedInHome(mapOf("旅行.mp4" to ByteArray(256), "片段.mkv" to ByteArray(256)))
        s.home.findViewById<View>(R.id.rl_file).performClick()
        val list = Browse.follow(s.home, CategoryListThirdActivity::class.java)
        check(StandIn.waitUntil { StandIn.texts(list).contains("旅行") }) { StandIn.texts(list).toString() }
        Browse.rowWith(list, "旅行").findViewById<View>(R.id.iv_header).performClick()
        // The result is ignored: the tap may start the player after a delay, and follow fails
        // below if nothing was started.
        StandIn.waitUntil(2000) { shadowOf(list).peekNextStartedActivity() != null }
        val player = Browse.follow(list, AVVideoDetailActivity::class.java)
        // mMediaPlayer is private, so it is read by reflection, and it stays null until the player
        // is set up.
        val field = AVVideoDetailActivity::class.java.getDeclaredField("mMediaPlayer").apply { isAccessible = true }
        check(StandIn.waitUntil { (field.get(player) as MediaPlayer?)?.media != null }) { "no media set" }

        val livingRoom = LelinkServiceInfo("客厅电视", "127.0.0.1", "DLNA")
        val bedroom = LelinkServiceInfo("卧室电视", "127.0.0.1", "Lelink")
        // The TVs are registered before the cast button is tapped, so the list built on that tap
        // can show both.
        LelinkSourceSDK.tvRegistry().addAll(listOf(livingRoom, bedroom))
        // DialogPlus shows one dialog at a time: wait until no other is on screen
        check(StandIn.waitUntil { player.findViewById<View>(com.orhanobut.dialogplus.R.id.dialogplus_outmost_container) == null })
        player.findViewById<View>(R.id.iv_toTv).performClick()
        // Each entry is labelled with its name, a space and its protocol, for example "卧室电视
        // Lelink".
        check(StandIn.waitUntil { Browse.viewWithText(player, "客厅电视 DLNA") != null && Browse.viewWithText(player, "卧室电视 Lelink") != null }) {
            StandIn.texts(player).toString()
        }
        Browse.click(player, "卧室电视 Lelink")

        val sdk = LelinkSourceSDK.getInstance()
        check(StandIn.waitUntil { sdk.isPlaying }) { "not playing; connected to " + sdk.connectedService + "; toast " + Browse.lastToast() }
        // assertSame checks identity, so the SDK must hold the very object registered for this TV.
        assertSame(bedroom, sdk.connectedService)
        // the TV is asked to play the same NAS address the phone's player uses
        val nasUrl = (field.get(player) as MediaPlayer).media.uri.toString()
        assertEquals(nasUrl, sdk.playingUrl)
        assertTrue(nasUrl, nasUrl.startsWith("http://127.0.0.1") && (nasUrl.contains("旅行.mp4") || nasUrl.contains("%E6%97%85")))
    }
}

/*
 * Walks the music library from the home tile: it creates a folder through the add popup, fills the
 * folder on the server, opens it, plays a song, and then cycles the play order on the player
 * screen. Robolectric does not start bound services by itself, so the test builds MusicService and
 * registers its binder for the bind. ShadowMediaPlayer is given a fixed duration so that playback
 * can start.
 */
package com.zh.thinnas.browse

import android.content.ComponentName
import android.content.Intent
import android.view.View
import android.widget.TextView
import com.zh.thinnas.R
import com.zh.thinnas.StandIn
import com.zh.thinnas.service.MusicService
import com.zh.thinnas.ui.activity.second.AVAudioDetailSecondActivity
import com.zh.thinnas.ui.activity.second.AVAudioListSecondActivity
import com.zh.thinnas.ui.activity.second.AVAudioSecondActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.util.DataSource

/** A music folder made in the music library lists its songs, and a tapped song plays through MusicService. */
@RunWith(RobolectricTestRunner::class)
class MusicTest {
    @Test
    fun songFromAMusicFolderPlays() {
        val s = Browse.loggedInHome()
        s.home.findViewById<View>(R.id.ll_service_audio).performClick()
        val music = Browse.follow(s.home, AVAudioSecondActivity::class.java)
        // 新建文件夹 from the add popup; an empty name is refused first
        music.findViewById<View>(R.id.iv_upload).performClick()
        // The add menu is a PopupWindow, so it is reached through the application shadow and not
        // through the activity's views.
        val popup = org.robolectric.Shadows.shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).latestPopupWindow
        popup.contentView.findViewById<View>(R.id.ll_category).performClick()
        check(StandIn.waitUntil { Browse.viewWithText(music, "确定") != null }) { StandIn.texts(music).toString() }
        // Confirming with an empty name must be refused with the length-hint toast checked next.
        Browse.click(music, "确定")
        assertEquals("输入文件夹名(最多20个字)", Browse.lastToast())
        music.window.decorView.findViewById<TextView>(R.id.editText).text = "我的歌单"
        Browse.click(music, "确定")
        // The folder must exist as a real directory under the space on the server before any songs
        // are put in it.
        check(StandIn.waitUntil { StandIn.server.spaceDir(s.spaceId).resolve("我的歌单").isDirectory }) { "no folder made" }
        StandIn.server.putFile(s.spaceId, "我的歌单/晴天.mp3", ByteArray(128))
        StandIn.server.putFile(s.spaceId, "我的歌单/七里香.mp3", ByteArray(128))
        // Folder and song rows are matched by prefix, and the exact text found is then clicked.
        check(StandIn.waitUntil { StandIn.texts(music).any { it.startsWith("我的歌单") } }) { StandIn.texts(music).toString() }
        Browse.click(music, StandIn.texts(music).first { it.startsWith("我的歌单") })
        val songs = Browse.follow(music, AVAudioListSecondActivity::class.java)
        check(StandIn.waitUntil { StandIn.texts(songs).any { it.startsWith("晴天") } && StandIn.texts(songs).any { it.startsWith("七里香") } }) { StandIn.texts(songs).toString() }

        // Android would create the bound service; here it is built and handed to the binding
        val app = RuntimeEnvironment.getApplication()
        val service = Robolectric.buildService(MusicService::class.java).create().get()
        shadowOf(app).setComponentNameAndServiceForBindService(ComponentName(app, MusicService::class.java), service.onBind(Intent()))
        // Every data source reports 180000 ms with no preparation delay, so prepare completes and
        // playback can begin.
        ShadowMediaPlayer.setMediaInfoProvider { _: DataSource -> ShadowMediaPlayer.MediaInfo(180_000, 0) }
        Browse.click(songs, StandIn.texts(songs).first { it.startsWith("晴天") })
        // Playback is checked on the service's own player, and the bottom bar must also name the
        // song.
        StandIn.waitUntil { service.mediaPlayer?.isPlaying == true }
        assertTrue(service.mediaPlayer?.isPlaying == true)
        assertTrue(songs.findViewById<TextView>(R.id.tv_name_bottom).text.startsWith("晴天"))

        // the player screen cycles the play order: 列表循环 › 随机播放 › 单曲循环 › 顺序播放
        songs.findViewById<View>(R.id.cl_bottom).performClick()
        val player = Browse.follow(songs, AVAudioDetailSecondActivity::class.java)
        val sort = player.findViewById<TextView>(R.id.tv_play_sort)
        assertEquals("列表循环", sort.text.toString())
        // Starting from 列表循环, three clicks step through the order listed above and end on 顺序播放.
        repeat(3) { player.findViewById<View>(R.id.ll_play_sort).performClick() }
        assertEquals("顺序播放", sort.text.toString())
    }
}

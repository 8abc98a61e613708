package com.zh.thinnas.ui.activity.second

import android.content.pm.ActivityInfo
import android.net.Uri
import android.view.SurfaceView
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.SeekBar
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.constraintlayout.widget.ConstraintLayout
import com.gyf.immersionbar.BarHide
import com.gyf.immersionbar.ImmersionBar
import com.zh.thinnas.MyApplication
import com.zh.thinnas.R
import com.zh.thinnas.base.BaseActivity
import com.zh.thinnas.db.bean.FileBean
import com.zh.thinnas.extension.showToast
import com.zh.thinnas.utils.LoggerUtils
import com.zh.thinnas.utils.SpaceFileRealPathUtils
import com.zh.thinnas.utils.TimeUtils
import com.zh.thinnas.utils.URLUtils
import java.lang.ref.WeakReference
import org.videolan.libvlc.IVLCVout
import org.videolan.libvlc.Media
import org.videolan.libvlc.MediaPlayer

/**
 * Video detail screen that plays mDatas[mPosition] through LibVLC and switches between a portrait
 * view and a landscape full-screen view.
 */
class AVVideoDetailActivity : BaseActivity(), MediaPlayer.EventListener,
    IVLCVout.OnNewVideoLayoutListener {

    private var mSurfaceView: SurfaceView? = null
    private var mMediaPlayer: MediaPlayer? = null

    // 当前播放快所处的位置，可以通过这个属性控制上一个和下一个
    internal var mPosition: Int = 0

    private lateinit var mSeekBar: SeekBar
    private lateinit var mSeekBar_big: SeekBar
    private lateinit var iv_center_status: ImageView
    private lateinit var iv_fullScreen: ImageView
    private lateinit var iv_fullScreen_playing: ImageView
    private lateinit var ll_toolbar_container: LinearLayout
    private lateinit var rl_bottom_playing: RelativeLayout
    private lateinit var toolbar: Toolbar
    private var mIsFistStatusBarFlag: Int = 0
    private var CURRENT_SIZE = 0 // 记录列表视图的比例
    private var mVlcVout: IVLCVout? = null
    private var mMedia: Media? = null
    private var mPassivePause: Boolean = false          // 被动暂停
    private var mIsPlayFinish = false                   // 是否被释放了
    private var mCurrentPositionTime: Long = 0L         // 当前进度条的时间
    private var mAllTime: Long = 0L                     // 最大的进度条的时间
    private lateinit var tv_current_time: TextView
    private lateinit var tv_all_time: TextView
    private lateinit var ll_video_top: LinearLayout

    internal var mDatas: List<FileBean>? = null
    private var mIsLock: Boolean = false
    private lateinit var iv_lock: ImageView


    /**
     * 根据全屏或半屏的变化调整视图大小
     *
     * @param fullScreen true全屏，false半屏
     */
    private fun showFullScreen(fullScreen: Boolean) {
        if (fullScreen) {
            //显示全屏时的图标和样式
            iv_fullScreen.setImageResource(R.mipmap.icon_video_detail_small_screen)
            iv_fullScreen_playing.setImageResource(R.mipmap.icon_video_detail_small_screen)
            //设置当前屏幕为横屏
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
            // Called after the orientation request so the surface is resized with the same
            // CURRENT_SIZE ratio in both modes.
            updateVideoSurfaces(CURRENT_SIZE)

            toolbar.visibility = View.GONE
            ll_toolbar_container.visibility = View.GONE

            centerStatusVisibility()
            ll_video_top.visibility = View.VISIBLE
            showOrHide(true, false)
        } else {
            notFullScreen()
        }
    }

    private fun updateVideoProgress() {
        mMediaPlayer?.let {
            // 当前进度条的位置
            mCurrentPositionTime = it.time
            // Milliseconds are narrowed to Int for the SeekBar. For example, 90 minutes is
            // 5,400,000 ms, which fits easily.
            mSeekBar.progress = mCurrentPositionTime.toInt()
            mSeekBar_big.progress = mCurrentPositionTime.toInt()
            tv_current_time.text = TimeUtils.getVideoTimeString(mCurrentPositionTime).toString()

            // 最大时长
            mAllTime = it.length
            mSeekBar.max = mAllTime.toInt()
            mSeekBar_big.max = mAllTime.toInt()
            tv_all_time.text = TimeUtils.getVideoTimeString(mAllTime)

        }
    }

    override fun onBackPressed() {
        // In landscape, back leaves full screen instead of closing the activity, then re-applies
        // the controls using the current lock state.
        if (requestedOrientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
            notFullScreen()
            showOrHide(true, mIsLock)
        } else {
            super.onBackPressed()
        }
    }

    private fun notFullScreen() {
        //恢复缩小时的图标
        iv_fullScreen.setImageResource(R.mipmap.icon_video_detail_full_screen)
        iv_fullScreen_playing.setImageResource(R.mipmap.icon_video_detail_full_screen)
        //设置当前屏幕为竖屏
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        updateVideoSurfaces(CURRENT_SIZE)

        toolbar.visibility = View.VISIBLE
        ll_toolbar_container.visibility = View.VISIBLE
        // Lock and centre controls are only shown in full screen, so they are hidden when
        // returning to portrait.
        iv_lock.visibility = View.GONE


        iv_center_status.visibility = View.GONE
        ll_video_top.visibility = View.GONE
        rl_bottom_playing.visibility = View.GONE

    }

    private fun showOrbar() {
        if (requestedOrientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
            mIsFistStatusBarFlag = 2
            ImmersionBar.with(this).hideBar(BarHide.FLAG_HIDE_STATUS_BAR).init()
            val params = ll_video_top.layoutParams as ConstraintLayout.LayoutParams
            // The status bar is hidden in landscape, so the top bar needs no space reserved for
            // it.
            params.topMargin = 0
            ll_video_top.layoutParams = params
        } else {
            ImmersionBar.with(this).hideBar(BarHide.FLAG_SHOW_BAR).init()
        }
    }


    private fun initPlayer() {
        // The player is created before the path is resolved, and the callback reads mMediaPlayer
        // when it runs.
        mMediaPlayer = MediaPlayer(MyApplication.getLibVLC())
        mDatas?.let { list ->
            val fileBean = list[mPosition]
            SpaceFileRealPathUtils.realPath(
                WeakReference(this).get(),
                getMPathViewModel(),
                fileBean,
                { _, realPathResult ->
                    if (realPathResult) {
                        loadThumbnail(fileBean)
                        // The path resolves asynchronously, so the player, LibVLC or surface may
                        // be gone by the callback. In that case it returns without loading
                        // anything.
                        val player = mMediaPlayer ?: return@realPath
                        val libVLC = MyApplication.getLibVLC() ?: return@realPath
                        val surfaceView = mSurfaceView ?: return@realPath
                        mVlcVout = player.vlcVout
                        mVlcVout?.let { vout ->
                            if (!vout.areViewsAttached()) {
                                vout.setVideoView(surfaceView)
                                vout.attachViews(this)
                            }
                        }
                        player.setEventListener(this)

                        kotlin.runCatching {
                            val filePathUrl = URLUtils.getFilePathUrl(fileBean)
                            mMedia = Media(libVLC, Uri.parse(filePathUrl))
                            LoggerUtils.d("文件地址结束：${Uri.parse(filePathUrl)}")
                            mMedia?.let { media ->
                                media.addOption(":fullscreen")
                                player.media = media
                                // Drops this activity's own reference once the player holds the
                                // media. Do not use mMedia after this line.
                                media.release()
                            }
                        }.exceptionOrNull()?.let {
                            it.printStackTrace()
                            return@realPath
                        }
                        // Reset only after the media was set. If building the media throws, the
                        // early return above leaves this flag unchanged.
                        mIsPlayFinish = false
                    } else {
                        showToast("获取地址失败")
                    }
                }
            )
        }
    }

    private fun playVideo() {
        kotlin.runCatching {
            mDatas?.let { list ->
                val fileBean = list[mPosition]
                SpaceFileRealPathUtils.realPath(
                    WeakReference(this).get(),
                    getMPathViewModel(),
                    fileBean,
                    { _, realPathResult ->
                        if (realPathResult) {
                            loadThumbnail(fileBean)
                            val player = mMediaPlayer ?: return@realPath
                            val libVLC = MyApplication.getLibVLC() ?: return@realPath
                            val surfaceView = mSurfaceView ?: return@realPath
                            mVlcVout = player.vlcVout
                            mVlcVout?.let { vout ->
                                if (!vout.areViewsAttached()) {
                                    vout.setVideoView(surfaceView)
                                    vout.attachViews(this)
                                }
                            }
                            player.setEventListener(this)

                            kotlin.runCatching {
                                val filePathUrl = URLUtils.getFilePathUrl(fileBean)
                                mMedia = Media(libVLC, Uri.parse(filePathUrl))
                                LoggerUtils.d("文件地址结束：${Uri.parse(filePathUrl)}")
                                mMedia?.let { media ->
                                    media.addOption(":fullscreen")
                                    player.media = media
                                    media.release()
                                }
                            }.exceptionOrNull()?.let {
                                it.printStackTrace()
                                return@realPath
                            }
                            // Playback starts here only after a passive pause. The seek follows
                            // play() so playback resumes at the saved mCurrentPositionTime, and
                            // clearing the flag keeps a later load from seeking back.
                            if (mPassivePause) {
                                player.play()
                                player.time = mCurrentPositionTime
                                mPassivePause = false
                            }
                            mIsPlayFinish = false
                        } else {
                            showToast("获取地址失败")
                        }
                    }
                )
            }
        }.exceptionOrNull()?.printStackTrace()
    }
}

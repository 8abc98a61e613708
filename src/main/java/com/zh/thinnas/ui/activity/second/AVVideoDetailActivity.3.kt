package com.zh.thinnas.ui.activity.second

import android.view.SurfaceView
import android.view.View
import android.view.WindowManager
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.SeekBar
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.widget.Toolbar
import com.zh.thinnas.R
import com.zh.thinnas.base.BaseActivity
import com.zh.thinnas.view.GestureView
import org.greenrobot.eventbus.EventBus
import org.videolan.libvlc.IVLCVout
import org.videolan.libvlc.MediaPlayer

/**
 * Receives libVLC player events and video layout changes; both callbacks arrive on this activity.
 */
class AVVideoDetailActivity : BaseActivity(), MediaPlayer.EventListener,
    IVLCVout.OnNewVideoLayoutListener {

    /**
     * Lock and visibility flags; both feed showOrHide during setup.
     */
    private var mIsLock = false
    private var mShowFlag = false

    /**
     * Null until a player exists; the seek listener does nothing while it is null.
     */
    private var mMediaPlayer: MediaPlayer? = null
    /**
     * Last position set by the user's drag. It is passed straight to setTime, which takes
     * milliseconds, so seek bar progress is treated as milliseconds.
     */
    private var mCurrentPositionTime: Long = 0
    private lateinit var mSeekBar: SeekBar
    private lateinit var mSeekBar_big: SeekBar
    private lateinit var iv_small_back: ImageView
    private lateinit var toolbar: Toolbar

    private lateinit var top_surfaceview: SurfaceView
    private lateinit var iv_loading: ImageView
    private lateinit var tv_tip_play_progress: TextView
    private lateinit var gestureview: GestureView
    private lateinit var iv_center_status: ImageView

    private lateinit var ll_bottom: LinearLayout
    private lateinit var ll_scale: LinearLayout
    private lateinit var ll_video_rate: LinearLayout
    private lateinit var ll_share: LinearLayout
    private lateinit var ll_more_playing: LinearLayout
    private lateinit var iv_play_next: ImageView
    private lateinit var iv_play_pre: ImageView

    private lateinit var ll_video_top: LinearLayout
    private lateinit var iv_back: ImageView
    private lateinit var tv_all_time: TextView
    lateinit var tv_title: TextView
    private lateinit var ll_list_playing: LinearLayout
    lateinit var iv_cover: ImageView
    private lateinit var iv_lock: ImageView

    private lateinit var rl_bottom_playing: RelativeLayout
    lateinit var tv_header_des: TextView
    lateinit var tv_header_des_active: TextView
    private lateinit var iv_play: ImageView
    lateinit var tv_header_title: TextView
    private lateinit var ll_fullScreen: LinearLayout
    private lateinit var ll_fullScreen_playing: LinearLayout
    private lateinit var iv_fullScreen: ImageView

    private lateinit var iv_toTv: ImageView
    private lateinit var iv_fullScreen_playing: ImageView
    private lateinit var iv_setting: ImageView
    private lateinit var tv_current_time: TextView
    private lateinit var ll_list: LinearLayout
    private lateinit var ll_toolbar_container: LinearLayout

    private lateinit var ll_volume_briness: LinearLayout
    private lateinit var tv_volume_briness: TextView
    private lateinit var iv_volume_briness: ImageView
    /* *****************************************************************************************
               播放&UI更新等
     * *****************************************************************************************/

    override fun initData() {
        ll_toolbar_container = findViewById(R.id.ll_toolbar_container)

        iv_back = findViewById(R.id.iv_back)
        mSeekBar = findViewById(R.id.mSeekBar)
        mSeekBar_big = findViewById(R.id.mSeekBar_big)
        iv_small_back = findViewById(R.id.iv_small_back)
        toolbar = findViewById(R.id.toolbar)
        iv_play = findViewById(R.id.iv_play)
        ll_fullScreen = findViewById(R.id.ll_fullScreen)
        top_surfaceview = findViewById(R.id.top_surfaceview)
        iv_center_status = findViewById(R.id.iv_center_status)
        iv_cover = findViewById(R.id.iv_cover)
        iv_fullScreen = findViewById(R.id.iv_fullScreen)
        tv_current_time = findViewById(R.id.tv_current_time)
        iv_loading = findViewById(R.id.iv_loading)
        tv_all_time = findViewById(R.id.tv_all_time)
        ll_list_playing = findViewById(R.id.ll_list_playing)
        tv_header_title = findViewById(R.id.tv_header_title)
        ll_scale = findViewById(R.id.ll_scale)
        iv_lock = findViewById(R.id.iv_lock)
        ll_share = findViewById(R.id.ll_share)
        ll_fullScreen_playing = findViewById(R.id.ll_fullScreen_playing)
        tv_header_des = findViewById(R.id.tv_header_des)
        ll_list = findViewById(R.id.ll_list)
        ll_video_rate = findViewById(R.id.ll_video_rate)
        ll_video_top = findViewById(R.id.ll_video_top)
        rl_bottom_playing = findViewById(R.id.rl_bottom_playing)
        ll_more_playing = findViewById(R.id.ll_more_playing)
        iv_setting = findViewById(R.id.iv_setting)
        tv_header_des_active = findViewById(R.id.tv_header_des_active)
        iv_toTv = findViewById(R.id.iv_toTv)
        iv_play_next = findViewById(R.id.iv_play_next)
        iv_play_pre = findViewById(R.id.iv_play_pre)
        tv_title = findViewById(R.id.tv_title)
        gestureview = findViewById(R.id.gestureview)
        ll_bottom = findViewById(R.id.ll_bottom)
        ll_volume_briness = findViewById(R.id.ll_volume_briness)
        iv_fullScreen_playing = findViewById(R.id.iv_fullScreen_playing)
        tv_volume_briness = findViewById(R.id.tv_volume_briness)
        iv_volume_briness = findViewById(R.id.iv_volume_briness)
        tv_tip_play_progress = findViewById(R.id.tv_tip_play_progress)

        // Keeps the screen awake while this window is visible, so playback is not cut off by the
        // display timeout.
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)

        // Registers this activity on the default bus; it stays registered until unregistered.
        EventBus.getDefault().register(this)

        // Playback is cancelled first. In full screen, back only leaves full screen; otherwise the
        // activity finishes.
        iv_back.setOnClickListener {
            cancelPlay()
            if (isFullScreen()) {
                chooseOrientation(false)
                return@setOnClickListener
            }
            finish()
        }

        // With no thumb offset, the thumb sits at the very ends of the track at 0 and at max.
        mSeekBar.thumbOffset = 0
        mSeekBar_big.thumbOffset = 0

        iv_small_back.setOnClickListener {
            finish()
        }
        // Any exception thrown in this block is swallowed, and every listener after the failing
        // line stays unset.
        runCatching {//万一这儿报错 还不快去改原文件xml布局
            setSupportActionBar(toolbar)
            // One listener serves both seek bars, so a drag on either one seeks the same player.
            val listener = object : SeekBar.OnSeekBarChangeListener {
                override fun onProgressChanged(
                    seekBar: SeekBar?,
                    progress: Int,
                    fromUser: Boolean
                ) {
                    mMediaPlayer?.run {
                        // Only user drags seek, so progress set from code never triggers a seek.
                        // Non-seekable media ignores drags.
                        if (fromUser && isSeekable && seekBar != null) {
                            mCurrentPositionTime = progress.toLong()
                            setTime(mCurrentPositionTime)
                            // Mirrors the position onto the large bar. Setting progress from code
                            // arrives with fromUser false, so it does not seek again.
                            mSeekBar_big.progress = progress
                        }
                    }
                }

                override fun onStartTrackingTouch(seekBar: SeekBar) {
                }

                override fun onStopTrackingTouch(seekBar: SeekBar) {
                }
            }
            mSeekBar.setOnSeekBarChangeListener(listener)
            mSeekBar_big.setOnSeekBarChangeListener(listener)

            playClickChange(false)
            iv_play.setOnClickListener { initPlay() }
            iv_center_status.setOnClickListener { initPlay() }

            /**
             * 更新隐藏操作
             */
            showOrHide(mShowFlag, mIsLock)
            /**
             * 是否锁屏
             */
            iv_lock.setOnClickListener { initLockData() }
            /**
             * 全屏转竖屏
             */
            ll_fullScreen.setOnClickListener {
                chooseOrientation(true)
            }
            ll_fullScreen_playing.setOnClickListener { chooseOrientation(true) }
            /**
             * 视频列表
             */
            ll_list.setOnClickListener { toast("支持查看视频列表") }
            ll_list_playing.setOnClickListener { toast("支持查看视频列表") }
            /**
             * 屏幕比例
             */
            ll_scale.setOnClickListener {
                showSetScreenDialog(this)
            }
            /***
             * 视频倍速
             */
            ll_video_rate.setOnClickListener {
                showSetVideoSpeedDialog(this)
            }

            /**
             * 手势操作
             */
            enableGesture()

            iv_toTv.setOnClickListener {
                toast("支持投屏")
            }

            /**
             * 全屏转横屏
             */
            ll_fullScreen.setOnClickListener {
                chooseOrientation(false)
            }
            /**
             * 分享
             */
            ll_share.setOnClickListener {
                // Sharing requires the video to be public; otherwise only a toast is shown.
                if (!mFragmentVideoInfo.public) {
                    Toast.makeText(this, "请先转为公开再进行分享", Toast.LENGTH_SHORT).show()
                } else {
                    showShareDialog(mHeadTypeGuid)
                }
            }
            ll_more_playing.setOnClickListener { GenericDialogManager.oneBtnDialog(this, "暂不可用") }
            showOrHideSetting()
            iv_setting.setOnClickListener {
                GenericDialogManager.oneBtnDialog(this,"无可配置项")
            }

            iv_play_next.setOnClickListener {
                // The button stays disabled until the callback given to getTimDis runs, so
                // repeated taps cannot switch videos several times in a row.
                iv_play_next.isEnabled = false
                switContinuousPlay(true)
                getTimDis(Runnable {
                    // The button is not touched once the activity is finishing.
                    if (!isFinishing) {
                        iv_play_next.isEnabled = true
                    }
                })
            }

            iv_play_pre.setOnClickListener {
                // Same guard as the next button: disabled until getTimDis runs the callback.
                iv_play_pre.isEnabled = false
                switContinuousPlay(false)
                getTimDis(Runnable {
                    if (!isFinishing) {
                        iv_play_pre.isEnabled = true
                    }
                })
            }
        }
    }

}

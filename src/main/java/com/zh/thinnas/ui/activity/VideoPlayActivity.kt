/*
 * Plays one video, passed in the intent extra "DATA", through LibVLC into a SurfaceView, with an
 * overlay of seek bars, play/pause, lock, fullscreen, aspect-ratio and speed dialogs, plus
 * gesture-driven seek, volume and brightness. initData creates LibVLC and the player and wires the
 * listeners; onResume then calls playOrPause, whose first run goes through playVideo to resolve
 * the file path, build a Media and start playback. Player events reach onEvent, which drives the
 * loading indicator, the icons and mProgressHandler; each MSG_UPDATE_PROGRESS copies the player's
 * time and length into the seek bars and labels. onNewVideoLayout and orientation changes call
 * updateVideoSurfaces to size the surface, and onPause records whether playback was running so the
 * next resume can restore it.
 */
package com.zh.thinnas.ui.activity

import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.net.Uri
import android.os.Handler
import android.os.Message
import android.view.SurfaceView
import android.view.View
import android.view.Window
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.SeekBar
import android.widget.TextView

import androidx.appcompat.widget.AppCompatImageView

import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import com.gyf.immersionbar.BarHide
import com.gyf.immersionbar.ImmersionBar
import com.kongzue.dialog.v3.CustomDialog
import com.orhanobut.logger.Logger
import com.zh.thinnas.R
import com.zh.thinnas.base.BaseActivity
import com.zh.thinnas.db.bean.FileBean
import com.zh.thinnas.extension.showToast
import com.zh.thinnas.glide.GlideApp
import com.zh.thinnas.utils.DecimalFormatUtils
import com.zh.thinnas.utils.ScreenUtil
import com.zh.thinnas.utils.SpaceFileRealPathUtils
import com.zh.thinnas.utils.TimeUtils
import com.zh.thinnas.utils.URLUtils
import com.zh.thinnas.view.GestureView

import org.videolan.libvlc.IVLCVout
import org.videolan.libvlc.LibVLC
import org.videolan.libvlc.Media
import org.videolan.libvlc.MediaPlayer

/**
 * Registers itself with LibVLC twice: as the event listener (set in playVideo) that receives
 * onEvent, and as the layout listener passed to attachViews, which receives onNewVideoLayout with
 * the decoded video size.
 */
class VideoPlayActivity : BaseActivity(), MediaPlayer.EventListener, IVLCVout.OnNewVideoLayoutListener {

    /**
     * While true, showOrHide(true) only brings back the lock icon and leaves the top, bottom and
     * center controls hidden.
     */
    private var mIsLock = false //是否锁屏
    /**
     * Set true by the Stopped event and false by Playing and by playVideo; while true, the play
     * button and playOrPause rebuild the media through playVideo instead of calling play() on the
     * existing player.
     */
    var mIsPlayFinish = false //是否播放完成
    override fun layoutId(): Int {
        return R.layout.activity_video_play
    }

    override fun start() {
    }

    /**
     * Created once in initPlayer; every later use goes through ?.let, so all controls do nothing
     * when initData returned early.
     */
    var mMediaPlayer: MediaPlayer? = null
    var mVlcVout: IVLCVout? = null
    var mLibVLC: LibVLC? = null
    /**
     * Assigned in playVideo and released right after being handed to the player; the field stays
     * non-null afterwards, and playOrPause uses its null-ness to tell whether media was ever
     * loaded.
     */
    var mMedia: Media? = null
    /**
     * Read from the intent in initData; when absent, initData toasts and returns before creating
     * the player or registering any listener.
     */
    private var mFileBean: FileBean? = null
    private var mCircleLoading: Animation? = null
    /**
     * Player length, the same unit as the seek bar max; reset to 0 by the Stopped event.
     */
    private var mAllTime = 0L
    /**
     * Last known playback time, written by seeking, pausing, double tap and progress updates, and
     * reset to 0 on Stopped; playOrPause and double tap seek back to it when resuming.
     */
    private var mCurrentPosition = 0L
    /**
     * Captured in onPause before pausing, so the next onResume resumes playback only if it was
     * running when the activity left the foreground.
     */
    private var mResumePlay = false

    override fun initData() {
        val intent = intent
        mFileBean = intent?.getParcelableExtra("DATA")
        if (mFileBean == null) {
            showToast("数据异常")
            return
        }
        // Builds the player and attaches the surface, but sets no media; playVideo does that later
        // from onResume.
        initPlayer() //VLC初始化
        // Shared by both seek bars; only fromUser changes seek, so programmatic progress writes
        // from updateVideoProgress and the gesture callbacks never feed back into the player. A
        // user drag seeks the player and mirrors the value onto mSeekBar_big.
        val mSeekBarListener = object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                mMediaPlayer?.let {
                    if (fromUser) {
                        // Non-seekable streams ignore the drag; the bar keeps its dragged position
                        // until the next progress update overwrites it.
                        if (it.isSeekable) {
                            seekBar?.let { sb ->
                                mCurrentPosition = progress.toLong()
                                it.time = mCurrentPosition
                                findViewById<SeekBar>(R.id.mSeekBar_big).progress = progress
                            }
                        }
                    }
                }
            }

            override fun onStartTrackingTouch(seekBar: SeekBar?) {
            }

            override fun onStopTrackingTouch(seekBar: SeekBar?) {
            }
        }
        findViewById<SeekBar>(R.id.mSeekBar).setOnSeekBarChangeListener(mSeekBarListener)
        findViewById<SeekBar>(R.id.mSeekBar_big).setOnSeekBarChangeListener(mSeekBarListener)
        //设置监听器
        val playOrPauseListener = View.OnClickListener {
            mMediaPlayer?.let {
                if (it.isPlaying) { //暂停
                    findViewById<ImageView>(R.id.iv_status).setImageResource(R.mipmap.icon_video_detail_pause)
                    mMediaPlayer?.pause()
                } else {//播放
                    findViewById<ImageView>(R.id.iv_status).setImageResource(R.mipmap.icon_video_detail_play)

                    if (mIsPlayFinish) {
                        playVideo()
                    } else {
                        mMediaPlayer?.play()
                    }
                }
            }
        }
        findViewById<ImageView>(R.id.iv_status).setOnClickListener(playOrPauseListener)
        findViewById<ImageView>(R.id.iv_center_status).setOnClickListener(playOrPauseListener)
        // mShowFlag starts true, so the overlay is visible when the screen opens.
        showOrHide(mShowFlag)

        // Locking hides the whole overlay and clears mShowFlag, so the next single tap shows it
        // again, which while locked brings back only the lock icon; unlocking shows the full
        // overlay.
        findViewById<ImageView>(R.id.iv_lock).setOnClickListener {
            mIsLock = !mIsLock
            if (mIsLock) {
                findViewById<ImageView>(R.id.iv_lock).setImageResource(R.mipmap.icon_video_detail_lock)
                findViewById<GestureView>(R.id.gestureview).setLockEnable(false)
                mShowFlag = false
                showOrHide(mShowFlag)
            } else {
                findViewById<ImageView>(R.id.iv_lock).setImageResource(R.mipmap.icon_video_detail_unlock)
                findViewById<GestureView>(R.id.gestureview).setLockEnable(true)
                mShowFlag = true
                showOrHide(mShowFlag)
            }
        }
        // Goes through onBackPressed, so in landscape the first press only leaves fullscreen.
        findViewById<AppCompatImageView>(R.id.iv_small_back).setOnClickListener { onBackPressed() }
        findViewById<ImageView>(R.id.iv_full_screen).setOnClickListener {
            // Decides by the requested orientation that showFullScreen and notFullScreen set, not
            // by the device's actual rotation; in landscape, onBackPressed returns to portrait.
            if (requestedOrientation == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
                showFullScreen(true)
            } else {
                onBackPressed()
            }
        }

        // Each option applies one size mode through updateVideoSurfaces and closes the dialog;
        // tapping the panel outside the options only reapplies the bar state and closes it. The
        // mode holds only until the next call to updateVideoSurfaces without an argument.
        findViewById<TextView>(R.id.iv_scale).setOnClickListener {
            CustomDialog.build(this, R.layout.dialog_video_scale, CustomDialog.OnBindView { dialog, rootView ->
                rootView.findViewById<LinearLayout>(R.id.ll_panel).setOnClickListener {
                    showOrbar()
                    dialog.doDismiss()
                }
                rootView.findViewById<TextView>(R.id.tv_scale_4_3).setOnClickListener {
                    updateVideoSurfaces(SURFACE_4_3)
                    dialog.doDismiss()
                }
                rootView.findViewById<TextView>(R.id.tv_scale_16_9).setOnClickListener {
                    updateVideoSurfaces(SURFACE_16_9)
                    dialog.doDismiss()
                }
                rootView.findViewById<TextView>(R.id.tv_scale_orgin).setOnClickListener {
                    updateVideoSurfaces(SURFACE_BEST_FIT)
                    dialog.doDismiss()
                }
                rootView.findViewById<TextView>(R.id.tv_scale_full).setOnClickListener {
                    updateVideoSurfaces(SURFACE_FILL)
                    dialog.doDismiss()
                }
            })
                    .setFullScreen(true)
                    .setCancelable(true)
                    .setCustomDialogStyleId(R.style.VideoDialogRightIn)
                    .setAlign(CustomDialog.ALIGN.BOTTOM)
                    .show(R.style.dialog)
        }

        // Same dialog pattern as the scale picker, with each option setting a fixed playback rate
        // through upVideoRate.
        findViewById<TextView>(R.id.iv_rate).setOnClickListener {
            CustomDialog.build(this, R.layout.dialog_video_rate, CustomDialog.OnBindView { dialog, rootView ->
                rootView.findViewById<LinearLayout>(R.id.ll_panel).setOnClickListener {
                    showOrbar()
                    dialog.doDismiss()
                }
                rootView.findViewById<TextView>(R.id.tv_0_5).setOnClickListener {
                    upVideoRate(0.5f)
                    dialog.doDismiss()
                }
                rootView.findViewById<TextView>(R.id.tv_1).setOnClickListener {
                    upVideoRate(1f)
                    dialog.doDismiss()
                }
                rootView.findViewById<TextView>(R.id.tv_1_25).setOnClickListener {
                    upVideoRate(1.25f)
                    dialog.doDismiss()
                }
                rootView.findViewById<TextView>(R.id.tv_1_5).setOnClickListener {
                    upVideoRate(1.5f)
                    dialog.doDismiss()
                }
                rootView.findViewById<TextView>(R.id.tv_2).setOnClickListener {
                    upVideoRate(2f)
                    dialog.doDismiss()
                }
            })
                    .setFullScreen(true)
                    .setCancelable(true)
                    .setCustomDialogStyleId(R.style.VideoDialogRightIn)
                    .setAlign(CustomDialog.ALIGN.BOTTOM)
                    .show(R.style.dialog)
        }
        // Reached only when a FileBean was supplied, like every listener above.
        enableGesture()
    }

    /**
     * Initial bar state shows the system bars; showOrbar later switches it per orientation.
     */
    override fun statusBar() {
        ImmersionBar.with(this).hideBar(BarHide.FLAG_SHOW_BAR).init()
    }

    /**
     * The toast reads, for example, "1.25X"; the rate changes only when a player exists, but the
     * bar state is reapplied either way.
     */
    private fun upVideoRate(rate: Float) {
        mMediaPlayer?.let {
            showToast("${rate}X")
            it.rate = rate
        }
        showOrbar()
    }

    /**
     * GestureView reports taps and scroll gestures through this listener and reads the player's
     * duration, current time and window through its getters.
     */
    private fun enableGesture() {
        findViewById<GestureView>(R.id.gestureview).setGestureEnable(true)
        findViewById<GestureView>(R.id.gestureview).gestureListener = object : GestureView.GestureListener {
            override fun onDown() {
                Logger.d("onDown")
            }

            // Finger-up commits a gesture seek: hides the tip, moves both bars and the time label,
            // seeks the player, and sends MSG_UPDATE_PROGRESS to resume the progress updates that
            // onGestureProgress cancelled during the drag.
            override fun onGestureProgressUp(progress: Long, duration: Long) {
                mMediaPlayer?.let {
                    findViewById<TextView>(R.id.tv_tip_play_progress).visibility = View.GONE
                    findViewById<SeekBar>(R.id.mSeekBar).progress = progress.toInt()
                    findViewById<SeekBar>(R.id.mSeekBar_big).progress = progress.toInt()
                    findViewById<TextView>(R.id.tv_current_time).text = TimeUtils.getVideoTimeString(progress).toString()
                    it.time = progress
                    mProgressHandler.sendEmptyMessage(MSG_UPDATE_PROGRESS)
                }
                Logger.d("进度up：progress：$progress duration：$duration")
            }

            // Pausing stores the position; resuming calls play() and then seeks back to that
            // stored position. The overlay is shown in both cases.
            override fun onGestureDoubleTap() {
                mMediaPlayer?.let {
                    if (it.isPlaying) {
                        it.pause()
                        mCurrentPosition = it.time
                        showOrHide(true)
                        findViewById<ImageView>(R.id.iv_status).setImageResource(R.mipmap.icon_video_detail_pause)
                        findViewById<ImageView>(R.id.iv_center_status).setImageResource(R.mipmap.icon_video_detail_pause)
                    } else {
                        it.play()
                        it.time = mCurrentPosition
                        findViewById<ImageView>(R.id.iv_status).setImageResource(R.mipmap.icon_video_detail_play)
                        findViewById<ImageView>(R.id.iv_center_status).setImageResource(R.mipmap.icon_video_detail_play)
                        showOrHide(true)
                    }
                }
            }

            // With the lock on, showing only brings back the lock icon (see showOrHide).
            override fun onGestureSingleTap() {
                mShowFlag = !mShowFlag
                showOrHide(mShowFlag)
            }

            override fun onScrollGestureEnd() {
                Logger.d("onScrollGestureEnd")
                findViewById<LinearLayout>(R.id.ll_volume_briness).visibility = View.GONE
            }

            // The percentage uses integer division before formatting: volume 7 of maxVolume 15
            // gives 700 / 15 = 46. A volume of 0 picks the small-volume icon, any other value the
            // other icon.
            override fun onGestureVolume(volume: Int, maxVolume: Int) {
                Logger.d("音量：duration:$volume MaxVolume:$maxVolume")
                findViewById<LinearLayout>(R.id.ll_volume_briness).visibility = View.VISIBLE
                if (volume == 0) {
                    findViewById<ImageView>(R.id.iv_volume_briness).setImageResource(R.mipmap.icon_volume_small)
                } else {
                    findViewById<ImageView>(R.id.iv_volume_briness).setImageResource(R.mipmap.icon_volume_smsmall)
                }
                findViewById<ImageView>(R.id.iv_center_status).visibility = View.GONE
                findViewById<TextView>(R.id.tv_volume_briness).text =  DecimalFormatUtils.format(volume * 100 / maxVolume) + "%"
            }

            // brightness is scaled by 100 as a float before formatting, so 0.35 becomes 35.0;
            // exactly 0 picks the small brightness icon.
            override fun onGestureBrightness(brightness: Float) {
                Logger.d("亮度：brightness：$brightness")
                findViewById<LinearLayout>(R.id.ll_volume_briness).visibility = View.VISIBLE
                if (brightness == 0.0f) {
                    findViewById<ImageView>(R.id.iv_volume_briness).setImageResource(R.mipmap.icon_briteness_small)
                } else {
                    findViewById<ImageView>(R.id.iv_volume_briness).setImageResource(R.mipmap.icon_briteness_big)
                }
                findViewById<ImageView>(R.id.iv_center_status).visibility = View.GONE
                findViewById<TextView>(R.id.tv_volume_briness).text =  DecimalFormatUtils.format(brightness * 100) + "%"
            }

            // Runs during a drag: shows a "current/total" tip and moves both bars and the label,
            // but does not seek; the seek happens in onGestureProgressUp. Pending progress
            // messages are removed so a TimeChanged update cannot snap the bars back mid-drag.
            override fun onGestureProgress(progress: Long, duration: Long) {
                mMediaPlayer?.let {
                    findViewById<TextView>(R.id.tv_tip_play_progress).visibility = View.VISIBLE
                    findViewById<TextView>(R.id.tv_tip_play_progress).text = "${TimeUtils.getVideoTimeString(progress)}/${TimeUtils.getVideoTimeString(duration)}"
                    findViewById<SeekBar>(R.id.mSeekBar).progress = progress.toInt()
                    findViewById<SeekBar>(R.id.mSeekBar_big).progress = progress.toInt()
                    findViewById<TextView>(R.id.tv_current_time).text = TimeUtils.getVideoTimeString(progress).toString()
                    mProgressHandler.removeMessages(MSG_UPDATE_PROGRESS)
                }
                Logger.d("进度：progress：$progress duration：$duration")
            }

            // The inner return leaves the function with the player's length; the ?: 0 fallback is
            // reached only when there is no player.
            override fun getDuration(): Long {
                return mMediaPlayer?.let {
                    return it.length
                } ?: 0
            }

            override fun getCurrent(): Long {
                return mMediaPlayer?.let {
                    return it.time
                } ?: 0
            }

            override fun getActivityWindow(): Window {
                return window
            }

        }
    }

    /**
     * Size modes for updateVideoSurfaces; the best-fit value is the default argument, so every
     * call without an argument resets to it.
     */
    var SURFACE_BEST_FIT = 0
    private val SURFACE_FILL = 1
    private val SURFACE_16_9 = 2
    private val SURFACE_4_3 = 3
    /**
     * Coded frame size reported by onNewVideoLayout; both stay 0 until the first layout arrives.
     */
    private var mVideoWidth = 0
    private var mVideoHeight = 0
    /**
     * Visible size and sample aspect ratio are recorded alongside the frame size but do not enter
     * the size computation in updateVideoSurfaces.
     */
    private var mVideoVisibleWidth = 0
    private var mVideoVisibleHeight = 0
    private var mVideoSarNum = 0
    private var mVideoSarDen = 0
    /**
     * Last mode passed to updateVideoSurfaces; a layout change or orientation switch sets it back
     * to best fit.
     */
    private var CURRENT_SIZE = SURFACE_BEST_FIT
    /**
     * Target proportions chosen per mode; only their ratio and the scale derived from them decide
     * the final surface size.
     */
    private var mVideoHeightScale = 0
    private var mVideoWidthScale = 0

    val MSG_UPDATE_PROGRESS = 1
    private var mShowFlag = true
    /**
     * Handler() with no looper binds to the thread creating the activity, the main thread, so
     * updateVideoProgress runs there. It never reschedules itself; TimeChanged events, playVideo
     * and gesture finger-up each send a single message.
     */
    val mProgressHandler = object : Handler() {
        override fun handleMessage(msg: Message) {
            when (msg.what) {
                MSG_UPDATE_PROGRESS -> updateVideoProgress()
            }
        }
    }

    /**
     * Pending progress messages are dropped first, so no queued update reaches the player after it
     * is released; LibVLC is released last, after the player.
     */
    override fun onDestroy() {
        mProgressHandler.removeCallbacksAndMessages(null)
        mMediaPlayer?.let {
            it.release()
        }
        mMediaPlayer?.let {
            it.vlcVout?.detachViews()
        }
        mLibVLC?.release()
        super.onDestroy()
    }

    /**
     * Switching on requests landscape and re-lays out the surface at best fit; switching off goes
     * through notFullScreen.
     */
    private fun showFullScreen(isFullScreen: Boolean) {
        if (isFullScreen) {
            findViewById<ImageView>(R.id.iv_full_screen).setImageResource(R.mipmap.icon_video_detail_small_screen)
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
            updateVideoSurfaces()
        } else {
            notFullScreen()
        }
    }

    /**
     * Copies player state into the UI: for time 65000 and length 180000, both bars get progress
     * 65000 and max 180000, and the labels show both values formatted by TimeUtils. The max is set
     * again on every update, so it picks up the length once the media reports it.
     */
    private fun updateVideoProgress() {
        mMediaPlayer?.let {
            mCurrentPosition = it.time
            findViewById<SeekBar>(R.id.mSeekBar).progress = mCurrentPosition.toInt()
            findViewById<SeekBar>(R.id.mSeekBar_big).progress = mCurrentPosition.toInt()
            findViewById<TextView>(R.id.tv_current_time).text = TimeUtils.getVideoTimeString(mCurrentPosition).toString()
            mAllTime = it.length
            findViewById<SeekBar>(R.id.mSeekBar).max = mAllTime.toInt()
            findViewById<SeekBar>(R.id.mSeekBar_big).max = mAllTime.toInt()
            findViewById<TextView>(R.id.tv_all_time).text = TimeUtils.getVideoTimeString(mAllTime)
        }
    }

    /**
     * In landscape, back only returns to portrait and shows the controls; the activity finishes
     * only from portrait.
     */
    override fun onBackPressed() {
        if (requestedOrientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
            notFullScreen()
            showOrHide(true)
            return
        }
        super.onBackPressed()
    }

    /**
     * Requests portrait and re-lays out the surface, which also resets the size mode to best fit.
     */
    private fun notFullScreen() {
        findViewById<ImageView>(R.id.iv_full_screen).setImageResource(R.mipmap.icon_video_detail_full_screen)
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        updateVideoSurfaces()
    }

    /**
     * Landscape hides the status bar and puts the top controls flush with the top; portrait shows
     * the bars and pushes the top controls down by 20 dp. ll_video_top must sit in a
     * RelativeLayout, or the cast throws.
     */
    fun showOrbar() {
        if (requestedOrientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
            ImmersionBar.with(this).hideBar(BarHide.FLAG_HIDE_STATUS_BAR).init()
            var layoutParams = findViewById<LinearLayout>(R.id.ll_video_top).getLayoutParams() as RelativeLayout.LayoutParams
            layoutParams.topMargin = 0
            findViewById<LinearLayout>(R.id.ll_video_top).layoutParams = layoutParams
        } else {
            ImmersionBar.with(this).hideBar(BarHide.FLAG_SHOW_BAR).init()
            var layoutParams = findViewById<LinearLayout>(R.id.ll_video_top).getLayoutParams() as RelativeLayout.LayoutParams
            layoutParams.topMargin = ScreenUtil.dp2px(20)
            findViewById<LinearLayout>(R.id.ll_video_top).layoutParams = layoutParams
        }
    }

    /**
     * Starts the loading animation, creates LibVLC only once with the android-display video
     * output, and creates a new MediaPlayer whose vout draws into top_surfaceview and reports
     * layout changes to this activity.
     */
    private fun initPlayer() {
        rotateLoading()
        if (mLibVLC == null) {
            val options: ArrayList<String> = ArrayList<String>()
            options.add("--vout=android-display")
            mLibVLC = LibVLC(this, options)
        }
        mMediaPlayer = MediaPlayer(mLibVLC)
        mMediaPlayer?.let {
            val surView = findViewById<SurfaceView>(R.id.top_surfaceview)
            surView?.let { sv ->
                mVlcVout = it.vlcVout
                mVlcVout?.let { vv ->
                    vv.setVideoView(sv)
                    vv.attachViews(this)
                }
            }

        }
    }

    /**
     * The animation is loaded lazily and started only if it has not started before, so repeated
     * Buffering events do not restart it.
     */
    private fun rotateLoading() {
        if (mCircleLoading == null)
            mCircleLoading = AnimationUtils.loadAnimation(this@VideoPlayActivity, R.anim.video_detail_loading)
        mCircleLoading?.let {
            if (!it.hasStarted()) {
                findViewById<ImageView>(R.id.iv_loading).startAnimation(it)
                it.start()
            }
        }
    }

    /**
     * The title is the file name up to its first dot, so "clip.part1.mp4" shows "clip". The real
     * path is resolved asynchronously, and everything that loads media runs inside the callback,
     * and only when status is true.
     */
    private fun playVideo() {
        mFileBean?.let {
            var dotIndex = it.fileName.indexOf(".")
            if (dotIndex >= 0) {
                findViewById<TextView>(R.id.tv_title).text = it.fileName.substring(0, dotIndex)
            } else {
                findViewById<TextView>(R.id.tv_title).text = it.fileName
            }
            SpaceFileRealPathUtils.realPath(this@VideoPlayActivity, mPresenter, it, { fb, status ->
                if (status) {
                    // Cover image shown under the video; the Paused event shows it and
                    // PositionChanged hides it once frames advance.
                    GlideApp.with(this@VideoPlayActivity)
                        .load(URLUtils.getShowUrl(it))
                        .placeholder(R.mipmap.icon_defualt_pic)
                        .transition(DrawableTransitionOptions().crossFade())
                        .into(findViewById<ImageView>(R.id.iv_cover))
                    var player: MediaPlayer? = mMediaPlayer
                    var libVLC: LibVLC? = this.mLibVLC
                    // Views are attached again only if detached, so a replay after Stopped reuses
                    // the existing surface binding.
                    if (player != null && libVLC != null) {
                        val surView = findViewById<SurfaceView>(R.id.top_surfaceview)
                        surView?.let { sv ->
                            mVlcVout = player.vlcVout
                            mVlcVout?.let { vv ->
                                if (!vv.areViewsAttached()) {
                                    vv.setVideoView(sv)
                                    vv.attachViews(this)
                                }
                            }
                            player.setEventListener(this)
                            try {
                                var uri = URLUtils.getFilePathUrl(it)
                                mMedia = Media(libVLC, Uri.parse(uri))
                                // The player receives the media and the local handle is released
                                // at once; mMedia keeps the reference only as the marker that
                                // playOrPause checks.
                                mMedia?.let {
                                    player.setMedia(it)
                                    it.release()
                                }
                            } catch (e: Exception) {
                                // A failure to build the media hides the loading views, shows a
                                // toast and leaves the callback without starting playback.
                                e.printStackTrace()
                                findViewById<ImageView>(R.id.iv_loading).visibility = View.GONE
                                findViewById<LinearLayout>(R.id.ll_loading).visibility = View.GONE
                                showToast("视频加载失败")
                                return@realPath
                            }
                            // After play(), the finished flag is cleared and one progress update
                            // is sent; later updates come from TimeChanged events.
                            player.play()
                            mIsPlayFinish = false
                            mProgressHandler.sendEmptyMessage(MSG_UPDATE_PROGRESS)
                        }
                    }
                }
            })
        }
    }

    /**
     * Showing always brings back the lock icon, but brings back the other controls only when
     * unlocked, and then hides mSeekBar_big. Hiding removes all controls and leaves mSeekBar_big
     * as the only visible progress indicator.
     */
    fun showOrHide(isShow: Boolean) {
        if (isShow) {
            findViewById<ImageView>(R.id.iv_lock).visibility = View.VISIBLE
            if (!mIsLock) {
                findViewById<LinearLayout>(R.id.ll_video_bottom).visibility = View.VISIBLE
                findViewById<LinearLayout>(R.id.ll_video_top).visibility = View.VISIBLE
                findViewById<ImageView>(R.id.iv_center_status).visibility = View.VISIBLE
                findViewById<SeekBar>(R.id.mSeekBar_big).visibility = View.GONE
            }
        } else {
            findViewById<ImageView>(R.id.iv_lock).visibility = View.GONE
            findViewById<LinearLayout>(R.id.ll_video_bottom).visibility = View.GONE
            findViewById<LinearLayout>(R.id.ll_video_top).visibility = View.GONE
            findViewById<ImageView>(R.id.iv_center_status).visibility = View.GONE
            findViewById<SeekBar>(R.id.mSeekBar_big).visibility = View.VISIBLE
        }
    }

    /**
     * This runs on every resume. It builds the media through playVideo when none is loaded or
     * playback has finished. Otherwise it resumes only if the video was playing when the activity
     * left the foreground, and seeks to mCurrentPosition, which pause stored then.
     */
    private fun playOrPause() {
        // For example, when playback was running at 42000 as the activity paused, mResumePlay is
        // true, so resume calls play(), seeks to 42000 and moves both bars there. When it was
        // already paused, the return skips the seek and the overlay update.
        mMediaPlayer?.let {
            if (it.isPlaying) {
                pause()
            } else {
                if (mMedia == null || mIsPlayFinish) {
                    playVideo()
                } else if (mResumePlay) {
                    it.play()
                } else {
                    return
                }
                it.time = mCurrentPosition
                findViewById<SeekBar>(R.id.mSeekBar).progress = mCurrentPosition.toInt()
                findViewById<SeekBar>(R.id.mSeekBar_big).progress = mCurrentPosition.toInt()
                findViewById<ImageView>(R.id.iv_status).setImageResource(R.mipmap.icon_video_detail_play)
                findViewById<ImageView>(R.id.iv_center_status).setImageResource(R.mipmap.icon_video_detail_play)
                showOrHide(true)
            }
        }
    }

    /**
     * Acts only while playing: stores the position for the next resume and stops progress updates,
     * so the bars stay where playback paused.
     */
    private fun pause() {
        mMediaPlayer?.let {
            if (it.isPlaying) {
                it.pause()
                mCurrentPosition = it.time
                findViewById<ImageView>(R.id.iv_status).setImageResource(R.mipmap.icon_video_detail_pause)
                findViewById<ImageView>(R.id.iv_center_status).setImageResource(R.mipmap.icon_video_detail_pause)
                mProgressHandler.removeMessages(MSG_UPDATE_PROGRESS)
            }
        }
    }

    override fun onResume() {
        super.onResume()
        playOrPause()
    }

    override fun onPause() {
        super.onPause()
        // Read before pause(), which stops playback, so it holds the state from before the
        // activity left the foreground.
        mResumePlay = mMediaPlayer?.isPlaying == true
        pause()
    }

    /**
     * Events arrive from the player once playVideo registers this activity. TimeChanged is what
     * keeps the bars moving during playback, one update per event.
     */
    override fun onEvent(event: MediaPlayer.Event?) {
        when (event?.type) {
            // Shows the spinner and hides the center button while data loads.
            MediaPlayer.Event.Buffering -> {//正在缓存
                findViewById<ImageView>(R.id.iv_loading).visibility = View.VISIBLE
                findViewById<LinearLayout>(R.id.ll_loading).visibility = View.VISIBLE
                findViewById<ImageView>(R.id.iv_center_status).visibility = View.GONE
                rotateLoading()
            }
            MediaPlayer.Event.Playing -> {//播放中
                mIsPlayFinish = false
                Logger.d("Playing")
                findViewById<ImageView>(R.id.iv_loading).visibility = View.GONE
                findViewById<LinearLayout>(R.id.ll_loading).visibility = View.GONE
                findViewById<ImageView>(R.id.iv_status).setImageResource(R.mipmap.icon_video_detail_play)
                findViewById<ImageView>(R.id.iv_center_status).setImageResource(R.mipmap.icon_video_detail_play)
                showOrHide(true)
            }
            // Shows the cover image and cancels pending progress updates.
            MediaPlayer.Event.Paused -> {//暂停
                Logger.d("Paused")
                findViewById<ImageView>(R.id.iv_cover).visibility = View.VISIBLE
                mProgressHandler.removeMessages(MSG_UPDATE_PROGRESS)
                findViewById<ImageView>(R.id.iv_status).setImageResource(R.mipmap.icon_video_detail_pause)
                findViewById<ImageView>(R.id.iv_center_status).setImageResource(R.mipmap.icon_video_detail_pause)
            }
            // Marks playback finished, so the next play or resume rebuilds the media through
            // playVideo.
            MediaPlayer.Event.Stopped -> {//停止
                Logger.d("Stopped")
                findViewById<ImageView>(R.id.iv_loading).visibility = View.GONE
                findViewById<LinearLayout>(R.id.ll_loading).visibility = View.GONE
                mIsPlayFinish = true
                mCurrentPosition = 0
                mAllTime = 0
                findViewById<ImageView>(R.id.iv_status).setImageResource(R.mipmap.icon_video_detail_pause)
                findViewById<ImageView>(R.id.iv_center_status).setImageResource(R.mipmap.icon_play_second)
                // mAllTime was zeroed just above, so both bars and the current-time label go back
                // to the start.
                findViewById<SeekBar>(R.id.mSeekBar).progress = mAllTime.toInt()
                findViewById<SeekBar>(R.id.mSeekBar_big).progress = mAllTime.toInt()
                findViewById<TextView>(R.id.tv_current_time).text = TimeUtils.getVideoTimeString(mAllTime)
                findViewById<ImageView>(R.id.iv_center_status).visibility = View.VISIBLE

            }
            MediaPlayer.Event.TimeChanged -> {//播放时间变化
                mProgressHandler.sendEmptyMessage(MSG_UPDATE_PROGRESS)
            }
            // The first position change means frames are playing, so the cover and all loading
            // views are hidden.
            MediaPlayer.Event.PositionChanged -> {//播放位置变化
                findViewById<ImageView>(R.id.iv_cover).visibility = View.GONE
                findViewById<ImageView>(R.id.iv_loading).visibility = View.GONE
                findViewById<LinearLayout>(R.id.ll_loading).visibility = View.GONE
            }
        }
    }


    /**
     * Recomputes the surface only when the coded width or height changes; a change in just the
     * visible size or aspect values is ignored.
     */
    override fun onNewVideoLayout(vlcVout: IVLCVout?, width: Int, height: Int, visibleWidth: Int, visibleHeight: Int, sarNum: Int, sarDen: Int) {
        if (mVideoWidth != width || mVideoHeight != height) {
            mVideoWidth = width
            mVideoHeight = height
            mVideoVisibleWidth = visibleWidth
            mVideoVisibleHeight = visibleHeight
            mVideoSarNum = sarNum
            mVideoSarDen = sarDen
            updateVideoSurfaces()
        }
    }


    /**
     * Sizes the container to the screen and the SurfaceView inside it. In portrait the screen
     * width and height are used as they are; in landscape they are swapped, and only landscape
     * shows the scale and rate buttons. When either dimension is 0, it returns after storing the
     * mode and without changing the layout.
     */
    fun updateVideoSurfaces(scale: Int = SURFACE_BEST_FIT) {
        var sw = 0
        var sh = 0
        var vw = 0
        var vh = 0
        CURRENT_SIZE = scale
        if (requestedOrientation == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
            findViewById<TextView>(R.id.iv_scale).visibility = View.GONE
            findViewById<TextView>(R.id.iv_rate).visibility = View.GONE
            sw = ScreenUtil.sScreenWidth
            sh = ScreenUtil.sScreenHeight
            Logger.d("竖屏 sw:$sw   sh:$sh")
        } else {
            findViewById<TextView>(R.id.iv_scale).visibility = View.VISIBLE
            findViewById<TextView>(R.id.iv_rate).visibility = View.VISIBLE
            sw = ScreenUtil.sScreenHeight
            sh = ScreenUtil.sScreenWidth
            Logger.d("横屏 sw:$sw   sh:$sh")
        }
        if (sw * sh == 0) {
            Logger.e("Invalid surface size")
            return
        }

            // Best fit keeps the video's own proportions; fill uses the container's proportions,
            // so the scale becomes 1 and the video stretches to the container.
            if (CURRENT_SIZE == SURFACE_BEST_FIT) {
                mVideoWidthScale = mVideoWidth
                mVideoHeightScale = mVideoHeight
            } else if (CURRENT_SIZE == SURFACE_FILL) {
                mVideoWidthScale = sw
                mVideoHeightScale = sh
            } else if (CURRENT_SIZE == SURFACE_16_9) {
                // Both come from the video height, so their ratio is 16:9; only that ratio matters,
                // because both are divided by the same scale below. Their absolute size, for
                // example 360*16 = 5760, never reaches the layout.
                mVideoWidthScale = mVideoHeight * 16
                mVideoHeightScale = mVideoHeight * 9
            } else if (CURRENT_SIZE == SURFACE_4_3) {
                mVideoWidthScale = mVideoHeight * 4
                mVideoHeightScale = mVideoHeight * 3
            } else {
                mVideoWidthScale = mVideoWidth
                mVideoHeightScale = mVideoHeight
            }

        // The larger ratio wins so that both sides fit. Portrait 1080x2340 with 1920x1080 video
        // gives max(1.778, 0.462) = 1.778, so the surface becomes ceil(1080) x ceil(607.5) =
        // 1080x608. With 16:9 in landscape 2340x1080 and height 1080, 17280/2340 = 7.38 against
        // 9720/1080 = 9 gives 1920x1080.
        var scale = Math.max(mVideoWidthScale.toFloat() * 1f / sw, mVideoHeightScale.toFloat() * 1f / sh)
        // Before any layout is reported, the video size is 0 and the scale is 0; forcing 1 avoids
        // dividing by zero and gives a 0x0 surface until onNewVideoLayout arrives.
        if (scale == 0.0f) {
            scale = 1.0f
        }
        vw = Math.ceil(mVideoWidthScale.toFloat().toDouble() / scale).toInt()
        vh = Math.ceil(mVideoHeightScale.toFloat().toDouble() / scale).toInt()
        Logger.d("视频宽高：videoWidth：$vw  videoHeight：$vh")

        val layoutParams = findViewById<RelativeLayout>(R.id.rl_surfaceView).getLayoutParams() as RelativeLayout.LayoutParams
        layoutParams.width = sw
        layoutParams.height = sh
        findViewById<RelativeLayout>(R.id.rl_surfaceView).layoutParams = layoutParams

        val surfaceView = findViewById<SurfaceView>(R.id.top_surfaceview)
        surfaceView?.let {
            val lp: RelativeLayout.LayoutParams = surfaceView.layoutParams as RelativeLayout.LayoutParams
            lp.width = vw
            lp.height = vh
            // Centering leaves equal bars on both sides when the video is narrower or shorter than
            // the container.
            lp.addRule(RelativeLayout.CENTER_IN_PARENT)
            surfaceView.layoutParams = lp
            surfaceView.invalidate()
        }
        // Reapplies the bar state and top margin for the orientation that was just used.
        showOrbar()
    }

    companion object {
        /**
         * Pairs with initData: the FileBean is stored under the same "DATA" key that initData
         * reads back as a Parcelable.
         */
        fun startActivity(context: Context, fileBean: FileBean) {
            var intent = Intent(context, VideoPlayActivity::class.java)
            intent.putExtra("DATA", fileBean)
            context.startActivity(intent)
        }
    }
}

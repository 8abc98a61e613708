/*
 * Plays a playlist of local or http video files with libVLC, with portrait and landscape layouts,
 * gesture controls, speed and aspect-ratio dialogs, and a lock that freezes the overlays. A sticky
 * FileVideoDatasLocalBean event supplies the list and start index; its handler fills the header
 * and calls initPlayer, which creates one MediaPlayer bound to the SurfaceView. Later, changeVideo
 * and playVideo only swap the Media on that player. Player events flow into onEvent, and
 * TimeChanged is turned into handler messages that refresh the seek bars and time labels.
 * updateVideoSurfaces resizes the surface whenever the orientation, the aspect mode or the decoded
 * frame size changes. mPosition, mCurrentPositionTime, mIsPlayFinish and mPassivePause are shared
 * by every play/pause path and decide whether a press resumes, restarts or reloads.
 */
package com.zh.thinnas.ui.activity.second

import android.content.pm.ActivityInfo
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.view.Gravity
import android.view.SurfaceView
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.SeekBar
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintLayout.LayoutParams.PARENT_ID
import androidx.recyclerview.widget.RecyclerView
import coil.Coil
import coil.request.ImageRequest
import com.badoo.mobile.util.WeakHandler
import com.blankj.utilcode.util.BarUtils
import com.gyf.immersionbar.BarHide
import com.gyf.immersionbar.ImmersionBar
import com.orhanobut.dialogplus.DialogPlus
import com.orhanobut.dialogplus.ViewHolder
import com.zh.thinnas.MyApplication
import com.zh.thinnas.R
import com.zh.thinnas.base.BaseActivity
import com.zh.thinnas.db.bean.TransferItemData
import com.zh.thinnas.extension.showToast
import com.zh.thinnas.model.FileVideoDatasLocalBean
import com.zh.thinnas.ui.adapter.AudioDetailLocalAdapter
import com.zh.thinnas.utils.DateUtils
import com.zh.thinnas.utils.DecimalFormatUtils
import com.zh.thinnas.utils.LoggerUtils
import com.zh.thinnas.utils.NameUtils
import com.zh.thinnas.utils.ScreenUtil
import com.zh.thinnas.utils.StatusBarUtil
import com.zh.thinnas.utils.TimeUtils
import com.zh.thinnas.view.GestureView
import com.zh.thinnas.view.recyclerview.WrapContentLinearLayoutManager
import java.io.File
import kotlin.math.ceil
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.videolan.libvlc.IVLCVout
import org.videolan.libvlc.LibVLC
import org.videolan.libvlc.Media
import org.videolan.libvlc.MediaPlayer

/**
 * Implementing MediaPlayer.EventListener routes libVLC playback events into onEvent.
 * IVLCVout.OnNewVideoLayoutListener delivers the decoded frame size to onNewVideoLayout once
 * attachViews(this) has run.
 */
class AVVideoDetailLocalActivity : BaseActivity(), MediaPlayer.EventListener,
    IVLCVout.OnNewVideoLayoutListener {
    /**
     * These views are bound with findViewById in initData. They are lateinit, so any method that
     * touches them before initData has run throws.
     */
    private lateinit var ll_toolbar_container: LinearLayout
    private lateinit var iv_back: ImageView
    private lateinit var mSeekBar: SeekBar
    private lateinit var mSeekBar_big: SeekBar
    private lateinit var iv_small_back: ImageView
    private lateinit var toolbar: Toolbar
    private lateinit var iv_play: ImageView
    private lateinit var ll_fullScreen: LinearLayout
    private lateinit var top_surfaceview: SurfaceView
    private lateinit var iv_center_status: ImageView
    private lateinit var iv_cover: ImageView
    private lateinit var iv_fullScreen: ImageView
    private lateinit var tv_current_time: TextView
    private lateinit var iv_loading: ImageView
    private lateinit var tv_all_time: TextView
    private lateinit var ll_list_playing: LinearLayout
    private lateinit var tv_header_title: TextView
    private lateinit var ll_scale: LinearLayout
    private lateinit var iv_lock: ImageView
    private lateinit var ll_fullScreen_playing: LinearLayout
    private lateinit var tv_header_des: TextView
    private lateinit var ll_list: LinearLayout
    private lateinit var ll_video_rate: LinearLayout
    private lateinit var ll_video_top: LinearLayout
    private lateinit var rl_bottom_playing: RelativeLayout
    private lateinit var ll_more_playing: LinearLayout
    private lateinit var tv_header_des_active: TextView
    private lateinit var iv_play_next: ImageView
    private lateinit var iv_play_pre: ImageView
    private lateinit var tv_title: TextView
    private lateinit var gestureview: GestureView
    private lateinit var ll_bottom: LinearLayout
    private lateinit var ll_volume_briness: LinearLayout
    private lateinit var iv_fullScreen_playing: ImageView
    private lateinit var tv_volume_briness: TextView
    private lateinit var iv_volume_briness: ImageView
    private lateinit var tv_tip_play_progress: TextView
    private var mVideoHeightScale = 0 //视频按照比例缩放后的宽高
    private var mVideoWidthScale = 0
    /**
     * Playlist taken from the sticky event; mPosition indexes into it, and next, previous and list
     * selection move that index.
     */
    private var mDatas: List<TransferItemData>? = null
    /**
     * Created in initPlayer and reused by changeVideo and playVideo, which only replace its Media;
     * released in onDestroy.
     */
    private var mMediaPlayer: MediaPlayer? = null
    private var mSurfaceView: SurfaceView?=null
    /**
     * Holds the last Media that was built; each one is released right after being passed to
     * setMedia.
     */
    private var mMedia: Media? = null
    /**
     * Playback time in milliseconds, last read from or written to the player; used to resume after
     * a pause and reset to 0 on Stopped.
     */
    private var mCurrentPositionTime: Long = 0
    private var mVlcVout: IVLCVout? = null
    /**
     * Media length in milliseconds; updateVideoProgress uses it as the seek bars' max.
     */
    private var mAllTime: Long = 0
    private var mPosition = 0
    /**
     * Set on Stopped and cleared on Playing or after a successful media load; when true, the play
     * controls reload the media through playVideo instead of calling play().
     */
    private var mIsPlayFinish = false
    /**
     * True when pause() found the player running or a play action follows the end; playVideo uses
     * it to decide whether to resume.
     */
    private var mPassivePause = false
    /**
     * Decoded frame size from onNewVideoLayout; stays 0 until the first layout callback arrives.
     */
    private var mVideoWidth = 0
    private var mVideoHeight = 0
    /**
     * Aspect modes that updateVideoSurfaces understands; SURFACE_BEST_FIT is 0, so CURRENT_SIZE
     * starts in best-fit mode.
     */
    private val SURFACE_FILL = 1
    private val SURFACE_16_9 = 2
    private val SURFACE_4_3 = 3
    private var SURFACE_BEST_FIT=0
    /**
     * Last applied aspect mode; reapplied on every orientation change and shown as the label in
     * the more menu.
     */
    private var CURRENT_SIZE = SURFACE_BEST_FIT

    //是否显示
    private var mShowFlag = true
    /**
     * When true, gestures are disabled through GestureView.setLockEnable(false) and the overlays
     * stay hidden; iv_lock toggles it.
     */
    private var mIsLock = false
    /**
     * Read lazily inside updateVideoSurfaces; the value 0 means the height has not been read yet.
     */
    private var mActionBarHeight = 0
    private var mStatusHeight = 0

    //是否点击播放按钮
    private var mIsClickPlaying = false

    //标志位，是否后台暂停的
    private var mBackPause = false

    /**
     * Written as 1 by statusBar and as 2 when showOrbar hides the status bar in landscape.
     */
    private var mIsFistStatusBarFlag = 0

    /**
     * Draws under a transparent status bar with light icons. It reads ll_toolbar_container, so
     * initData must already have bound that view.
     */
    override fun statusBar() {
        ImmersionBar.with(this)
            .transparentStatusBar()
            .statusBarDarkFont(false).init()
        mIsFistStatusBarFlag=1
        StatusBarUtil.setPadding(this, ll_toolbar_container)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Window features have to be requested before any content is added to the window, which is
        // why this comes ahead of super.onCreate.
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE)//隐藏标题
        super.onCreate(savedInstanceState)
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_av_video_detail_loacal
    }

    /**
     * Binds every view, keeps the screen on, registers with EventBus, then wires all the controls.
     * Registration comes after the lookups because EventBus delivers an already posted sticky
     * FileVideoDatasLocalBean during register, and subscribeFileVideoDatas writes to these views
     * at once.
     */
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
        ll_fullScreen_playing = findViewById(R.id.ll_fullScreen_playing)
        tv_header_des = findViewById(R.id.tv_header_des)
        ll_list = findViewById(R.id.ll_list)
        ll_video_rate = findViewById(R.id.ll_video_rate)
        ll_video_top = findViewById(R.id.ll_video_top)
        rl_bottom_playing = findViewById(R.id.rl_bottom_playing)
        ll_more_playing = findViewById(R.id.ll_more_playing)
        tv_header_des_active = findViewById(R.id.tv_header_des_active)
        iv_play_next = findViewById(R.id.iv_play_next)
        iv_play_pre = findViewById(R.id.iv_play_pre)
        tv_title = findViewById(R.id.tv_title)
        gestureview = findViewById(R.id.gestureview)
        ll_bottom=findViewById(R.id.ll_bottom)
        ll_volume_briness=findViewById(R.id.ll_volume_briness)
        iv_fullScreen_playing=findViewById(R.id.iv_fullScreen_playing)
        tv_volume_briness=findViewById(R.id.tv_volume_briness)
        iv_volume_briness=findViewById(R.id.iv_volume_briness)
        tv_tip_play_progress=findViewById(R.id.tv_tip_play_progress)

        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        EventBus.getDefault().register(this)

        iv_back.setOnClickListener { finish() }
        // A zero thumb offset lets the thumb centre reach both track ends, so progress 0 and max
        // line up with the edges.
        mSeekBar.setThumbOffset(0)
        mSeekBar_big.setThumbOffset(0)
        // Goes through onBackPressed rather than finish, so in landscape the first press returns
        // to portrait instead of closing the screen.
        iv_small_back.setOnClickListener { onBackPressed() }
        // Any exception while wiring the controls is caught here, and the remaining setup after
        // the failing line is then skipped without notice.
        runCatching {
            setSupportActionBar(toolbar)
            // Both seek bars share this listener. Their units are milliseconds because max comes
            // from player.length, so dragging to 30000 seeks to 30 s and copies that progress onto
            // the big bar.
            val seekBarChangeListener = object : SeekBar.OnSeekBarChangeListener {
                override fun onProgressChanged(
                    seekBar: SeekBar?,
                    progress: Int,
                    fromUser: Boolean
                ) {
                    val player = mMediaPlayer
                    if (player != null) {
                        // updateVideoProgress also sets progress from code. Without the fromUser
                        // check, every refresh would seek the player onto its own time.
                        if (fromUser && player.isSeekable) {
                            if (seekBar != null) {
                                mCurrentPositionTime = progress.toLong()
                                player.time = progress.toLong()
                                // This setProgress call comes from code, so the big bar's callback
                                // gets fromUser false and does not seek a second time.
                                mSeekBar_big.setProgress(progress)
                            }
                        }
                    }
                }

                override fun onStartTrackingTouch(seekBar: SeekBar?) {}
                override fun onStopTrackingTouch(seekBar: SeekBar?) {}
            }
            mSeekBar.setOnSeekBarChangeListener(seekBarChangeListener)
            mSeekBar_big.setOnSeekBarChangeListener(seekBarChangeListener)

            // Starts with the idle layout (ll_bottom and the two header texts) until the user
            // first presses play.
            playClickChange(false)

            // Play/pause toggle for both the small button and the centre icon; the first press
            // switches to the playing control bar. After playback has ended, the media is reloaded
            // through playVideo with mPassivePause set, so playVideo calls play().
            var listener = View.OnClickListener {
                val player = mMediaPlayer
                if (player != null) {
                    playClickChange(true)
                    if (player.isPlaying) {//点击暂停
                        iv_play.setImageResource(R.mipmap.icon_video_small_pause)
                        iv_center_status.setImageResource(R.mipmap.icon_video_detail_pause)
                        player.pause()
                    } else {//点击播放
                        iv_play.setImageResource(R.mipmap.icon_video_small_play)
                        if (mIsPlayFinish) {//播放结束再点击按钮播放视频
                            mPassivePause = true
                            playVideo()
                        } else {//手动暂停再点击按钮播放视频
                            player.play()
                            // The saved time is applied after play(). A video paused at 12000 ms
                            // resumes at 12 s.
                            player.time = mCurrentPositionTime
                            mPassivePause = false
                        }
                    }
                }
            }
            iv_play.setOnClickListener(listener)
            iv_center_status.setOnClickListener(listener)

            // Applies the initial overlay state: shown and unlocked.
            showOrHide(mShowFlag,mIsLock)

            //显示锁和隐藏锁
            iv_lock.setOnClickListener {
                // Locking hides every overlay. Unlocking restores whatever mShowFlag held, so
                // overlays that were hidden before the lock stay hidden.
                mIsLock = !mIsLock
                if (mIsLock) {
                    showOrHide(false,true)
                } else {
                    showOrHide(mShowFlag,false)
                }
            }

            // In portrait this enters landscape; in landscape it calls onBackPressed, which
            // returns to portrait instead of leaving.
            listener= View.OnClickListener {
                if (requestedOrientation == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
                    showFullScreen(true)
                } else {
                    onBackPressed()
                }
            }
            ll_fullScreen.setOnClickListener(listener)
            ll_fullScreen_playing.setOnClickListener(listener)

            ll_list.setOnClickListener { showList() }
            ll_list_playing.setOnClickListener { showList() }
            ll_scale.setOnClickListener { showScale() }
            ll_video_rate.setOnClickListener { showRate() }

            enableGesture()

            ll_fullScreen.setOnClickListener {
                if (requestedOrientation == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
                    showFullScreen(true)
                } else {
                    onBackPressed()
                }
            }

            ll_more_playing.setOnClickListener { showMore(it) }

            // The index is incremented before it is read, so mPosition always matches the item
            // being played. With 3 items and position 1, index 2 plays; at index 2 a toast is
            // shown instead. A null list does nothing.
            iv_play_next.setOnClickListener {
                val list = mDatas
                if (list != null) {
                    if (list.size > 0) {
                        if (mPosition == list.size - 1) {
                            showToast("当前视频已经是最后一个了！")
                        } else {
                            changeVideo(list[++mPosition])
                        }
                    } else {
                        showToast("没有视频！")
                    }
                }
            }
            // Mirrors the next button: the index is decremented before it is read, and at index 0
            // only a toast is shown.
            iv_play_pre.setOnClickListener {
                val list = mDatas
                if (list != null) {
                    if (list.size > 0) {
                        if (mPosition == 0) {
                            showToast("当前视频已经是第一个了！")
                        } else {
                            changeVideo(list[--mPosition])
                        }
                    } else {
                        showToast("没有视频！")
                    }
                }
            }
        }
    }

    /**
     * Bottom dialog of aspect modes; each option applies its mode through updateVideoSurfaces and
     * closes the dialog. The "orgin" entry maps to SURFACE_BEST_FIT, and tapping the outer
     * container just dismisses.
     */
    private fun showScale() {
        val dialogView = DialogPlus.newDialog(this)
            .setContentHolder(ViewHolder(R.layout.dialog_video_scale)) //底部
            .setGravity(Gravity.BOTTOM)
            .setCancelable(true)
            .setContentWidth(ViewGroup.LayoutParams.MATCH_PARENT)
            .setContentHeight(ViewGroup.LayoutParams.WRAP_CONTENT)
            .setContentBackgroundResource(R.color.transparent).create()
        var view: View? = dialogView.findViewById(R.id.ll_container)
        view?.setOnClickListener { dialogView.dismiss() }
        view = dialogView.findViewById(R.id.tv_scale_4_3)
        view?.setOnClickListener {
            updateVideoSurfaces(SURFACE_4_3)
            dialogView.dismiss()
        }
        view = dialogView.findViewById(R.id.tv_scale_16_9)
        view?.setOnClickListener {
            updateVideoSurfaces(SURFACE_16_9)
            dialogView.dismiss()
        }
        view = dialogView.findViewById(R.id.tv_scale_orgin)
        view?.setOnClickListener {
            updateVideoSurfaces(SURFACE_BEST_FIT)
            dialogView.dismiss()
        }
        view = dialogView.findViewById(R.id.tv_scale_full)
        view?.setOnClickListener {
            updateVideoSurfaces(SURFACE_FILL)
            dialogView.dismiss()
        }
        dialogView.show()
    }

    /**
     * Bottom dialog of speeds from 0.5x to 2x. upVideoRate records the choice in mRate, which the
     * more menu shows later.
     */
    private fun showRate() {
        val dialogView = DialogPlus.newDialog(this)
            .setContentHolder(ViewHolder(R.layout.dialog_video_rate)) //底部
            .setGravity(Gravity.BOTTOM)
            .setCancelable(true)
            .setContentWidth(ViewGroup.LayoutParams.MATCH_PARENT)
            .setContentHeight(ViewGroup.LayoutParams.WRAP_CONTENT)
            .setContentBackgroundResource(R.color.transparent).create()
        var view: View? = dialogView.findViewById(R.id.ll_container)
        view?.setOnClickListener { dialogView.dismiss() }
        view = dialogView.findViewById(R.id.tv_2)
        view?.setOnClickListener {
            upVideoRate(2f)
            dialogView.dismiss()
        }
        view = dialogView.findViewById(R.id.tv_1_5)
        view?.setOnClickListener {
            upVideoRate(1.5f)
            dialogView.dismiss()
        }
        view = dialogView.findViewById(R.id.tv_1_25)
        view?.setOnClickListener {
            upVideoRate(1.25f)
            dialogView.dismiss()
        }
        view = dialogView.findViewById(R.id.tv_1)
        view?.setOnClickListener {
            upVideoRate(1f)
            dialogView.dismiss()
        }
        view = dialogView.findViewById(R.id.tv_0_5)
        view?.setOnClickListener {
            upVideoRate(0.5f)
            dialogView.dismiss()
        }
        dialogView.show()
    }

    /**
     * Full-height dialog that lists mDatas with AudioDetailLocalAdapter. In landscape the status
     * bar is hidden again before the dialog shows. Tapping an item sets mPosition before calling
     * changeVideo, because changeVideo reads mPosition for tv_title.
     */
    private fun showList() {
        val dialogView = DialogPlus.newDialog(this)
            .setContentHolder(ViewHolder(R.layout.activity_av_audio_local_item_list)) //底部
            .setGravity(Gravity.BOTTOM)
            .setCancelable(true)
            .setContentWidth(ViewGroup.LayoutParams.MATCH_PARENT)
            .setContentHeight(ViewGroup.LayoutParams.MATCH_PARENT)
            .setContentBackgroundResource(R.color.transparent).create()

        if(checkIsLandscape()){
            ImmersionBar.with(this)
                .hideBar(BarHide.FLAG_HIDE_STATUS_BAR)
                .init()
        }

        var view: View? = dialogView.findViewById(R.id.mRecyclerView_av)
        // A null playlist becomes an empty list, so the adapter always gets a list.
        val adapter = AudioDetailLocalAdapter(this, mDatas?:ArrayList(), R.layout.item_video_detail)
        (view as RecyclerView?)?.layoutManager = WrapContentLinearLayoutManager(this)
        view?.adapter = adapter

        view = dialogView.findViewById(R.id.ll_container)
        val tv_title=dialogView.findViewById(R.id.tv_title) as TextView?
        tv_title?.text="视频列表"
        view?.let { StatusBarUtil.setPadding(this, it) }
        view?.setOnClickListener { dialogView.dismiss() }

        view = dialogView.findViewById(R.id.iv_cancel)
        view?.setOnClickListener { dialogView.dismiss() }

        adapter.setOnItemClickListener(object : AudioDetailLocalAdapter.ItemClickListener {
            override fun onItemClick(data: TransferItemData, position: Int) {
                mPosition=position
                changeVideo(data)
                dialogView.dismiss()
            }

        })

        dialogView.show()
    }


    /**
     * Sticky and on the main thread, so an event posted before this screen opened is still
     * received, and the handler can touch views. It stores the playlist and start index, points
     * mSurfaceView at top_surfaceview, fills the header and builds a player through initPlayer.
     * Any exception is swallowed.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    fun subscribeFileVideoDatas(event: FileVideoDatasLocalBean) {
        runCatching {
            mDatas = event.mDatas
            mPosition = event.position
            mSurfaceView=top_surfaceview
            if (mDatas != null) {
                // A start index past the end skips all loading. For example, size 2 with position
                // 2 leaves the screen empty.
                if (mPosition < mDatas!!.size) {
                    val fileTitle=NameUtils.getPreviewFileName(mDatas!![mPosition].fileName)
                    tv_header_title.text=DateUtils.getYMDTime(mDatas!![mPosition].time)
                    tv_header_des.text=fileTitle
                    tv_header_des_active.text =fileTitle
                    tv_title.text=mDatas!![mPosition].fileName
                    initPlayer()
                }
            }
        }
    }

    /**
     * Puts the UI into its loading state, with both bars at 0/0 and both times at "00:00", then
     * updates the header and cover. It then swaps the Media on the existing player and plays. If
     * initPlayer has not yet created the player or set the surface, only the UI changes.
     */
    private fun changeVideo(data: TransferItemData) {
        iv_loading.visibility = View.VISIBLE
        iv_center_status.visibility = View.GONE
        iv_cover.visibility=View.VISIBLE
        mSeekBar.progress = 0
        mSeekBar.max = 0
        mSeekBar_big.progress = 0
        mSeekBar_big.max = 0
        tv_current_time.text="00:00"
        tv_all_time.text="00:00"
        iv_play.setImageResource(R.mipmap.icon_video_small_pause)
        iv_center_status.setImageResource(R.mipmap.icon_video_detail_pause)

        val filePath=data.fileName
        val fileTitle=NameUtils.getPreviewFileName(filePath)
        tv_header_title.text=DateUtils.getYMDTime(data.time)
        tv_header_des.text=fileTitle
        tv_header_des_active.text =fileTitle
        // Reads the title from mDatas[mPosition], not from data, so callers must update mPosition
        // before calling this.
        mDatas?.let { tv_title.text=it[mPosition].fileName }
        loadThumbnail(data)

        val surfaceView = mSurfaceView
        val mMediaPlayer = mMediaPlayer
        if (surfaceView != null&&mMediaPlayer!=null) {
            runCatching {
                mMedia =
                    if (data.filePath!!.startsWith("http://")) Media(
                        MyApplication.libVLC,
                        Uri.parse(data.filePath)
                    ) else Media(MyApplication.libVLC, data.filePath)
                LoggerUtils.d("文件地址结束：" + data.filePath)
                mMedia?.let { media ->
                    media.addOption(":fullscreen")
                    mMediaPlayer.setMedia(media)
                    media.release()
                }
            }
            // Playing and PositionChanged events arriving after this call hide the loading spinner
            // and the cover image.
            mMediaPlayer.play()
        }
    }

    /**
     * Uses Coil to load the file into iv_cover, which stays visible until the first
     * PositionChanged event. The placeholder and the error image are the same drawable; the
     * onStart and onError targets skip null drawables.
     */
    private fun loadThumbnail(data: TransferItemData) {
        val file= File(data.filePath)
        val imageLoader = Coil.imageLoader(iv_cover.context)
        val request = ImageRequest.Builder(iv_cover.context)
            .data(file)
            .target(
                //在每个生命周期赋值
                onStart = { placeholder ->
                    placeholder?.let {
                        iv_cover.setImageDrawable(it)
                    }
                },
                onError = {
                    it?.let {
                        iv_cover.setImageDrawable(it)
                    }
                },
                onSuccess = {
                    iv_cover.setImageDrawable(it)
                }
            )
            .placeholder(R.mipmap.icon_error_default)
            .error(R.mipmap.icon_error_default)
            .build()
        imageLoader.enqueue(request)
    }

    /*
改变横竖屏
 */
    private fun showFullScreen(fullScreen: Boolean) {
        // Switches the icons and the requested orientation, then hides the toolbar and shows the
        // landscape overlays. updateVideoSurfaces runs after requestedOrientation is set, so its
        // orientation check uses the landscape dimensions.
        if (fullScreen) {
            iv_fullScreen.setImageResource(R.mipmap.icon_video_detail_small_screen)
            iv_fullScreen_playing.setImageResource(R.mipmap.icon_video_detail_small_screen)
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
            updateVideoSurfaces(CURRENT_SIZE)
            toolbar.visibility = View.GONE
            ll_toolbar_container.visibility=View.GONE
            centerStatusVisibility()
            ll_video_top.visibility=View.VISIBLE
            showOrHide(true,false)
        } else {
            notFullScreen()

        }

    }

    //更新当前播放进度
    private fun updateVideoProgress() {
        // Runs on each progress message. It copies the player's time and length, both in
        // milliseconds, into the bars and labels and keeps mCurrentPositionTime current for later
        // resumes.
        val player = mMediaPlayer
        if (player != null) {
            mCurrentPositionTime = player.time
            mSeekBar.progress = mCurrentPositionTime.toInt()
            mSeekBar_big.progress = mCurrentPositionTime.toInt()
            tv_current_time.text=TimeUtils.getVideoTimeString(mCurrentPositionTime)
            mAllTime = player.length
            mSeekBar.max = mAllTime.toInt()
            mSeekBar_big.max = mAllTime.toInt()
            tv_all_time.text=TimeUtils.getVideoTimeString(mAllTime)
        }
    }

    /**
     * In landscape, back returns to portrait and shows the overlays again with the lock state
     * kept. Only in portrait does it leave the screen.
     */
    override fun onBackPressed() {
        if (requestedOrientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
            notFullScreen()
            showOrHide(true,mIsLock)
        } else {
            super.onBackPressed()
        }
    }

    /*
  退出全屏
   */
    private fun notFullScreen() {
        // Returns to portrait and resizes the surface for the current aspect mode. It restores the
        // toolbar and hides the landscape-only controls: the lock, the centre icon, the top bar
        // and the playing bar.
        iv_fullScreen.setImageResource(R.mipmap.icon_video_detail_full_screen)
        iv_fullScreen_playing.setImageResource(R.mipmap.icon_video_detail_full_screen)
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        updateVideoSurfaces(CURRENT_SIZE)
        toolbar.visibility = View.VISIBLE
        ll_toolbar_container.visibility=View.VISIBLE
        iv_lock.visibility=View.GONE
        iv_center_status.visibility=View.GONE
        ll_video_top.visibility=View.GONE
        rl_bottom_playing.visibility=View.GONE
    }

    /*
  全屏或者退出全屏时显示和隐藏
   */
    private fun showOrbar() {
        // Called at the start of updateVideoSurfaces, so the bar state matches the orientation
        // before any size is measured. In landscape it hides the status bar and removes the top
        // margin of ll_video_top; in portrait it shows the bars again.
        if (requestedOrientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
            mIsFistStatusBarFlag=2
            ImmersionBar.with(this)
                .hideBar(BarHide.FLAG_HIDE_STATUS_BAR)
                .init()
            val params=ll_video_top.layoutParams as ConstraintLayout.LayoutParams
            params.topMargin=0
            ll_video_top.layoutParams=params
        }else{
            ImmersionBar.with(this)
                .hideBar(BarHide.FLAG_SHOW_BAR)
                .init()
        }
    }

    //创建播放器并设置当前视频
    private fun initPlayer() {
        // Creates a new MediaPlayer from the shared LibVLC and attaches the surface once. It
        // registers this activity as the event listener and loads the current item's Media without
        // playing it; playback starts later from a play control.
        mMediaPlayer = MediaPlayer(MyApplication.libVLC)
        if (mDatas != null) {
            val data=mDatas!![mPosition]
            loadThumbnail(data)
            val mediaPlayer=mMediaPlayer
            if(mediaPlayer!=null) {
                val libVLC: LibVLC? = MyApplication.libVLC
                if (libVLC != null) {
                    val surfaceView=mSurfaceView
                    if(surfaceView!=null) {
                        mVlcVout = mediaPlayer.vlcVout
                        mVlcVout?.let { vout ->
                            if (!vout.areViewsAttached()) {
                                vout.setVideoView(surfaceView);//mSurfaceView为显示画面的控件。
                                vout.attachViews(this)}
                        }
                        mediaPlayer.setEventListener(this)
                        runCatching {
                                mMedia =
                                    if (data.filePath!!.startsWith("http://")) Media(
                                        libVLC,
                                        Uri.parse(data.filePath)
                                    ) else Media(libVLC, data.filePath)
                                LoggerUtils.d("文件地址结束：" + data.filePath)
                                mMedia?.run {
                                    addOption(":fullscreen")
                                    mediaPlayer.setMedia(this)
                                    this.release()
                                }
                            }.exceptionOrNull()?.run(Throwable::printStackTrace) ?: run {
                            mIsPlayFinish = false
                        }
                    }
                }
            }
        }
    }

    //播放视频
    private fun playVideo() {
        // Reloads mDatas[mPosition] into the existing player along the same path as initPlayer.
        // Reached after playback ends and from playOrPause when the activity resumes.
        runCatching {
            if (mDatas != null) {
                val data=mDatas!![mPosition]
                loadThumbnail(data)
                val mediaPlayer=mMediaPlayer
                if(mediaPlayer!=null) {
                    val libVLC: LibVLC? = MyApplication.libVLC
                    if (libVLC != null) {
                        val playVideoSurfaceView=mSurfaceView
                        if(playVideoSurfaceView!=null) {
                            mVlcVout = mediaPlayer.vlcVout
                            mVlcVout?.let { vout ->
                                if (!vout.areViewsAttached()) {
                                    vout.setVideoView(playVideoSurfaceView);//mSurfaceView为显示画面的控件。
                                    vout.attachViews(this)
                                }
                            }
                            mediaPlayer.setEventListener(this)
                            runCatching {
                                mMedia =
                                    if (data.filePath!!.startsWith("http://")) Media(
                                        libVLC,
                                        Uri.parse(data.filePath)
                                    ) else Media(libVLC, data.filePath)
                                LoggerUtils.d("文件地址结束：" + data.filePath)
                                mMedia?.run {
                                    addOption(":fullscreen")
                                    mediaPlayer.setMedia(this)
                                    this.release()
                                }
                            }.exceptionOrNull()?.run(Throwable::printStackTrace) ?: run {
                                // Playback is restarted and moved back to the saved time only when
                                // mPassivePause is set. Otherwise this call just reloads the media.
                                if (mPassivePause) {
                                    mediaPlayer.play()
                                    mediaPlayer.time = mCurrentPositionTime
                                    mPassivePause = false
                                }
                                mIsPlayFinish = false
                            }
                        }
                    }
                }
            }
        }
    }

    /*
    对锁的显示和隐藏进行控制
     */
    fun showOrHide(isShow:Boolean,isLock:Boolean) {
        // Stores both flags, then sets the overlays. Shown and locked: the lock icon is visible,
        // gestures are off and landscape hides the playing bar. Shown and unlocked: the top bar
        // and lock appear only in landscape, and the centre icon appears if the player is not
        // playing. Hidden: the lock icon and gesture state are updated and every overlay is
        // hidden.
        mShowFlag=isShow
        mIsLock=isLock
        if(isShow){
            if(isLock){
                iv_lock.setImageResource(R.mipmap.icon_video_detail_lock)
                gestureview.setLockEnable(false)
                iv_lock.visibility=View.VISIBLE
                if(checkIsLandscape()){
                    rl_bottom_playing.visibility=View.GONE
                }else{
                    // In portrait, reapplies the remembered bottom-bar layout, since
                    // mIsClickPlaying outlives each call.
                    playClickChange(mIsClickPlaying)
                }
            }else{//没锁状态
                iv_lock.setImageResource(R.mipmap.icon_video_detail_unlock)
                gestureview.setLockEnable(true)
                iv_lock.visibility=View.VISIBLE
                //是否为横屏
                if(checkIsLandscape()){
                    ll_video_top.visibility=View.VISIBLE
                    iv_lock.visibility=View.VISIBLE
                }else{
                    ll_video_top.visibility=View.GONE
                    iv_lock.visibility=View.GONE
                }
                val player=mMediaPlayer
                if (player != null) {
                    if(!player.isPlaying){
                        iv_center_status.visibility=View.VISIBLE
                    }
                }
                playClickChange(mIsClickPlaying)
            }

        }else{
            if(isLock){
                iv_lock.setImageResource(R.mipmap.icon_video_detail_lock)
                gestureview.setLockEnable(false)
            }else{
                iv_lock.setImageResource(R.mipmap.icon_video_detail_unlock)
                gestureview.setLockEnable(true)
            }
            iv_lock.visibility=View.GONE
            ll_video_top.visibility=View.GONE
            iv_center_status.visibility=View.GONE
            rl_bottom_playing.visibility=View.GONE
        }
    }
    //点击播放暂停
    private fun playOrPause(){
        // Used from onResume. When the player is stopped, it reloads through playVideo, which
        // restarts playback only if pause() had found the player running. A video the user paused
        // therefore stays paused, with its bars at the saved time.
        val mediaPlayer = mMediaPlayer
        if (mediaPlayer != null) {
            if (mediaPlayer.isPlaying) {//暂停
                pause()
            } else {
                mSeekBar.progress = mCurrentPositionTime.toInt()
                mSeekBar_big.progress = mCurrentPositionTime.toInt()
                iv_play.setImageResource(R.mipmap.icon_video_small_play)
                playVideo()
                showOrHide(true,mIsLock)
            }
        }
    }

    /*
  点击播放或者点击播放按钮是上下状态栏的切换
  true--不显示上下的底部
   */
    private fun playClickChange(playing: Boolean) {
        // true shows the playing control bar and the active header; false shows ll_bottom with the
        // date and title header. The choice is kept in mIsClickPlaying so that showOrHide can
        // restore it.
        mIsClickPlaying=playing
        if(playing){
            ll_bottom.visibility=View.GONE
            rl_bottom_playing.visibility=View.VISIBLE

            tv_header_title.visibility=View.GONE
            tv_header_des.visibility=View.GONE
            tv_header_des_active.visibility=View.VISIBLE
        }else{
            rl_bottom_playing.visibility=View.GONE
            ll_bottom.visibility=View.VISIBLE

            tv_header_title.visibility=View.VISIBLE
            tv_header_des.visibility=View.VISIBLE
            tv_header_des_active.visibility=View.GONE
        }
    }

    /**
     * Records whether the player was running before pausing, so a later resume knows whether to
     * restart. It saves the current time and drops any pending progress refresh.
     */
    private fun pause() {
        val mediaPlayer = mMediaPlayer
        if (mediaPlayer != null) {
            mPassivePause = mediaPlayer.isPlaying
            mediaPlayer.pause()
            mCurrentPositionTime = mediaPlayer.time
            iv_play.setImageResource(R.mipmap.icon_video_small_pause)
            iv_center_status.setImageResource(R.mipmap.icon_video_detail_pause)
            handler.removeMessages(MSG_UPDATE_PROGRESS)
        }
    }

    /**
     * mBackPause is set by onPause and not cleared here, so every resume that follows a pause goes
     * through playOrPause; the first resume after creation does nothing.
     */
    override fun onResume() {
        super.onResume()
        if(!mBackPause){
            mBackPause=false
        }else{
            playOrPause()
        }
    }

    override fun onPause() {
        super.onPause()
        // Set before pausing, so the next onResume knows this pause came from the lifecycle.
        mBackPause=true
        //暂停播放;
        pause()
    }

    /**
     * TimeChanged only posts a message, so all seek-bar and label updates go through the handler.
     * A PositionChanged event means playback is advancing, so the cover, the spinner and the
     * centre icon are hidden.
     */
    override fun onEvent(event: MediaPlayer.Event?) {
        if (event != null) {
            when (event.type) {
                MediaPlayer.Event.TimeChanged -> handler.sendEmptyMessage(MSG_UPDATE_PROGRESS)
                MediaPlayer.Event.PositionChanged -> {
                    iv_cover.visibility=View.GONE
                    iv_loading.visibility = View.GONE
                    iv_center_status.visibility = View.GONE
                }
                MediaPlayer.Event.Buffering -> {
                    iv_loading.visibility = View.VISIBLE
                    iv_center_status.visibility = View.GONE
                }
                MediaPlayer.Event.Playing -> {
                    mIsPlayFinish = false
                    LoggerUtils.d("Playing")
                    iv_loading.visibility = View.GONE
                    iv_center_status.visibility = View.GONE
                    iv_play.setImageResource(R.mipmap.icon_video_small_play)
                }
                MediaPlayer.Event.Paused -> {
                    LoggerUtils.d("Paused")
                    handler.removeMessages(MSG_UPDATE_PROGRESS)
                    iv_play.setImageResource(R.mipmap.icon_video_small_pause)
                    iv_center_status.setImageResource(R.mipmap.icon_video_detail_pause)
                    centerStatusVisibility()
                }
                MediaPlayer.Event.Stopped -> {
                    LoggerUtils.d("Stopped")
                    iv_loading.visibility = View.GONE
                    // Tells the play button and double tap to reload the media instead of calling
                    // play().
                    mIsPlayFinish = true
                    mCurrentPositionTime = 0L
                    mAllTime = 0L
                    centerStatusVisibility()
                    iv_play.setImageResource(R.mipmap.icon_video_small_pause)
                    iv_center_status.setImageResource(R.mipmap.icon_play_second)
                    // mAllTime was zeroed just above, so both bars and the current-time label drop
                    // to 0.
                    mSeekBar.progress = mAllTime.toInt()
                    mSeekBar_big.progress = mAllTime.toInt()
                    tv_current_time.text=TimeUtils.getVideoTimeString(mAllTime)
                    centerStatusVisibility()
                }
            }
        }
    }

    /**
     * Last chosen speed, 1 by default; shown in the more menu.
     */
    private var mRate=1f
    //播放速度
    private fun upVideoRate(rate: Float) {
        // The rate is stored even with no player, but it is applied and announced only when a
        // player exists.
        mRate=rate
        mMediaPlayer?.let {
            showToast("${rate}X")
            it.setRate(rate)
        }
    }

    /**
     * Shows the centre icon only when unlocked and never hides it; the callers hide it where
     * needed.
     */
    private fun centerStatusVisibility() {
        if(!mIsLock){
            iv_center_status.visibility =View.VISIBLE
        }
    }

    /**
     * Fits the surface inside the available box while keeping the chosen ratio. In portrait the
     * box is screen width by screen height minus the status and action bars; in landscape the two
     * screen values are swapped. Example in best fit: box 1080x1500, video 1920x1080, bfb =
     * max(1.778, 0.72) = 1.778, giving 1080 by ceil(607.5) = 608.
     */
    private fun updateVideoSurfaces(size: Int=SURFACE_BEST_FIT) {
        showOrbar()
        var sw: Int
        var sh: Int

        CURRENT_SIZE=size
        // get screen size
        if(requestedOrientation == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT){
            sw= ScreenUtil.sScreenWidth
            if(mStatusHeight==0) {
                mStatusHeight = BarUtils.getStatusBarHeight()
            }
            if(mActionBarHeight==0) {
                mActionBarHeight = BarUtils.getActionBarHeight()
            }
            sh= ScreenUtil.sScreenHeight-mStatusHeight-mActionBarHeight
            LoggerUtils.d("竖屏 sw:"+sw+"   sh:"+sh)
        }else{
            sw= ScreenUtil.sScreenHeight
            sh=ScreenUtil.sScreenWidth
            LoggerUtils.d("横屏 sw:"+sw+"   sh:"+sh)
        }
        // sanity check
        if (sw * sh == 0) {
            LoggerUtils.d("Invalid surface size")
            return
        }
        if (CURRENT_SIZE == SURFACE_BEST_FIT) {
            mVideoWidthScale = mVideoWidth
            mVideoHeightScale = mVideoHeight
        } else if (CURRENT_SIZE == SURFACE_FILL) {
            //全屏
            mVideoWidthScale = sw
            mVideoHeightScale = sh
        } else if (CURRENT_SIZE == SURFACE_16_9) {
            //16：9
            mVideoWidthScale = 16 * mVideoHeight
            mVideoHeightScale = 9 * mVideoHeight
        } else if (CURRENT_SIZE == SURFACE_4_3) {
            mVideoWidthScale = 4 * mVideoHeight
            mVideoHeightScale = 3 * mVideoHeight
        } else {
            mVideoWidthScale = mVideoWidth
            mVideoHeightScale = mVideoHeight
        }

        var layoutWidth=0
        var layoutHeight=0
        //保证最大尺寸显示全
        var bfb = maxOf(mVideoWidthScale * 1.0f / sw, mVideoHeightScale * 1.0f / sh)
        // bfb is 0 when the frame size is still 0x0. Replacing it with 1 avoids dividing by zero
        // and leaves a 0x0 surface until onNewVideoLayout supplies a size.
        if (bfb == 0f) bfb = 1f

        //实际显示的界面大小
        layoutWidth = ceil(mVideoWidthScale.toDouble() / bfb).toInt()
        layoutHeight = ceil(mVideoHeightScale.toDouble() / bfb).toInt()

        // 设置surface的宽高并居中
        mSurfaceView?.let{
            with(it){
                val params = layoutParams as ConstraintLayout.LayoutParams
                params.width = layoutWidth
                params.height = layoutHeight
                params.topToTop= PARENT_ID
                params.bottomToBottom= PARENT_ID
                params.leftToLeft= PARENT_ID
                params.rightToRight= PARENT_ID
                layoutParams = params
                invalidate()
            }
        }
    }

    private val MSG_UPDATE_PROGRESS=1
    private val MSG_UPDATE_VIDEO_PROGRESS=259
    /**
     * Both message codes lead to updateVideoProgress. runCatching keeps a failed refresh from
     * escaping the callback, and returning true marks the message as handled.
     */
    private val handler = WeakHandler(Handler.Callback {
        runCatching {
            when(it.what){
                MSG_UPDATE_PROGRESS,MSG_UPDATE_VIDEO_PROGRESS->{
                    updateVideoProgress()
                }
                else->{}
            }
        }
        true
    })

    /**
     * Connects GestureView to the player. A single tap toggles the overlays in landscape only, a
     * double tap toggles play, vertical drags show volume or brightness as a percentage, and a
     * horizontal drag previews a seek that is committed on release.
     */
    private fun enableGesture(){
        gestureview.setGestureEnable(true)
        gestureview.setGestureListener(object :GestureView.GestureListener{
            // Hides the volume/brightness panel when a drag ends and shows the centre icon unless
            // the player is playing.
            override fun onScrollGestureEnd(){
                LoggerUtils.d("onScrollGestureEnd")
                ll_volume_briness.visibility=View.GONE
                if(mMediaPlayer!=null) {
                    if (mMediaPlayer!!.isPlaying) {
                        iv_center_status.visibility = View.GONE
                    } else {
                        iv_center_status.visibility = View.VISIBLE
                    }
                }else{
                    iv_center_status.visibility = View.VISIBLE
                }
            }

            // GestureView reads the window, the duration and the current time through these
            // getters; both times are 0 when there is no player.
            override fun getActivityWindow()= window

            override fun onDown() {
                LoggerUtils.d("onDown")
            }

            override fun getDuration()= mMediaPlayer?.length?:0L

            // Same toggle as the play button, except a resume calls play() without restoring
            // mCurrentPositionTime.
            override fun onGestureDoubleTap(){
                val player=mMediaPlayer

                if (player != null) {
                    if(player.isPlaying){
                        iv_play.setImageResource(R.mipmap.icon_video_small_pause)
                        iv_center_status.setImageResource(R.mipmap.icon_video_detail_pause)
                        player.pause()
                    }else{
                        playClickChange(true)
                        iv_play.setImageResource(R.mipmap.icon_video_small_play)
                        if (mIsPlayFinish) {//播放结束再点击按钮播放视频
                            mPassivePause = true
                            playVideo()
                        } else {
                            player.play()
                        }
                    }
                }
            }

            override fun onGestureSingleTap(){
                if(checkIsLandscape()){
                    mShowFlag=!mShowFlag
                    showOrHide(mShowFlag,mIsLock)
                }
            }

            override fun onGestureVolume(volume: Int, maxVolume: Int){
                LoggerUtils.d("音量：duration:$volume MaxVolume:$maxVolume")
                ll_volume_briness.visibility=View.VISIBLE
                if(volume==0){
                    iv_volume_briness.setImageResource(R.mipmap.icon_volume_small)
                }else{
                    iv_volume_briness.setImageResource(R.mipmap.icon_volume_smsmall)
                }
                iv_center_status.visibility=View.GONE
                // Integer percentage: volume 7 of 15 gives 700 / 15 = 46 before formatting.
                tv_volume_briness.text=DecimalFormatUtils.format((volume*100)/maxVolume)+"%"
            }

            override fun onGestureBrightness(brightness: Float) {
                LoggerUtils.d("亮度：brightness："+brightness)
                ll_volume_briness.visibility=View.VISIBLE
                if(brightness==0f){
                    iv_volume_briness.setImageResource(R.mipmap.icon_briteness_small)
                }else{
                    iv_volume_briness.setImageResource(R.mipmap.icon_briteness_big)
                }
                iv_center_status.visibility=View.GONE
                // The brightness is multiplied by 100 before formatting, so 0.35 is shown from
                // 35.0.
                tv_volume_briness.text=DecimalFormatUtils.format(brightness*100)+"%"
            }

            // Preview only: the bars and labels show the dragged time, but the player is not
            // seeked. A pending refresh is removed so it cannot overwrite the preview with the
            // player's time.
            override fun onGestureProgress(progress: Long, duration: Long) {
                val mediaPlayer=mMediaPlayer
                if (mediaPlayer != null) {
                    tv_tip_play_progress.visibility = View.VISIBLE
                    tv_tip_play_progress.text=TimeUtils.getVideoTimeString(progress)+
                                    "/" + TimeUtils.getVideoTimeString(duration)
                    mSeekBar.progress=progress.toInt()
                    mSeekBar_big.progress=progress.toInt()
                    tv_current_time.text=TimeUtils.getVideoTimeString(progress)
                    handler.removeMessages(MSG_UPDATE_PROGRESS)
                }
                LoggerUtils.d("进度：progress："+progress+" duration："+duration)
            }

            // On release the seek is committed with mediaPlayer.time, and a refresh message brings
            // the bars back in step with the player.
            override fun onGestureProgressUp(progress: Long, duration: Long) {
                val mediaPlayer=mMediaPlayer
                if (mediaPlayer != null) {
                    tv_tip_play_progress.visibility = View.GONE
                    mSeekBar.progress=progress.toInt()
                    mSeekBar_big.progress=progress.toInt()
                    tv_current_time.text=TimeUtils.getVideoTimeString(progress)
                    mediaPlayer.time=progress
                    handler.sendEmptyMessage(MSG_UPDATE_PROGRESS)
                }
                LoggerUtils.d("进度up：progress："+progress+" duration："+duration)
            }

            override fun getCurrent()= mMediaPlayer?.time?:0L

        })
    }

    //更多菜单
    private fun showMore(view: View){
        // Side dialog that slides in from the right, showing the current speed and aspect mode. It
        // is filled only when the playlist has an item at mPosition. Best fit falls through to the
        // plain scale label. The rate and scale rows open their own dialogs and close this one.
        val dialog = DialogPlus.newDialog(this)
            .setContentHolder(ViewHolder(R.layout.popwindow_playing_more_local))
            .setGravity(Gravity.RIGHT or Gravity.BOTTOM)
            .setInAnimation(R.anim.vdieo_right_in).setOutAnimation(R.anim.vdieo_right_out)
            .setContentWidth(ViewGroup.LayoutParams.WRAP_CONTENT)
            .setContentHeight(ViewGroup.LayoutParams.WRAP_CONTENT)
            .setContentBackgroundResource(R.color.transparent).create()
        mDatas?.get(mPosition)?.run {
            var textView = dialog.findViewById(R.id.tv_rate) as TextView?
            textView?.text="播放速度${mRate}X"
            val parentView=dialog.findViewById(R.id.ll_rate) as LinearLayout?
            parentView?.setOnClickListener {
                showRate()
                dialog.dismiss()
            }

            (dialog.findViewById(R.id.rl_container) as RelativeLayout?)?.setOnClickListener { dialog.dismiss() }
            textView= dialog.findViewById(R.id.tv_scale) as TextView?
            when(CURRENT_SIZE){
                SURFACE_FILL->{
                    textView?.text="屏幕比例充满屏幕"
                }
                SURFACE_16_9->{
                    textView?.text="屏幕比例16:9"
                }
                SURFACE_4_3->{
                    textView?.text="屏幕比例4:3"
                }
                else->{
                    textView?.text="屏幕比例"
                }
            }
            (dialog.findViewById(R.id.ll_scale) as LinearLayout?)?.setOnClickListener {
                showScale()
                dialog.dismiss()
            }
        }
        dialog.show()
    }

    //是否为横屏
    private fun checkIsLandscape()=requestedOrientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE

    /**
     * Releases the player, stops EventBus delivery and clears queued handler messages, so no
     * progress refresh runs after the screen is gone.
     */
    override fun onDestroy() {
        mMediaPlayer?.release()
        mMediaPlayer?.vlcVout?.detachViews()
        EventBus.getDefault().unregister(this)
        handler.removeCallbacksAndMessages(null)
        super.onDestroy()
    }

    override fun onNewVideoLayout(
        vlcVout: IVLCVout?,
        width: Int,
        height: Int,
        visibleWidth: Int,
        visibleHeight: Int,
        sarNum: Int,
        sarDen: Int
    ) {
        // The surface is recomputed only when the decoded size changes. The first 1920x1080
        // callback replaces 0x0 and resizes the surface; repeated callbacks with the same size do
        // nothing.
        if (mVideoWidth != width || mVideoHeight != height) {
            mVideoWidth = width
            mVideoHeight = height
            updateVideoSurfaces(CURRENT_SIZE)
        }

    }

}

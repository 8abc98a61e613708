/*
 * Runs a local audio player screen on top of MusicLocalService. The track list and start index
 * arrive through a sticky EventBus event, and intent extras say whether the screen is reopening a
 * session that is already playing. The first call to startMusicService only binds the service.
 * Once onServiceConnected fires, it installs a PlayListener whose callbacks update the title, seek
 * bar, times and play button, and it hands the list to the service. After that, play/pause, next,
 * previous, list picks, seeks and sort-mode changes are forwarded to the bound service. mIsBind,
 * mMusicService and mCurrentPosition are the state that the click handlers, the connection and the
 * callbacks all read and write.
 */
package com.zh.thinnas.ui.activity.second

import com.zh.thinnas.utils.findViewById
import android.content.ComponentName
import android.content.Intent
import android.content.ServiceConnection
import android.os.IBinder
import android.view.Gravity
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.SeekBar
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.orhanobut.dialogplus.DialogPlus
import com.orhanobut.dialogplus.ViewHolder
import com.zh.thinnas.R
import com.zh.thinnas.base.BaseActivity
import com.zh.thinnas.db.bean.TransferItemData
import com.zh.thinnas.extension.coroutineHandDataMain
import com.zh.thinnas.model.FileAudioDatasLocalBean
import com.zh.thinnas.model.MusicBusBean
import com.zh.thinnas.mvp.model.bean.LoadingStyle
import com.zh.thinnas.service.MusicLocalService
import com.zh.thinnas.ui.adapter.AudioDetailLocalAdapter
import com.zh.thinnas.utils.LoggerUtils
import com.zh.thinnas.utils.Preference
import com.zh.thinnas.utils.StatusBarUtil
import com.zh.thinnas.utils.TimeUtils
import com.zh.thinnas.view.recyclerview.WrapContentLinearLayoutManager

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class AVAudioDetailLocalSecondActivity : BaseActivity() {
    private lateinit var tv_name: TextView
    private lateinit var iv_back: ImageView
    private lateinit var mSeekBar: SeekBar
    private lateinit var iv_play: ImageView
    private lateinit var iv_play_next: ImageView
    private lateinit var iv_play_pre: ImageView

    private lateinit var ll_list: LinearLayout
    private lateinit var ll_play_sort: LinearLayout
    private lateinit var iv_play_sort: ImageView
    private lateinit var tv_play_sort: TextView
    private lateinit var tv_current_time: TextView
    private lateinit var tv_all_time: TextView
    /**
     * Stays null until a FileAudioDatasLocalBean is delivered; the startup check, the list dialog
     * and the title lookup all depend on it.
     */
    private var mDatas: List<TransferItemData>? = null
    /**
     * Index requested by the sticky event; at startup it overrides the "INDEX" extra whenever a
     * list is present.
     */
    private var position = 0

    /**
     * The entry order defines the cycle of the sort button. These exact strings are sent to the
     * service, saved in the preference and matched in setPlaySortImageView.
     */
    private val playSortArray = arrayListOf("order", "recycle", "random", "onlyone")
    /**
     * Persisted, so the chosen mode survives restarts; the default is "recycle".
     */
    private var mPlaySort by Preference("audio_play_sort", "recycle")
    private var mMusicService: MusicLocalService? = null
    private var mIsBind: Boolean = false
    /**
     * Index the screen treats as current. It is written by startMusicService, changebottom and the
     * list handlers, and onServiceConnected reads it to choose what to play.
     */
    private var mCurrentPosition: Int = 0
    /**
     * Set from the boolean "DATA" extra. When true, onServiceConnected shows the service's current
     * state instead of restarting playback.
     */
    private var mIsPlayAudioDetail = false

    override fun onDestroy() {
        // Unbinding comes before unregistering from EventBus; any failure from unbinding is
        // swallowed inside stopMusicService.
        stopMusicService()
        EventBus.getDefault().unregister(this)
        super.onDestroy()
        mMusicService?.setListener(null)
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_audio_item_second_local
    }

    override fun initData() {
        tv_name = findViewById(R.id.tv_name)
        iv_back = findViewById(R.id.iv_back)
        mSeekBar = findViewById(R.id.mSeekBar)
        iv_play = findViewById(R.id.iv_play)
        iv_play_next = findViewById(R.id.iv_play_next)
        iv_play_pre = findViewById(R.id.iv_play_pre)
        ll_list = findViewById(R.id.ll_list)
        ll_play_sort = findViewById(R.id.ll_play_sort)
        iv_play_sort = findViewById(R.id.iv_play_sort)
        tv_play_sort = findViewById(R.id.tv_play_sort)
        tv_current_time = findViewById(R.id.tv_current_time)
        tv_all_time = findViewById(R.id.tv_all_time)

        // Registering delivers any sticky FileAudioDatasLocalBean at once, so mDatas and position
        // are filled before the startup check below reads them.
        EventBus.getDefault().register(this)
        iv_back.setOnClickListener {
            this.finish()
        }
        mSeekBar.thumbOffset = 0

        intent?.let {
            if (it.hasExtra("DATA")) {
                mIsPlayAudioDetail = it.getBooleanExtra("DATA", false)
            }
            if (it.hasExtra("INDEX")) {
                mCurrentPosition = it.getIntExtra("INDEX", 0)
            }
        }
        // Chooses the action by service status: playing pauses (passing 3), paused or STATUS_PRE
        // resumes, an error skips to the next track, and any other status restarts at
        // mCurrentPosition. When unbound, it binds and starts from index 0.
        iv_play.setOnClickListener {
            if (mIsBind) {
                if (mMusicService != null && mMusicService!!.playStatus == MusicLocalService.PlayListener.STATUS_PLAYING) {//播放中
                    iv_play.setImageResource(R.mipmap.icon_audio_item_play)
                    mMusicService?.pausePlayMusic(3)
                } else if (mMusicService != null && (mMusicService!!.playStatus == MusicLocalService.PlayListener.STATUS_PAUSE
                            || mMusicService!!.playStatus == MusicLocalService.PlayListener.STATUS_PRE)
                ) {//暂停状态
                    iv_play.setImageResource(R.mipmap.icon_audio_item_pause)
                    mMusicService?.resumePlayMusic()
                } else if (mMusicService != null && mMusicService!!.playStatus == MusicLocalService.PlayListener.STATUS_ERROR) {
                    mMusicService?.playNext()
                } else {
                    startMusicService(mCurrentPosition)
                }
            } else {
                startMusicService(0)
            }
        }

        // As with previous, pressing next while unbound binds and starts from index 0 rather than
        // advancing.
        iv_play_next.setOnClickListener {
            if (mIsBind) {
                iv_play.setImageResource(R.mipmap.icon_audio_item_pause)
                mMusicService?.playNext()
            } else {
                startMusicService(0)
            }
        }
        iv_play_pre.setOnClickListener {
            if (mIsBind) {
                iv_play.setImageResource(R.mipmap.icon_audio_item_pause)
                mMusicService?.playPre()
            } else {
                startMusicService(0)
            }
        }
        ll_list.setOnClickListener {
            showList()
        }

        // Seeks only on user drags while the player is playing or paused. Progress uses the same
        // units as the duration the service reports, because the seek bar's max is set from that
        // duration.
        mSeekBar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                val mMediaPlayer = mMusicService?.mediaPlayer
                if (mMediaPlayer != null) {
                    val mPaused = mMusicService?.playStatus == MusicLocalService.PlayListener.STATUS_PAUSE
                    if (fromUser && (mMediaPlayer.isPlaying || mPaused) && seekBar != null) {
                        mMediaPlayer.seekTo(progress);
                        mSeekBar.progress = progress;
                    }
                }
            }

            override fun onStartTrackingTouch(seekBar: SeekBar?) {
            }

            override fun onStopTrackingTouch(seekBar: SeekBar?) {
            }
        });
        // Advances to the next mode and wraps around. For example, "random" (2) becomes "onlyone"
        // (3), and "onlyone" (3) becomes 4, which wraps to 0 ("order"). A stored value missing
        // from the array gives indexOf -1, so it becomes 0 ("order").
        ll_play_sort.setOnClickListener {
            var currentSortPosition = playSortArray.indexOf(mPlaySort)
            currentSortPosition += 1
            if (currentSortPosition >= playSortArray.size) currentSortPosition = 0
            // The service is told first, then the preference is saved and the icon and label
            // refresh.
            mMusicService?.setPlaySort(playSortArray[currentSortPosition])
            mPlaySort = playSortArray[currentSortPosition]
            setPlaySortImageView()
        }
        setPlaySortImageView()
        // Playback starts only when a list exists and the requested index fits in it. Picking the
        // same track while it plays just hides loading, picking it while paused resumes, and every
        // other case starts at the index.
        if (mDatas != null && position < mDatas!!.size) {
            val index = position
            if (mIsBind && mMusicService != null) {
                if (mMusicService!!.playStatus == MusicLocalService.PlayListener.STATUS_PLAYING) {//播放中
                    if (mCurrentPosition != index) {
                        mCurrentPosition = index
                        startMusicService(index)
                    } else {
                        dismissLoading()
                    }
                } else if (mMusicService!!.playStatus == MusicLocalService.PlayListener.STATUS_PAUSE) {//暂停状态
                    if (mCurrentPosition != index) {
                        mCurrentPosition = index
                        startMusicService(index)
                    } else {
                        mMusicService?.resumePlayMusic()
                    }
                } else {
                    mCurrentPosition = index
                    startMusicService(index)
                }
            } else {
                // Binding happens only inside startMusicService, so a screen that has not
                // connected yet always takes this branch.
                mCurrentPosition = index
                startMusicService(index)
            }
        }
    }

    /**
     * "order" and "recycle" share one icon and differ only in their label. A value outside the
     * four cases leaves both views unchanged.
     */
    private fun setPlaySortImageView() {
        when (mPlaySort) {
            "order" -> {
                iv_play_sort.setImageResource(R.mipmap.icon_auido_play_recycle)
                tv_play_sort.setText("顺序播放")
            }
            "recycle" -> {
                iv_play_sort.setImageResource(R.mipmap.icon_auido_play_recycle)
                tv_play_sort.setText("列表循环")
            }
            "random" -> {
                iv_play_sort.setImageResource(R.mipmap.icon_auido_play_random)
                tv_play_sort.setText("随机播放")
            }
            "onlyone" -> {
                iv_play_sort.setImageResource(R.mipmap.icon_auido_play_only)
                tv_play_sort.setText("单曲循环")
            }
        }
    }

    /**
     * Sticky, so a list posted before this screen registered is still received.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    fun subscribeDatas(event: FileAudioDatasLocalBean) {
        mDatas = event.mDatas
        position = event.position
    }

    /**
     * 更新底部实现
     */
    fun changebottom(position: Int, status: Int, hideAdd: Boolean = false) {
        // Loading is always hidden, even when the index is out of range or no list is loaded. In
        // those cases the play button is left unchanged.
        dismissLoading()
        if (mDatas != null && position >= 0 && position < mDatas!!.size) {
            mCurrentPosition = position
            // STATUS_PLAYING and STATUS_PRE both show the pause icon, since playback is active or
            // starting. Every other status shows the play icon.
            if (status == MusicLocalService.PlayListener.STATUS_PLAYING || status == MusicLocalService.PlayListener.STATUS_PRE) {
                iv_play.setImageResource(R.mipmap.icon_audio_item_pause)
            } else {
                iv_play.setImageResource(R.mipmap.icon_audio_item_play)
            }
        }
    }

    private fun startMusicService(position: Int) {
        // Recorded before binding, so onServiceConnected can start at this index once the
        // connection exists.
        mCurrentPosition = position
        if (mIsBind) {
            // When bound, the service gets the list (an empty list if none has arrived), the index
            // and the sort mode.
            mMusicService?.setDatas(mDatas ?: arrayListOf(), position, mPlaySort)
        } else {
            val intent = Intent(this, MusicLocalService::class.java)
            intent.putExtra("DATA", mPlaySort)
            // When unbound, the sort mode travels as the "DATA" extra, and BIND_AUTO_CREATE
            // creates the service if needed. Playback starts later from onServiceConnected.
            bindService(intent, serviceConnection, BIND_AUTO_CREATE)
        }
    }

    private fun stopMusicService() {
        // runCatching absorbs the exception unbindService throws when this connection was never
        // bound.
        runCatching {
            unbindService(serviceConnection)
        }
    }

    private val serviceConnection: ServiceConnection = object : ServiceConnection {
        override fun onServiceDisconnected(name: ComponentName) {//当service异常中断时
            // Only mIsBind is cleared; mMusicService keeps its last reference.
            mIsBind = false
            LoggerUtils.d("onServiceDisconnected")
        }

        override fun onServiceConnected(name: ComponentName, service: IBinder) {
            mIsBind = true
            // Assumes the binder comes from MusicLocalService, so that its getService returns the
            // instance.
            mMusicService = (service as MusicLocalService.MusicBinder).getService()
            mMusicService?.let {
                it.setListener(object : MusicLocalService.PlayListener {
                    override fun onPlaying(data: MusicBusBean) {
                        // Status changes go through coroutineHandDataMain with this activity
                        // before changebottom runs; the other callbacks write to views directly.
                        coroutineHandDataMain(
                            this@AVAudioDetailLocalSecondActivity,
                            this@AVAudioDetailLocalSecondActivity
                        ) {
                            changebottom(data.position, data.status, data.hideAdd)
                        }
                    }

                    override fun onPlaying(currentDuration: Int, duration: Int) {
                        // Max is reset on every tick, so the seek bar tracks the duration of the
                        // current track.
                        mSeekBar.max = duration
                        mSeekBar.progress = currentDuration
                        tv_current_time.setText(TimeUtils.getTimeString(currentDuration))
                        tv_all_time.setText(TimeUtils.getTimeString(duration))
                    }

                    override fun onPausePlay() {

                    }

                    override fun onStartPre(path: String) {
                        tv_current_time.setText("正在加载中...")
                    }

                    override fun onStartPlay(data: TransferItemData, position: Int) {
                        tv_name.setText(data.fileName)
                    }

                    override fun onPlayError(error: String) {
                        tv_current_time.setText("获取文件路径失败")
                    }
                })
            }
            // A fresh session now calls startMusicService while bound, which sends the list to the
            // service. A reopened session only mirrors the service's duration, position, status
            // and track name.
            if (!mIsPlayAudioDetail) {
                startMusicService(mCurrentPosition)
            } else {
                mMusicService?.let {
                    mSeekBar.max = it.duration()
                    mSeekBar.progress = it.currentPosition()
                    tv_current_time.setText(TimeUtils.getTimeString(it.currentPosition()))
                    tv_all_time.setText(TimeUtils.getTimeString(it.duration()))
                    if (it.playStatus == MusicLocalService.PlayListener.STATUS_PLAYING) {//播放中
                        iv_play.setImageResource(R.mipmap.icon_audio_item_pause)
                    } else if (it.playStatus == MusicLocalService.PlayListener.STATUS_PAUSE) {//暂停状态
                        iv_play.setImageResource(R.mipmap.icon_audio_item_play)
                    } else if (it.playStatus == MusicLocalService.PlayListener.STATUS_ERROR) {
                        iv_play.setImageResource(R.mipmap.icon_audio_item_play)
                        // An error status shows the play icon and replaces the current-time text
                        // with a message.
                        tv_current_time.setText("播放出错")
                    }
                }
                mDatas?.let {
                    tv_name.setText(it[mCurrentPosition].fileName)
                }
            }
            LoggerUtils.d("onServiceConnected")
        }
    }


    /**
     * Opens a full-screen bottom dialog that lists mDatas. Tapping the container background or the
     * cancel icon closes it.
     */
    private fun showList() {
        val mDialog = DialogPlus.newDialog(this)
            .setContentHolder(ViewHolder(R.layout.activity_av_audio_local_item_list))
            .setGravity(Gravity.BOTTOM)
            .setCancelable(true)
            .setContentWidth(ViewGroup.LayoutParams.MATCH_PARENT)
            .setContentHeight(ViewGroup.LayoutParams.MATCH_PARENT)
            .setContentBackgroundResource(R.color.transparent)
            .create()


        val mRecyclerView = mDialog.findViewById<RecyclerView>(R.id.mRecyclerView_av)
        // With no list loaded, the adapter gets an empty list.
        val mAdapter = AudioDetailLocalAdapter(this, mDatas ?: arrayListOf(), R.layout.item_audio_detail)
        mRecyclerView?.layoutManager = WrapContentLinearLayoutManager(this)
        mRecyclerView?.adapter = mAdapter
        val llContainer = mDialog.findViewById<LinearLayout>(R.id.ll_container)
        val tvTitle = mDialog.findViewById<TextView>(R.id.tv_title)
        tvTitle?.setText("音乐列表")
        //为状态栏添加paddingTop
        llContainer?.let {
            StatusBarUtil.setPadding(this, llContainer)
        }
        llContainer?.setOnClickListener {
            mDialog.dismiss()
        }
        mDialog.findViewById<ImageView>(R.id.iv_cancel)?.let {
            it.setOnClickListener {
                mDialog.dismiss()
            }
        }
        mAdapter.setOnItemClickListener(object : AudioDetailLocalAdapter.ItemClickListener {
            override fun onItemClick(data: TransferItemData, position: Int) {
                // The loading indicator is cleared later by changebottom when the service reports,
                // or directly when the tapped track is already playing.
                showLoading(loadingStyle = LoadingStyle.NoStyle)
                // Follows the same decision as at startup: the same track while playing stays, the
                // same track while paused resumes, and anything else starts at the tapped index.
                if (mIsBind) {
                    if (mMusicService != null && mMusicService!!.playStatus == MusicLocalService.PlayListener.STATUS_PLAYING) {
                        if (mCurrentPosition != position) {
                            mCurrentPosition = position
                            startMusicService(position)
                        } else {
                            dismissLoading()
                        }
                    } else if (mMusicService != null && mMusicService!!.playStatus == MusicLocalService.PlayListener.STATUS_PAUSE) {
                        if (mCurrentPosition != position) {
                            mCurrentPosition = position
                            startMusicService(position)
                        } else {
                            mMusicService?.resumePlayMusic()
                        }
                    } else {
                        mCurrentPosition = position
                        startMusicService(position)
                    }
                } else {
                    mCurrentPosition = position
                    startMusicService(position)
                }
                // The dialog closes after every selection, whichever branch ran.
                mDialog.dismiss()
            }
        })
        mDialog.show()
    }



}

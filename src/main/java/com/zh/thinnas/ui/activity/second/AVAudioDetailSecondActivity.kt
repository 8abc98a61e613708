/*
 * Runs a full-screen audio player that binds to MusicService, hands it the track list and start
 * index, and mirrors its playback state in the title, seek bar, time labels and play button. The
 * list and start index arrive as a sticky FileAudioDatasBean over EventBus. Intent extras set the
 * current index and whether to read the running service's state instead of restarting playback.
 * Buttons call the bound service directly, or bind it first; the service reports back through
 * mServiceListener. mCurrentPosition is the index shared by the buttons, the track-list dialog,
 * the service callbacks and the collect and share observers.
 */
package com.zh.thinnas.ui.activity.second

import android.content.ClipboardManager
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.graphics.BitmapFactory
import android.os.IBinder
import android.view.Gravity
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.SeekBar
import android.widget.TextView

import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView

import cn.sharesdk.framework.Platform
import cn.sharesdk.framework.PlatformActionListener
import cn.sharesdk.onekeyshare.OnekeyShare

import com.orhanobut.dialogplus.DialogPlus
import com.orhanobut.dialogplus.ViewHolder
import com.zh.thinnas.MyApplication
import com.zh.thinnas.R
import com.zh.thinnas.base.BaseActivity
import com.zh.thinnas.db.bean.FileBean
import com.zh.thinnas.extension.coroutineHandData
import com.zh.thinnas.extension.coroutineHandDataMain
import com.zh.thinnas.extension.showToast
import com.zh.thinnas.model.FileAudioDatasBean
import com.zh.thinnas.model.MusicBusBean
import com.zh.thinnas.mvp.model.bean.LoadingStyle
import com.zh.thinnas.mvvm.VmState
import com.zh.thinnas.service.MusicService
import com.zh.thinnas.ui.adapter.AudioDetailAdapter
import com.zh.thinnas.ui.viewmodel.FileOperateViewModel
import com.zh.thinnas.ui.viewmodel.PathViewModel
import com.zh.thinnas.utils.AdapterRefresh
import com.zh.thinnas.utils.LoggerUtils
import com.zh.thinnas.utils.NameUtils
import com.zh.thinnas.utils.Preference
import com.zh.thinnas.utils.ShareAddressUtils
import com.zh.thinnas.utils.ShareUtil
import com.zh.thinnas.utils.StatusBarUtil
import com.zh.thinnas.utils.TimeUtils
import com.zh.thinnas.view.recyclerview.WrapContentLinearLayoutManager

import java.lang.ref.WeakReference
import java.util.ArrayList

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class AVAudioDetailSecondActivity : BaseActivity() {

    /**
     * Set from the boolean extra "DATA". When true, onServiceConnected copies the service's
     * duration, position and status into the views instead of calling startMusicService.
     */
    private var mIsPlayAudioDetail: Boolean = false
    private lateinit var iv_back: ImageView
    private lateinit var tv_name: TextView
    private lateinit var mSeekBar: SeekBar
    private lateinit var iv_play: ImageView
    private lateinit var iv_play_pre: ImageView
    private lateinit var iv_play_next: ImageView
    private lateinit var ll_list: LinearLayout
    private lateinit var ll_play_sort: LinearLayout
    private lateinit var tv_current_time: TextView
    private lateinit var tv_all_time: TextView
    private lateinit var iv_play_sort: ImageView
    private lateinit var tv_play_sort: TextView
    private lateinit var iv_collection: ImageView

    private lateinit var ll_collection: LinearLayout
    private lateinit var ll_share: LinearLayout
    private var mMusicService: MusicService? = null
    private var mIsBind: Boolean = false
    /**
     * Filled only by subscribeDatas. Every lookup by mCurrentPosition or position reads this list,
     * so it must be set before those run.
     */
    internal var mDatas: MutableList<FileBean>? = null
    /**
     * Start index taken from the sticky event. It is kept apart from mCurrentPosition so the
     * start-up block in initData can compare the two.
     */
    private var position: Int = 0
    /**
     * Index of the track the screen treats as current. It is first taken from the "INDEX" extra,
     * then updated by startMusicService, by changebottom when the service reports, and by list
     * taps.
     */
    internal var mCurrentPosition: Int = 0
    /**
     * The order of this list is the order the play-sort button cycles through. The strings must
     * match the cases in setPlaySortImageView.
     */
    private val playSortArray:ArrayList<String> = arrayListOf("order", "recycle", "random", "onlyone")
    /**
     * Read and written through the Preference delegate under "audio_play_sort", with "recycle" as
     * the default. Each change is passed to the service, and it is put in the bind intent.
     */
    private var mPlaySort: String by Preference("audio_play_sort", "recycle")

    internal val mFileOperateViewModel: FileOperateViewModel by lazy {
        ViewModelProvider(this).get(FileOperateViewModel::class.java)
    }

    private val mPathViewModel: PathViewModel by lazy {
        ViewModelProvider(this).get(PathViewModel::class.java)
    }

    override fun getLayoutId() = R.layout.activity_audio_item_second

    /**
     * The service is unbound before the EventBus subscription is dropped. The listener is cleared
     * last, so a still-referenced service stops calling into this screen's views.
     */
    override fun onDestroy() {
        stopMusicService()
        EventBus.getDefault().unregister(this)
        super.onDestroy()
        mMusicService?.setListener(null)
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
        ll_collection = findViewById(R.id.ll_collection)
        ll_share = findViewById(R.id.ll_share)
        iv_collection = findViewById(R.id.iv_collection)
        // EventBus hands over a matching sticky event as soon as the subscriber registers. That
        // fills mDatas and position before the start-up block further down reads them, so this
        // call has to stay ahead of that block.
        EventBus.getDefault().register(this)

        iv_back.setOnClickListener {
            finish()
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
        // Decides from the service's playStatus: 2 switches to the play icon and pauses; 3 or 6
        // switches to the pause icon and resumes; 5 moves to the next track. Any other status, or
        // a null service, restarts at mCurrentPosition.
        iv_play.setOnClickListener {
            if (mIsBind) {
                mMusicService?.let {
                    if (it.playStatus == 2) {
                        iv_play.setImageResource(R.mipmap.icon_audio_item_play)
                        mMusicService?.pausePlayMusic(3)
                        return@setOnClickListener
                    }
                    if (it.playStatus == 3 || it.playStatus == 6) {
                        iv_play.setImageResource(R.mipmap.icon_audio_item_pause)
                        mMusicService?.resumePlayMusic()
                        return@setOnClickListener
                    }
                }
                if (mMusicService != null && mMusicService!!.playStatus == 5) {
                    mMusicService?.playNext()
                    return@setOnClickListener
                }
                startMusicService(mCurrentPosition)
            } else {
                // Unbound, a tap binds the service from index 0. startMusicService also resets
                // mCurrentPosition to 0, and onServiceConnected then starts that track.
                startMusicService(0)
            }
        }

        // Next and previous set the pause icon straight away, before the service has reported
        // anything. Unbound, they bind from index 0 like the play button.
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

        mSeekBar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                mMusicService?.let {
                    val mediaPlayer = it.mediaPlayer
                    mediaPlayer?.let {
                        // Only user drags seek, and only while the player is playing or paused.
                        // Progress is in the same units as the service's duration, because
                        // onPlaying sets max to that value.
                        if (fromUser) {
                            if ((it.isPlaying || mMusicService?.playStatus == 3) && seekBar != null) {
                                it.seekTo(progress)
                                // The seek bar's progress is set again here to match the value
                                // just sought to.
                                mSeekBar.progress = progress
                            }
                        }
                    }
                }
            }

            override fun onStartTrackingTouch(seekBar: SeekBar?) {
            }

            override fun onStopTrackingTouch(seekBar: SeekBar?) {
            }
        })

        // Moves to the next entry of playSortArray and wraps at the end. For example, "random" is
        // index 2 and becomes 3, "onlyone"; "onlyone" becomes 4, which wraps to 0, "order". A
        // stored value not in the list gives indexOf -1, so it becomes 0, "order".
        ll_play_sort.setOnClickListener {
            var index = playSortArray.indexOf(mPlaySort)
            index += 1
            if (index >= playSortArray.size) {
                index = 0
            }
            // With no bound service only the stored preference changes. The next bind then passes
            // it to the service through the intent extra.
            mMusicService?.setPlaySort(playSortArray[index])
            mPlaySort = playSortArray[index]
            setPlaySortImageView()
        }

        setPlaySortImageView()

        // Acts on the current track's isCollected flag: 0 asks to collect and 1 asks to uncollect,
        // and any other value does nothing. The outcome comes back through the mCollected and
        // mRemoveCollected observers in viewModelObserver.
        ll_collection.setOnClickListener {
            if (mDatas != null) {
                val fileBean = mDatas!![mCurrentPosition]
                if (fileBean.isCollected == 0) {
                    mFileOperateViewModel.doCollected(fileBean)
                } else if (fileBean.isCollected == 1) {
                    mFileOperateViewModel.doRemoveCollected(fileBean)
                }
            }
        }

        //分享
        ll_share.setOnClickListener {
            mDatas?.let {
                // The view model goes to ShareUtil wrapped in a WeakReference. The share results
                // then come back through the mAddShareUrl and mShare observers.
                ShareUtil.operateShare(this, WeakReference(mFileOperateViewModel), it[mCurrentPosition])
            }
        }


        // Runs only if the sticky event supplied a list and its position is below the list's size.
        // It follows the same rules as a tap in showList. With status 2, the same index only
        // clears the loading indicator. With status 3, the same index resumes. Any other case
        // restarts at the event's position.
        if (mDatas != null && this.position < mDatas?.size!!) {
            val position = this.position
            if (mIsBind) {
                val service = mMusicService
                if (service != null && service.playStatus == 2) {
                    if (mCurrentPosition != position) {
                        mCurrentPosition = position
                        this.startMusicService(position)
                    } else {
                        dismissLoading()
                    }
                } else {
                    mMusicService?.let {
                        if (it.playStatus == 3) {
                            if (mCurrentPosition != position) {
                                mCurrentPosition = position
                                this.startMusicService(position)
                            } else {
                                mMusicService?.resumePlayMusic()
                            }
                        } else {
                            mCurrentPosition = position
                            this.startMusicService(position)
                        }
                    } ?: let {
                        mCurrentPosition = position
                        this.startMusicService(position)
                    }
                }
            } else {
                mCurrentPosition = position
                this.startMusicService(position)
            }
            mDatas?.let {
                // Sets the collect icon from the starting track before the service reports
                // anything.
                refreshCollection(it[position])
            }
        }
        viewModelObserver()
    }

    /**
     * Sticky and main-thread delivery mean a list posted before this screen opened still arrives,
     * on the UI thread, at registration.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    fun subscribeDatas(event: FileAudioDatasBean) {
        this.mDatas = event.mDatas as MutableList<FileBean>?
        this.position = event.position
    }

    /**
     * Called for each status report from the service. The loading indicator is cleared even when
     * the position is out of range, but the index and icon change only for a valid position. For
     * example, status 6 at index 1 of a 3-track list sets mCurrentPosition to 1 and shows the
     * pause icon. hideAdd is accepted but not read.
     */
    fun changebottom(position: Int, status: Int, hideAdd: Boolean = false) {
        dismissLoading()
        mDatas?.let {
            if (position in 0 until it.size) {
                mCurrentPosition = position
                if (status == 2 || status == 6) {
                    iv_play.setImageResource(R.mipmap.icon_audio_item_pause)
                } else {
                    iv_play.setImageResource(R.mipmap.icon_audio_item_play)
                }
            }
        }
    }

    /**
     * Maps each stored mode to an icon and label. "order" shares the "recycle" icon and differs
     * only in its label. A value not listed here leaves the views as they are.
     */
    private fun setPlaySortImageView() {
        when (mPlaySort) {
            "order" -> {
                iv_play_sort.setImageResource(R.mipmap.icon_auido_play_recycle)
                tv_play_sort.text = "顺序播放"
            }
            "onlyone" -> {
                iv_play_sort.setImageResource(R.mipmap.icon_auido_play_only)
                tv_play_sort.text = "单曲循环"
            }
            "recycle" -> {
                iv_play_sort.setImageResource(R.mipmap.icon_auido_play_recycle)
                tv_play_sort.text = "列表循环"
            }
            "random" -> {
                iv_play_sort.setImageResource(R.mipmap.icon_auido_play_random)
                tv_play_sort.text = "随机播放"
            }
        }
    }

    /**
     * Two paths, both needing mCurrentPosition set first. When bound, the service gets the list
     * (or an empty list), the index and the play sort at once. When not bound, only a bind is
     * started, carrying the play sort. onServiceConnected then calls this method again with the
     * stored mCurrentPosition, so the index is not lost while the bind is pending.
     */
    private fun startMusicService(position: Int) {
        this.mCurrentPosition = position
        if (mIsBind) {
            mMusicService?.setDatas(mDatas ?: mutableListOf(), position, mPlaySort)
        } else {
            val intent = Intent(this, MusicService::class.java)
            intent.putExtra("DATA", mPlaySort)
            bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE)
        }
    }

    private fun stopMusicService() {
        // unbindService throws if this connection is not bound. runCatching swallows that, so
        // onDestroy continues either way.
        runCatching {
            unbindService(serviceConnection)
        }
    }

    private val mServiceListener = object : MusicService.PlayListener {
        override fun onStartPlay(data: FileBean, position: Int) {
            tv_name.text = data.fileName
            refreshCollection(data)
        }

        // Max is reset on every tick, so seek-bar progress stays in the same units the service
        // uses. That lets the user drag handler pass progress straight to seekTo.
        override fun onPlaying(currentDuration: Int, duration: Int) {
            mSeekBar.max = duration
            mSeekBar.progress = currentDuration
            tv_current_time.text = TimeUtils.getTimeString(currentDuration)
            tv_all_time.text = TimeUtils.getTimeString(duration)
        }

        // Forwards the reported position and status to changebottom through coroutineHandDataMain.
        override fun onPlaying(data: MusicBusBean) {
            coroutineHandDataMain({
                changebottom(data.position, data.status, data.hideAdd)
            })
        }

        override fun onPausePlay() {

        }

        override fun onStartPre(path: String) {
            // The current-time label shows a loading message until the next onPlaying tick
            // overwrites it.
            tv_current_time.text = "正在加载中..."

        }

        override fun onPlayError(error: String) {
            // The error string is not shown; the time label gets a fixed failure message instead.
            tv_current_time.text = "获取文件路径失败"
        }
    }

    private val serviceConnection = object : ServiceConnection {
        override fun onServiceConnected(name: ComponentName, service: IBinder) {
            // mIsBind becomes true before startMusicService runs below. That call therefore takes
            // the setDatas path instead of binding again.
            mIsBind = true
            (service as MusicService.MusicBinder).service.let {
                mMusicService = it
                // The service is given this screen's PathViewModel and then the listener. Both are
                // in place before any playback request is sent.
                mMusicService?.setPresenter(mPathViewModel)
            }
            mMusicService?.setListener(mServiceListener)
            if (!mIsPlayAudioDetail) {
                startMusicService(mCurrentPosition)
            } else {
                mMusicService?.let {
                    mSeekBar.max = it.duration()
                    mSeekBar.progress = it.currentPosition()
                    tv_current_time.text = TimeUtils.getTimeString(it.currentPosition())
                    tv_all_time.text = TimeUtils.getTimeString(it.duration())
                    // Status 1, 2 or 6 shows the pause icon. Status 3 or 4 shows the play icon.
                    // Status 5 shows the play icon plus an error label. Any other value leaves the
                    // icon as it is.
                    when (it.playStatus) {
                        1,
                        2,
                        6 -> iv_play.setImageResource(R.mipmap.icon_audio_item_pause)
                        3,
                        4 -> iv_play.setImageResource(R.mipmap.icon_audio_item_play)
                        5 -> {
                            iv_play.setImageResource(R.mipmap.icon_audio_item_play)
                            tv_current_time.text = "播放出错"
                        }
                    }
                }
                mDatas?.let {
                    // The title is set here because this path sends no new start request, so there
                    // may be no onStartPlay callback to set it.
                    tv_name.text = it[mCurrentPosition].fileName
                }
            }
            LoggerUtils.d("onServiceConnected")
        }

        override fun onServiceDisconnected(name: ComponentName) {
            // Only the flag is cleared; mMusicService keeps its last reference. Taps that check
            // mIsBind will then bind again.
            mIsBind = false
            LoggerUtils.d("onServiceDisconnected")
        }
    }

    /**
     * Builds a bottom dialog listing mDatas, or an empty list if there is none. Each view lookup
     * is nullable, so a missing view only skips its setup. Tapping the outer container or the
     * cancel icon closes the dialog.
     */
    private fun showList() {

        val dialog = DialogPlus.newDialog(this).setContentHolder(ViewHolder(R.layout.activity_av_audio_item_list))
                .setGravity(Gravity.BOTTOM)
                .setCancelable(true)
                .setContentWidth(ViewGroup.LayoutParams.MATCH_PARENT)
                .setContentHeight(ViewGroup.LayoutParams.MATCH_PARENT)
                .setContentBackgroundResource(R.color.transparent)
                .create()

        val mRecyclerViewAVScrn = dialog.findViewById(R.id.mRecyclerView_av) as RecyclerView?
        val mAdapter = AudioDetailAdapter(this, mDatas
                ?: mutableListOf(), R.layout.item_audio_detail)
        mRecyclerViewAVScrn?.layoutManager = WrapContentLinearLayoutManager(this)
        mRecyclerViewAVScrn?.adapter = mAdapter
        val ll_container = dialog.findViewById(R.id.ll_container) as LinearLayout?
        val title = dialog.findViewById(R.id.tv_title) as TextView?
        title?.let {
            it.text = "音乐列表"
        }

        ll_container?.let {
            StatusBarUtil.setPadding(this, it)
        }

        ll_container?.setOnClickListener {
            dialog.dismiss()
        }
        dialog.findViewById(R.id.iv_cancel)?.setOnClickListener {
            dialog.dismiss()
        }


        mAdapter.setOnItemClickListener(object : AudioDetailAdapter.ItemClickListener {
            // The loading indicator is cleared here only when the tapped track is already current
            // with status 2. In the other cases it stays until changebottom runs on the service's
            // report. Every path closes the dialog.
            override fun onItemClick(data: FileBean, position: Int) {

                showLoading(loadingStyle = LoadingStyle.NoStyle)
                if (mIsBind) {
                    mMusicService?.let {
                        if (it.playStatus == 2) {
                            if (mCurrentPosition != position) {
                                mCurrentPosition = position
                                startMusicService(position)
                            } else {
                                dismissLoading()
                            }
                            dialog.dismiss()
                            return
                        }
                    }

                    mMusicService?.let {
                        if (it.playStatus == 3) {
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
                    } ?: let {
                        mCurrentPosition = position
                        startMusicService(position)
                    }
                } else {
                    mCurrentPosition = position
                    startMusicService(position)
                }
                dialog.dismiss()
            }
        })
        dialog.show()
    }

    // 刷新收藏图标状态
    internal fun refreshCollection(data: FileBean) {
        if (data.isCollected == 0) {
            iv_collection.setImageResource(R.mipmap.icon_audio_item_collection)
        } else if (data.isCollected == 1) {
            iv_collection.setImageResource(R.mipmap.icon_video_collection_success)
        }
    }

    /**
     * Registers four observers tied to this activity's lifecycle. Each handles Loading, Success
     * and Error, and wraps its work in runCatching, so an exception in a handler is swallowed
     * rather than crashing the screen.
     */
    private fun viewModelObserver() {

        mFileOperateViewModel.mCollected.observe(this, Observer { resultState ->
            runCatching {
                when (resultState) {
                    is VmState.Loading -> {
                        showLoading(loadingStyle = LoadingStyle.DialogStyle)
                    }
                    is VmState.Success -> {
                        val fileList = resultState.data
                        mDatas?.let {
                            val fileBean = it[mCurrentPosition]
                            // The result is applied only when the first returned bean's id matches
                            // the current track. A reply for another track, such as after
                            // skipping, is ignored apart from clearing the loading dialog.
                            if (fileList.fileBeans != null && !fileList.fileBeans.isEmpty()) {
                                if (fileBean.getFileId() == fileList.fileBeans[0].fileId) {
                                    // The first block updates the local list through
                                    // AdapterRefresh.setCollected. The second shows the toast,
                                    // marks the returned bean as collected and redraws the icon
                                    // from it.
                                    coroutineHandData({
                                        val needChangeList = mutableListOf<FileBean>()
                                        needChangeList.add(fileBean)
                                        AdapterRefresh.setCollected(needChangeList, null, null, fileList.fileBeans)
                                    }, {
                                        showToast("收藏成功")
                                        val bean = fileList.fileBeans[0] as FileBean
                                        bean.isCollected = 1
                                        refreshCollection(bean)
                                    })
                                }
                            }
                        }
                        dismissLoading()
                    }
                    is VmState.Error -> {
                        showToast(resultState.error.errorMsg)
                        val error = resultState.error
                        dismissLoading()
                    }
                }
            }
        })

        mFileOperateViewModel.mRemoveCollected.observe(this, Observer { resultState ->
            runCatching {
                when (resultState) {
                    is VmState.Loading -> {
                        showLoading(loadingStyle = LoadingStyle.DialogStyle)
                    }
                    is VmState.Success -> {
                        val fileList = resultState.data
                        // Same matching rule as the collect observer, but it clears the flag to 0
                        // through AdapterRefresh.setRemoveCollected.
                        mDatas?.let {
                            val fileBean = it[mCurrentPosition]
                            if (fileList.fileBeans != null && !fileList.fileBeans.isEmpty()) {
                                if (fileBean.getFileId() == fileList.fileBeans[0].fileId) {
                                    coroutineHandData({
                                        val needChangeList = mutableListOf<FileBean>()
                                        needChangeList.add(fileBean)
                                        AdapterRefresh.setRemoveCollected(needChangeList, null, null, fileList.fileBeans)
                                    }, {
                                        showToast("移除收藏成功")
                                        val bean = fileList.fileBeans[0] as FileBean
                                        bean.isCollected = 0
                                        refreshCollection(bean)
                                    })
                                }
                            }
                        }
                        dismissLoading()
                    }
                    is VmState.Error -> {
                        showToast(resultState.error.errorMsg)
                        val error = resultState.error
                        dismissLoading()
                    }
                }
            }
        })
        mFileOperateViewModel.mAddShareUrl.observe(this, Observer { resultState ->
            runCatching {
                when (resultState) {
                    is VmState.Loading -> {
                        showLoading(loadingStyle = LoadingStyle.DialogStyle)
                    }
                    is VmState.Success -> {
                        val bean = resultState.data
                        // 可以直接调用 SDK 显示分享列表，也可以编辑分享内容后显示
                        if (bean.mobBean.type == "wx" || bean.mobBean.type == "monents" || bean.mobBean.type == "collection") {
                            val oks = OnekeyShare()
                            oks.setDisappearShareToast(true)
                            oks.disableSSOWhenAuthorize()
                            oks.setPlatform(ShareUtil.map[bean.mobBean.type])
                            oks.setSilent(true)
                            // The title wraps the name returned by NameUtils.getShareTitle. The
                            // text uses the share description, or the file name when the
                            // description is null.
                            oks.setTitle("我用ThinNAS发给你《" + NameUtils.getShareTitle(bean.fileBean.fileName) + "》，邀请你私密分享！")
                            oks.setText(bean.shareEntity.shareDes ?: bean.fileBean.fileName)
                            oks.setImageData(BitmapFactory.decodeResource(resources, R.mipmap.ic_logo))
                            oks.setUrl(ShareAddressUtils.shareUrl(bean))
                            oks.setCallback(object : PlatformActionListener {
                                override fun onComplete(platform: Platform, i: Int, hashMap: HashMap<String, Any>) {
                                    LoggerUtils.d("分享成功")
                                }

                                override fun onCancel(platform: Platform, i: Int) {
                                    LoggerUtils.d("分享取消")
                                }

                                override fun onError(platform: Platform, i: Int, throwable: Throwable) {
                                    showToast("失败")
                                    LoggerUtils.d("分享失败")
                                }
                            })
                            oks.show(MyApplication.context)
                        } else {
                            // The clipboard service is looked up only the first time and then kept
                            // in mClipboardManager for later shares.
                            if (mClipboardManager == null) {
                                //粘贴板
                                mClipboardManager = (getSystemService(Context.CLIPBOARD_SERVICE)
                                        ?: throw NullPointerException(
                                                "null cannot be cast to non-null type android.content.ClipboardManager")) as ClipboardManager
                            }
                            // The QR dialog shows once the loading dialog has gone.
                            afterLoading { ShareUtil.setShare(this, mClipboardManager, bean.fileBean, bean.mobBean, bean.shareEntity) }
                        }
                        dismissLoading()
                    }
                    is VmState.Error -> {
                        showToast(resultState.error.errorMsg)
                        val error = resultState.error
                        dismissLoading()
                    }
                }
            }
        })
        mFileOperateViewModel.mShare.observe(this, Observer { resultState ->
            runCatching {
                when (resultState) {
                    is VmState.Loading -> {
                        showLoading(loadingStyle = LoadingStyle.DialogStyle)
                    }
                    is VmState.Success -> {
                        val bean = resultState.data
                        // The result and a WeakReference to the view model go to
                        // ShareUtil.showShareTime. Its follow-up request then comes back through
                        // one of the observers above.
                        ShareUtil.showShareTime(this, WeakReference(mFileOperateViewModel), bean.fileBean, bean.mobBean, bean.data)
                        dismissLoading()
                    }
                    is VmState.Error -> {
                        showToast(resultState.error.errorMsg)
                        val error = resultState.error
                        dismissLoading()
                    }
                }
            }
        })

    }

}

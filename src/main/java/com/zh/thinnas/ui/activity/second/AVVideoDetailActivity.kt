/*
 * Plays a list of video files in a libVLC MediaPlayer drawn on a SurfaceView, with portrait and
 * landscape layouts, gesture control of volume, brightness and position, and dialogs for ratio,
 * speed, playlist and file actions. A sticky FileVideoDatasBean event fills mDatas and mPosition.
 * initPlayer, playVideo and changeVideo resolve the file's real path through
 * SpaceFileRealPathUtils, then build a Media from URLUtils.getFilePathUrl. Player events drive the
 * UI, and TimeChanged posts MSG_UPDATE_PROGRESS so the handler copies time and length into both
 * seek bars. The same file can be cast through LelinkSourceSDK to a browsed device, and a ticker
 * reports viewing time to LogViewModel until onDestroy.
 */
package com.zh.thinnas.ui.activity.second

import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.SystemClock
import android.text.TextUtils
import android.view.Gravity
import android.view.SurfaceView
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.SeekBar
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import coil.Coil
import coil.load
import coil.request.ImageRequest
import com.badoo.mobile.util.WeakHandler
import com.blankj.utilcode.util.BarUtils
import com.gyf.immersionbar.BarHide
import com.gyf.immersionbar.ImmersionBar
import com.hpplay.sdk.source.api.LelinkPlayerInfo
import com.hpplay.sdk.source.api.LelinkSourceSDK
import com.hpplay.sdk.source.bean.MediaAssetBean
import com.hpplay.sdk.source.browse.api.LelinkServiceInfo
import com.orhanobut.dialogplus.DialogPlus
import com.orhanobut.dialogplus.ViewHolder
import com.zh.thinnas.MyApplication
import com.zh.thinnas.R
import com.zh.thinnas.base.BaseActivity
import com.zh.thinnas.db.bean.FileBean
import com.zh.thinnas.dlna.CastManager
import com.zh.thinnas.dlna.DeviceManager
import com.zh.thinnas.dlna.IUIUpdateListener
import com.zh.thinnas.extension.coroutineHandDataIo
import com.zh.thinnas.extension.showToast
import com.zh.thinnas.model.FileVideoDatasBean
import com.zh.thinnas.mvp.model.bean.LoadingStyle
import com.zh.thinnas.ui.adapter.AudioDetailAdapter
import com.zh.thinnas.ui.adapter.BottomLableAdapter
import com.zh.thinnas.ui.adapter.DialogTvAdapter
import com.zh.thinnas.ui.adapter.bean.BottomLabelEntity
import com.zh.thinnas.ui.adapter.bean.OperationEntity
import com.zh.thinnas.ui.viewmodel.FileOperateViewModel
import com.zh.thinnas.ui.viewmodel.LogViewModel
import com.zh.thinnas.ui.viewmodel.PathViewModel
import com.zh.thinnas.utils.CheckFileType
import com.zh.thinnas.utils.DateUtils
import com.zh.thinnas.utils.DecimalFormatUtils
import com.zh.thinnas.utils.DeleteUtils
import com.zh.thinnas.utils.DialogTipUtil
import com.zh.thinnas.utils.LoadPathUtils
import com.zh.thinnas.utils.LoggerUtils
import com.zh.thinnas.utils.MarkUtils
import com.zh.thinnas.utils.NameUtils
import com.zh.thinnas.utils.OperationUtil
import com.zh.thinnas.utils.RenameUtils
import com.zh.thinnas.utils.ScreenUtil
import com.zh.thinnas.utils.ShareUtil
import com.zh.thinnas.utils.SpaceFileRealPathUtils
import com.zh.thinnas.utils.StartActivityUtils
import com.zh.thinnas.utils.StatusBarUtil
import com.zh.thinnas.utils.TimeUtils
import com.zh.thinnas.utils.TransferItemDataUtils
import com.zh.thinnas.utils.URLUtils
import com.zh.thinnas.view.GestureView
import com.zh.thinnas.view.MultipleStatusView
import com.zh.thinnas.view.recyclerview.WrapContentLinearLayoutManager
import com.zh.thinnas.mvvm.vmObserver
import java.io.File
import java.lang.ref.WeakReference
import java.util.Collections
import kotlinx.coroutines.channels.ReceiveChannel
import kotlinx.coroutines.channels.ticker
import kotlinx.coroutines.launch
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.videolan.libvlc.IVLCVout
import org.videolan.libvlc.Media
import org.videolan.libvlc.MediaPlayer

/**
 * Listens to libVLC player events and to new video layouts, so the activity learns the decoded
 * frame size and resizes its own surface. State lives in mutable fields shared by click handlers,
 * gesture callbacks, player events and lifecycle methods. Every method that indexes mDatas with
 * mPosition assumes the index was set and is in range first.
 */
class AVVideoDetailActivity : BaseActivity(), MediaPlayer.EventListener, IVLCVout.OnNewVideoLayoutListener {

    /**
     * All lateinit views are assigned in initData; touching any of them earlier, including from
     * statusBar, throws UninitializedPropertyAccessException.
     */
    lateinit var tv_title: TextView
    lateinit var tv_header_title: TextView
    lateinit var iv_cover: ImageView
    private lateinit var iv_play: ImageView

    private lateinit var tv_current_time: TextView
    /**
     * Progress bar of the portrait playing bar. Its max and progress are the player's length and
     * time in milliseconds cast to Int, and it shares one change listener with mSeekBar_big so
     * both stay in step.
     */
    private lateinit var mSeekBar: SeekBar//小
    private lateinit var tv_all_time: TextView
    lateinit var tv_header_des: TextView
    lateinit var tv_header_des_active: TextView
    private lateinit var ll_toolbar_container: LinearLayout
    private lateinit var toolbar: Toolbar
    private lateinit var ll_scale: LinearLayout
    private lateinit var iv_setting: ImageView
    private lateinit var ll_bottom: LinearLayout
    /**
     * Top control row of full-screen mode; showOrHide makes it visible only in landscape while the
     * controls are shown and unlocked.
     */
    private lateinit var ll_video_top: LinearLayout//大顶部
    private lateinit var iv_back: ImageView
    private lateinit var iv_small_back: ImageView
    private lateinit var iv_fullScreen: ImageView
    private lateinit var ll_fullScreen: LinearLayout
    private lateinit var rl_bottom_playing: RelativeLayout
    private lateinit var iv_play_pre: ImageView//上一个

    private lateinit var iv_play_next: ImageView//下一个
    /**
     * Receives taps and swipes over the video; showOrHide turns its handling off with
     * setLockEnable(false) while locked and back on with true otherwise.
     */
    private lateinit var gestureview: GestureView
    //是否锁定屏幕
    private var mIsLock = false
    private lateinit var iv_lock: ImageView
    private lateinit var iv_center_status: ImageView
    /**
     * Set to 1 once statusBar has run and to 2 when showOrbar hides the status bar in landscape.
     */
    private var mIsFistStatusBarFlag: Int = 0
    /**
     * Cached bar heights used by the portrait branch of updateVideoSurfaces; 0 means not measured
     * yet.
     */
    private var mStatusHeight: Int = 0
    /**
     * Decoded frame size reported by onNewVideoLayout. Both stay 0 until the first callback, and
     * with 0 the best-fit branch of updateVideoSurfaces stops at its invalid-size check.
     */
    private var mVideoHeight = 0
    private var mVideoWidth = 0
    /**
     * Video size after applying the chosen scale mode, before it is fitted into the window.
     */
    private var mVideoHeightScale: Int = 0
    private var mVideoWidthScale: Int = 0
    //默认是否播放结束
    private var mIsPlayFinish = false
    private var mActionBarHeight: Int = 0
    private lateinit var tv_volume_briness: TextView
    private lateinit var iv_volume_briness: ImageView
    private lateinit var ll_volume_briness: LinearLayout
    private lateinit var tv_tip_play_progress: TextView
    private lateinit var ll_more_playing: LinearLayout
    private lateinit var iv_toTv: ImageView
    private lateinit var ll_list: LinearLayout
    private lateinit var ll_share: LinearLayout
    private lateinit var iv_fullScreen_playing: ImageView
    private lateinit var ll_fullScreen_playing: LinearLayout
    private lateinit var iv_loading: ImageView

    //默认是否在后台时暂停
    private var mBackPause: Boolean = false

    //默认是否刚启动时暂停
    private var mPassivePause = false

    /**
     * Playlist delivered by the sticky event. mPosition indexes it; the next and previous handlers
     * keep it within 0..size-1, and the list dialog sets it to the tapped row.
     */
    var mDatas: List<FileBean>? = null

    // 当前播放快所处的位置，可以通过这个属性控制上一个和下一个
    var mPosition = 0

    /**
     * Target device for casting. It is set by a tap in the device dialog or by onConnect, cleared
     * by onDisconnect, and copied to DeviceManager.sInstance.selectInfo on both callbacks. While
     * it is null, startPlayMedia only shows a toast.
     */
    var mSelectInfo: LelinkServiceInfo? = null

    /**
     * Assigned the first time showTvDialog binds the SDK; onDestroy uses it to drop mUIListener.
     */
    private var mConnectManager: DeviceManager? = null

    private fun getMPathViewModel(): PathViewModel = mPathViewModelDelegate.value

    /**
     * Found cast devices. The same list instance is handed to DialogTvAdapter, so additions in
     * updateBrowseAdapter appear after notifyDataSetChanged without copying. Duplicates are
     * skipped through contains, which relies on LelinkServiceInfo equality.
     */
    private var mDevices: MutableList<LelinkServiceInfo> = Collections.synchronizedList(mutableListOf())

    /**
     * elapsedRealtime of the last processed device update; onUpdateDevices ignores updates that
     * arrive within 1000 ms of it.
     */
    private var lastRefreshTime = 0L
    private var currentTime = 0L

    /**
     * Becomes true in onBindSuccess. From then on showTvDialog browses instead of binding again,
     * and onDestroy unbinds only when it is set.
     */
    private var mBindToTvFlag = false
    /**
     * Browse attempts since the last refresh; tvStartBrowse starts a browse only while the
     * incremented count is below 3.
     */
    private var mStartBrowseCount = 0//尝试获取设备次数

    /**
     * Adapter and status view of the cast dialog. They are created together with mTvDialogPlus and
     * are null until then, so the SDK callbacks reach them only through safe calls.
     */
    private var mDialogTvAdapter: DialogTvAdapter? = null
    private var mTvRefreshLoading: Animation? = null
    private var mTvMultipleStatusView: MultipleStatusView? = null
    /**
     * Built once by showTvDialog and reused on later openings; onDestroy dismisses it and sets it
     * to null.
     */
    private var mTvDialogPlus: DialogPlus? = null

    private var mScreencode: String? = null

    /**
     * True until the first tick, so the first report is sent with type 0 and later ones with type
     * 1.
     */
    private var mIsStartStatisticsTimes = true
    /**
     * Scale modes kept in CURRENT_SIZE; updateVideoSurfaces turns each one into a target box
     * before fitting it to the window.
     */
    private var SURFACE_BEST_FIT = 0
    private val SURFACE_FILL = 1
    private val SURFACE_16_9 = 2
    private val SURFACE_4_3 = 3
    //根据当前屏幕大小更新Surface的大小
    private var CURRENT_SIZE = SURFACE_BEST_FIT
    //设置播放时长
    private var mCurrentPositionTime: Long = 0
    /**
     * Playback length in milliseconds, set by updateVideoProgress. The position beside it is
     * refreshed by pause and updateVideoProgress, read by the seek listener and play taps, and
     * both reset to 0 on the Stopped event.
     */
    private var mAllTime: Long = 0
    /**
     * Label adapters last passed to the add and delete callbacks of showOperation.
     */
    var mBottomLableAdapterDelete: BottomLableAdapter? = null
    var mBottomLableAdapterAdd: BottomLableAdapter? = null
    //是否显示控制面板
    private var mShowFlag = true
    private lateinit var mSeekBar_big: SeekBar
    /**
     * The only message the handler acts on; it runs updateVideoProgress. It is sent on each
     * TimeChanged event and after a gesture seek, and removed on pause, on the Paused event and
     * during a progress drag.
     */
    private val MSG_UPDATE_PROGRESS = 1
    //本地媒体播放器
    private var mMediaPlayer: MediaPlayer? = null
    /**
     * Video output of mMediaPlayer, fetched in initPlayer and playVideo; updateVideoSurfaces
     * passes the fitted size to it.
     */
    private var mVlcVout: IVLCVout? = null
    private lateinit var top_surfaceview: SurfaceView
    /**
     * Set to top_surfaceview by the sticky event. Until then initPlayer, playVideo and changeVideo
     * return before attaching or loading anything.
     */
    private var mSurfaceView: SurfaceView? = null
    /**
     * Media built for the current file. Each load replaces it and releases this reference right
     * after handing the Media to the player.
     */
    private var mMedia: Media? = null
    //标记小视频切换过
    private var mRemoveFileBean: FileBean? = null

    /**
     * Speed picked in showRate. It is kept even when there is no player, and the showMore label
     * displays it.
     */
    private var mRate = 1.0f
    private lateinit var ll_video_rate: LinearLayout
    private lateinit var ll_list_playing: LinearLayout

    // 产生一个单位时间为5分钟的通道
    private val tickerChannel: ReceiveChannel<Unit> = ticker(delayMillis = 5 * 60 * 1000L, initialDelayMillis = 0)

    //是否在静止状态的时候点击了播放或者暂停
    private var mIsClickPlaying = false


    fun getMFileOperateViewModel(): FileOperateViewModel = mFileOperateViewModelDelegate.value
    private fun getMLogViewModel(): LogViewModel = mLogViewModelDelegate.value

    /**
     * Makes the status bar transparent with light icons and pads ll_toolbar_container through
     * StatusBarUtil.setPadding. ll_toolbar_container is assigned in initData, so this works only
     * when the base class calls initData before statusBar.
     */
    override fun statusBar() {
        //状态栏透明
        ImmersionBar.with(this).transparentStatusBar().statusBarDarkFont(false).init()
        mIsFistStatusBarFlag = 1
        StatusBarUtil.setPadding(this, ll_toolbar_container)
    }

    /**
     * requestWindowFeature is accepted only before the content view is set, so it comes before
     * super.onCreate. After that, timeStatistics starts the viewing-time reports and
     * viewModelObserver hooks up the file-operation results.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE)
        super.onCreate(savedInstanceState)
        timeStatistics()
        viewModelObserver()
    }

    /**
     * Observes every file-operation result with the same vmObserver setup: dialog-style loading,
     * toasts, and observers tied to this activity's lifecycle. Adding an operation to
     * FileOperateViewModel needs a matching line here for its result to show.
     */
    private fun viewModelObserver() = with(getMFileOperateViewModel()){
        mUserMark.observe(this@AVVideoDetailActivity, vmObserver(data=mUserMark,activity = this@AVVideoDetailActivity,isShowToast = true,activityLifeSync = true,loadingStyle = LoadingStyle.DialogStyle))//收藏
        mClearUserMark.observe(this@AVVideoDetailActivity, vmObserver(data=mClearUserMark,activity = this@AVVideoDetailActivity,isShowToast = true,activityLifeSync = true,loadingStyle = LoadingStyle.DialogStyle))//已收藏清空
        mCollected.observe(this@AVVideoDetailActivity, vmObserver(data=mCollected,activity = this@AVVideoDetailActivity,isShowToast = true,activityLifeSync = true,loadingStyle = LoadingStyle.DialogStyle))//收藏列表
        mRemoveCollected.observe(this@AVVideoDetailActivity, vmObserver(data=mRemoveCollected,activity = this@AVVideoDetailActivity,isShowToast = true,activityLifeSync = true,loadingStyle = LoadingStyle.DialogStyle))//取消收藏
        mDeleteFileList.observe(this@AVVideoDetailActivity, vmObserver(data=mDeleteFileList,activity = this@AVVideoDetailActivity,isShowToast = true,activityLifeSync = true,loadingStyle = LoadingStyle.DialogStyle))//删除文件
        mRenameFile.observe(this@AVVideoDetailActivity, vmObserver(data=mRenameFile,activity = this@AVVideoDetailActivity,isShowToast = true,activityLifeSync = true,loadingStyle = LoadingStyle.DialogStyle))//重命名文件
        mAddShareUrl.observe(this@AVVideoDetailActivity, vmObserver(data=mAddShareUrl,activity = this@AVVideoDetailActivity,isShowToast = true,activityLifeSync = true,loadingStyle = LoadingStyle.DialogStyle))//分享
        mShare.observe(this@AVVideoDetailActivity, vmObserver(data=mShare,activity = this@AVVideoDetailActivity,isShowToast = true,activityLifeSync = true,loadingStyle = LoadingStyle.DialogStyle))//分享
    }

    /**
     * Casts the current file. It needs mSelectInfo and an entry at mPosition, builds the play URL
     * the same way local playback does, and hands it to playMediaByUrl with the file's name,
     * extension, md5 and head data. If anything throws, the exception is printed and nothing is
     * cast.
     */
    private fun startPlayMedia() {
        runCatching {
            if (mSelectInfo == null) {
                showToast("请选择接设备")
                return
            }

            var url: String

            val bean: FileBean? = mDatas?.get(mPosition)
            bean ?: return

            url = URLUtils.getFilePathUrl(bean)
            val lelinkPlayerInfo = LelinkPlayerInfo()

            lelinkPlayerInfo.url = url
            lelinkPlayerInfo.type = 102
            val mediaAssetBean = MediaAssetBean()
            coroutineHandDataIo(this) {
                mediaAssetBean.title = bean.fileName
                mediaAssetBean.suffix = bean.ext
                mediaAssetBean.mime = bean.ext
                mediaAssetBean.play_url = url
                mediaAssetBean.md5 = bean.md5
                mediaAssetBean.codes = bean.fileHeadData
                LelinkSourceSDK.getInstance()?.playMediaByUrl(lelinkPlayerInfo, mediaAssetBean)

            }
        }.exceptionOrNull()?.printStackTrace()
    }

    /**
     * Stops device discovery; called when the cast dialog is cancelled, when a device is picked,
     * and in onDestroy.
     */
    private fun tvstopSearch() {
        LelinkSourceSDK.getInstance()?.stopBrowse()
    }

    /**
     * Asks the SDK to connect to mSelectInfo. A successful connect comes back through
     * mUIListener.onConnect, which starts casting.
     */
    private fun tvConnect() {
        if (mSelectInfo != null) {
            LelinkSourceSDK.getInstance()?.connect(mSelectInfo)
        }
    }


    /**
     * 搜索乐家设备
     */
    private fun tvStartBrowse(isRefresh: Boolean = false) {
        // With isRefresh the count restarts, so the browse starts: it is reset to 0, incremented
        // to 1, and 1 < 3 passes. Without a refresh, only the first two calls since the last reset
        // start a browse; the third raises the count to 3 and is ignored.
        if (isRefresh) {
            mStartBrowseCount = 0
        }
        mStartBrowseCount++
        if (mStartBrowseCount < 3) {
            LelinkSourceSDK.getInstance()?.startBrowse()
        }
    }

    /**
     * 断开连接
     */
    private fun tvDisConnect() {
        // Disconnects only when a device is selected; onDisconnect then clears mSelectInfo.
        if (mSelectInfo != null) {
            LelinkSourceSDK.getInstance()?.disConnect(mSelectInfo)
        }
    }

    /**
     * Guard checked by timeStatistics before it starts the statistics loop.
     */
    private var mIsStartStatistics: Boolean = false
    /**
     * Parent id passed with the type 1 and type 2 viewing-time reports.
     */
    private var mLogStatisticsParentId: Int? = null


    /**
     * Passed to DeviceManager.sInstance.setUIListener in showTvDialog. DeviceManager's bind,
     * browse and connect listeners are the ones registered with the SDK. onDestroy sets this
     * listener back to null.
     */
    private val mUIListener = object : IUIUpdateListener {
        override fun onUpdateDevices(list: List<LelinkServiceInfo>?) {
            // Throttles list refreshes to one per second. With updates at t, t+400 and t+1200 ms,
            // the first and third are processed and the second is dropped. lastRefreshTime starts
            // at 0, so the first update passes.
            currentTime = SystemClock.elapsedRealtime()
            if (currentTime - lastRefreshTime >= 1000) {
                lastRefreshTime = currentTime
                updateBrowseAdapter(list !!)
            }
        }

        // Stores the connected device, shares it through DeviceManager, and starts casting right
        // away via tvPlay.
        override fun onConnect(info: LelinkServiceInfo) {
            showToast("连接成功")
            mSelectInfo = info
            DeviceManager.sInstance.selectInfo = mSelectInfo
            tvPlay()

        }

        override fun onDisconnect(info: LelinkServiceInfo?) {
            mSelectInfo = null
            DeviceManager.sInstance.selectInfo = mSelectInfo
        }

        override fun onNetChanged() {
        }

        override fun onConnectFailed(message: String) {
        }

        // When browsing ends, the dialog shows loading while no device is known and the list
        // otherwise, then redraws its rows.
        override fun onSearchStop() {
            mTvMultipleStatusView?.run {

                if (mDevices.size == 0) {
                    showLoading()
                } else {

                    showContent()
                }
            }
            mDialogTvAdapter?.run {
                notifyDataSetChanged()
            }
        }

        // Binding has finished: the flag is recorded so later dialog openings browse directly, and
        // a fresh browse starts now.
        override fun onBindSuccess() {
            mBindToTvFlag = true
            if (mBindToTvFlag) {

                tvStartBrowse(true)
            } else {
                showToast("投屏初始化失败")
            }
        }
    }

    /**
     * WeakHandler built around this activity's message callback. Exceptions from
     * updateVideoProgress are swallowed, and returning true marks each message as handled.
     */
    private val handler = WeakHandler { message ->
        try {
            when (message.what) {

                MSG_UPDATE_PROGRESS -> {
                    updateVideoProgress()

                }
            }
        } catch (e: Throwable) {
        }
        true
    }

    /**
     * Each view model is created on first use through its getter; ViewModelProvider(this) scopes
     * it to this activity.
     */
    private val mPathViewModelDelegate = lazy {
        ViewModelProvider(this).get(PathViewModel::class.java)
    }

    private val mFileOperateViewModelDelegate = lazy {
        ViewModelProvider(this).get(FileOperateViewModel::class.java)
    }
    private val mLogViewModelDelegate = lazy {
        ViewModelProvider(this).get(LogViewModel::class.java)
    }

    /**
     * Merges a device list into mDevices on the handler, skipping nulls and entries already
     * present. It then switches the dialog between loading and list only when the shown status
     * differs, and redraws the rows. A null list only refreshes the status and rows.
     */
    private fun updateBrowseAdapter(infos: List<LelinkServiceInfo?>?) {
        handler.post {
            if (infos != null) {
                for (info in infos) {
                    if (info != null) {
                        if (!mDevices.contains(info)) {
                            mDevices.add(info)
                        }
                    }
                }
            }
            if (mTvMultipleStatusView != null) {
                // view status 1 = loading, 0 = content
                if (mDevices.size == 0 && mTvMultipleStatusView!!.viewStatus != 1) {
                    mTvMultipleStatusView!!.showLoading()
                } else if (mDevices.size > 0 && mTvMultipleStatusView!!.viewStatus != 0) {
                    mTvMultipleStatusView!!.showContent()
                }
            }
            if (mDialogTvAdapter != null) {
                mDialogTvAdapter!!.notifyDataSetChanged()
            }
        }
    }

    /**
     * Builds the cast dialog once and keeps it. Cancel stops browsing and closes the dialog,
     * refresh spins the icon and restarts browsing, and tapping a device selects and connects to
     * it.
     */
    private fun showTvDialog() {
        if (mTvDialogPlus == null) {
            mTvDialogPlus = DialogPlus.newDialog(this)
                    .setContentHolder(ViewHolder(R.layout.dailog_tv))//设置dialog的布局文件
                    .setGravity(Gravity.CENTER)
                    .setCancelable(false)
                    .setContentWidth(ViewGroup.LayoutParams.MATCH_PARENT)
                    .setContentHeight(ViewGroup.LayoutParams.WRAP_CONTENT)
                    .setContentBackgroundResource(R.color.transparent)
                    .create()
            mTvDialogPlus?.apply {
                val mTvRecyclerView = findViewById(R.id.mRecyclerView) as RecyclerView?
                mTvMultipleStatusView = findViewById(R.id.multipleStatusView) as MultipleStatusView?
                val mCancel = findViewById(R.id.iv_cancel) as ImageView?
                val mRefresh = findViewById(R.id.iv_refresh) as ImageView?
                mCancel?.setOnClickListener {
                    tvstopSearch()
                    dismiss()
                }
                mRefresh?.setOnClickListener { v ->
                    if (mTvRefreshLoading == null) {
                        mTvRefreshLoading = AnimationUtils.loadAnimation(this@AVVideoDetailActivity, R.anim.tv_search_loading)
                    }
                    mTvRefreshLoading?.let {
                        v.startAnimation(it)
                        it.start()
                    }
                    tvStartBrowse(true)
                }
                mTvRecyclerView?.layoutManager = WrapContentLinearLayoutManager(this@AVVideoDetailActivity, LinearLayoutManager.VERTICAL, false)
                mDialogTvAdapter = DialogTvAdapter(this@AVVideoDetailActivity, mDevices)
                mTvRecyclerView?.adapter = mDialogTvAdapter
                // On a tap the device is stored and connected, browsing stops, a seek to the local
                // position is sent, and the dialog closes. Casting itself starts from onConnect.
                mDialogTvAdapter?.setOnItemClickListener { data, _ ->
                    mSelectInfo = data
                    tvConnect()
                    tvstopSearch()
                    tvProgress(mCurrentPositionTime.toInt())
                    dismiss()
                }
            }
        }
        // Runs on every opening. If the SDK is bound, a fresh browse starts; otherwise the SDK is
        // set up with DeviceManager's listeners and bound, and onBindSuccess starts the browse.
        // The dialog is shown only if it is not already visible.
        mTvDialogPlus?.apply {
            if (mBindToTvFlag) {
                tvStartBrowse(true)
            } else {
                mConnectManager = DeviceManager.sInstance
                mConnectManager?.let {
                    it.setUIListener(mUIListener)
                    LelinkSourceSDK.getInstance().setBindSdkListener(it.bindListener)
                            .setBrowseResultListener(it.browseListener)
                            .setConnectListener(it.connectListener)
                            .setPlayListener(CastManager.sInstance.lelinkPlayerListener)
                            .setSdkInitInfo(MyApplication.context, "YOUR_LELINK_APP_ID", "YOUR_LELINK_APP_SECRET")
                            .bindSdk()
                }

            }
            if (mDevices.size == 0) {
                mTvMultipleStatusView?.showLoading()
            } else {
                mTvMultipleStatusView?.showContent()
            }
            mDialogTvAdapter?.let {
                it.notifyDataSetChanged()
            }
            if (!isShowing) {
                show()
            }
        }
    }

    /**
     * Seeks the cast playback; the caller passes the local position in milliseconds, and null does
     * nothing.
     */
    private fun tvProgress(progress: Int?) {
        progress?.run {
            LelinkSourceSDK.getInstance().seekTo(this)
        }
    }

    private fun tvPlay() {
        startPlayMedia()
    }

    private fun tvPause() {
        LelinkSourceSDK.getInstance()?.pause()
    }

    private fun tvStop() {
        LelinkSourceSDK.getInstance()?.stopPlay()
    }

    private fun tvVolumeUp() {
        LelinkSourceSDK.getInstance()?.addVolume()
    }

    private fun tvVolumeSub() {
        LelinkSourceSDK.getInstance()?.subVolume()

    }

    /**
     * Reads the five-minute ticker in a coroutine. The first element sends type 0, and each later
     * element sends type 1 with mLogStatisticsParentId. The loop ends when onDestroy cancels the
     * channel; onDestroy then sends type 2.
     */
    private fun timeStatistics() {
        if (!mIsStartStatistics) {
            launch {
                for (tick in tickerChannel) {
                    if (mIsStartStatisticsTimes) {
                        mIsStartStatisticsTimes = false
                        getMLogViewModel().doUserTypeTimeStatics("video", 0)
                    } else {
                        getMLogViewModel().doUserTypeTimeStatics("video", 1, mLogStatisticsParentId)
                    }
                }
            }

        }
    }

    /* *****************************************************************************************
               播放&UI更新等
     * *****************************************************************************************/

    override fun initData() {
        // Binds every view before the EventBus registration below, because the sticky event is
        // delivered during register and subscribeFileVideoDatas writes to these views and starts
        // the player.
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

        // Keeps the screen on while this window is visible.
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)

        // Registering delivers the last sticky FileVideoDatasBean at once; onDestroy unregisters.
        EventBus.getDefault().register(this)

        // The back button pauses first. In landscape it only leaves full screen; otherwise it
        // closes the activity.
        iv_back.setOnClickListener {
            pause()
            if (checkIsLandscape()) {
                onFullScreenClick()
                return@setOnClickListener
            }
            finish()
        }

        mSeekBar.thumbOffset = 0
        mSeekBar_big.thumbOffset = 0

        iv_small_back.setOnClickListener {
            finish()
        }
        // An exception anywhere in this block stops the remaining listener setup and is discarded,
        // so a layout mismatch shows up as controls that do nothing.
        runCatching {//万一这儿报错 还不快去改原文件xml布局
            setSupportActionBar(toolbar)
            val listener = object : SeekBar.OnSeekBarChangeListener {
                // Only user drags seek: fromUser and a seekable player are required, so progress
                // set by updateVideoProgress and by gestures never feeds back into setTime. The
                // new position is saved and copied to mSeekBar_big; both bars share this listener.
                override fun onProgressChanged(
                    seekBar: SeekBar?,
                    progress: Int,
                    fromUser: Boolean
                ) {
                    mMediaPlayer?.run {
                        if (fromUser && isSeekable && seekBar != null) {
                            mCurrentPositionTime = progress.toLong()
                            setTime(mCurrentPositionTime)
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

            // Starts in the idle layout: file info and bottom actions visible, playing bar hidden.
            playClickChange(false)
            iv_play.setOnClickListener { onPlayClick() }
            iv_center_status.setOnClickListener { onPlayClick() }

            /**
             * 更新隐藏操作
             */
            showOrHide(mShowFlag, mIsLock)
            /**
             * 是否锁屏
             */
            iv_lock.setOnClickListener { onLockClick() }
            /**
             * 全屏转竖屏
             */
            ll_fullScreen.setOnClickListener {
                onFullScreenClick()
            }
            ll_fullScreen_playing.setOnClickListener { onFullScreenClick() }
            /**
             * 视频列表
             */
            ll_list.setOnClickListener { onListClick() }
            ll_list_playing.setOnClickListener { onListClick() }
            /**
             * 屏幕比例
             */
            ll_scale.setOnClickListener {
                showScale()
            }
            /***
             * 视频倍速
             */
            ll_video_rate.setOnClickListener {
                showRate()
            }

            /**
             * 手势操作
             */
            enableGesture()

            iv_toTv.setOnClickListener {
                showToast("支持投屏")
                onTvClick()
            }

            /**
             * 全屏转横屏
             */
            ll_fullScreen.setOnClickListener {
                onFullScreenClick()
            }
            /**
             * 分享
             */
            ll_share.setOnClickListener {
                onShareClick()
            }
            ll_more_playing.setOnClickListener { DialogTipUtil.showTipMessageNoCancelDialog(this, "温馨提示", "暂不可用", "确定") }
            showOrHideSetting()
            iv_setting.setOnClickListener {
                DialogTipUtil.showTipMessageNoCancelDialog(this, "温馨提示", "无可配置项", "确定")
            }

            iv_play_next.setOnClickListener {
                // The button stays disabled until the callback given to postDelayedTask runs, so
                // repeated taps cannot switch videos several times in a row.
                iv_play_next.isEnabled = false
                onNextClick()
                postDelayedTask(Runnable {
                    if (!isFinishing) {
                        iv_play_next.isEnabled = true
                    }
                })
            }

            iv_play_pre.setOnClickListener {
                // Same guard as the next button: disabled until postDelayedTask runs the callback.
                iv_play_pre.isEnabled = false
                onPreviousClick()
                postDelayedTask(Runnable {
                    if (!isFinishing) {
                        iv_play_pre.isEnabled = true
                    }
                })
            }
        }
    }

    /**
     * Runs [task] after a short pause on the handler, so the next/previous buttons come back only
     * after the switch has begun.
     */
    private fun postDelayedTask(task: Runnable) {
        // The task runs after 1000 ms. onDestroy clears pending handler callbacks, and the buttons
        // also check isFinishing before re-enabling.
        handler.postDelayed(task, 1000)
    }

    private fun onCloseClick() {
        finish()
    }

    private fun onBackClick() {
        onBackPressed()
    }

    // Toggles playback; a finished video is started again from the beginning
    private fun onPlayClick() {
        // Nothing happens before initPlayer has created the player. While playing, the icons
        // switch and playback pauses. While paused, playback resumes and seeks to
        // mCurrentPositionTime, which pause saved. After the Stopped event, mIsPlayFinish routes
        // the tap through playVideo with mPassivePause raised, which reloads the file before
        // playing.
        mMediaPlayer?.let { player ->
            playClickChange(true)
            if (player.isPlaying) {
                iv_play.setImageResource(R.mipmap.icon_video_small_pause)
                iv_center_status.setImageResource(R.mipmap.icon_video_detail_pause)
                player.pause()
            } else {
                iv_play.setImageResource(R.mipmap.icon_video_small_play)
                if (mIsPlayFinish) {
                    mPassivePause = true
                    playVideo()
                } else {
                    player.play()
                    player.setTime(mCurrentPositionTime)
                    mPassivePause = false
                }
            }
        }
    }

    /**
     * Toggles the lock. Locking hides the panel but keeps the lock icon, and showOrHide sets
     * mShowFlag to false in the process. Unlocking restores mShowFlag, so the panel stays hidden
     * until a tap shows it.
     */
    private fun onLockClick() {
        mIsLock = !mIsLock
        if (mIsLock) {
            showOrHide(false, true)
        } else {
            showOrHide(mShowFlag, false)
        }
    }

    // In portrait switches to full screen, otherwise behaves like the back key
    private fun onFullScreenClick() {
        // Compares requestedOrientation, the orientation this activity asked for, rather than the
        // current sensor orientation.
        if (requestedOrientation == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
            showFullScreen(true)
        } else {
            onBackPressed()
        }
    }

    private fun onListClick() {
        showList()
    }

    private fun onScaleClick() {
        showScale()
    }

    private fun onRateClick() {
        showRate()
    }

    private fun onTvClick() {
        showTvDialog()
    }

    /**
     * Shares the file at mPosition, passing the view model through a WeakReference.
     */
    private fun onShareClick() {
        mDatas?.let {
            ShareUtil.operateShare(this, WeakReference(getMFileOperateViewModel()), it[mPosition])
        }
    }

    private fun onMoreClick(view: View) {
        showMore(view)
    }

    private fun onOperationClick() {
        mDatas?.let {
            showOperation(it[mPosition])
        }
    }

    /**
     * Example with 5 files: at mPosition 4 only the toast appears. At 2, the pre-increment makes
     * mPosition 3 before indexing, so changeVideo gets the fourth file and reads the same index
     * for the title.
     */
    private fun onNextClick() {
        mDatas?.let { datas ->
            if (datas.size > 0) {
                if (mPosition == datas.size - 1) {
                    showToast("当前视频已经是最后一个了！")
                } else {
                    changeVideo(datas[++mPosition])
                }
            } else {
                showToast("没有视频！")
            }
            showOrHideSetting()
        }
    }

    /**
     * Mirror of onNextClick: at 0 only the toast appears; otherwise mPosition is decremented
     * before indexing.
     */
    private fun onPreviousClick() {
        mDatas?.let { datas ->
            if (datas.size > 0) {
                if (mPosition == 0) {
                    showToast("当前视频已经是第一个了！")
                } else {
                    changeVideo(datas[--mPosition])
                }
            } else {
                showToast("没有视频！")
            }
            showOrHideSetting()
        }
    }

    /**
     * Bottom sheet of aspect modes. Each choice recomputes the surface with its constant, which
     * updateVideoSurfaces stores in CURRENT_SIZE so later orientation changes keep it. Tapping the
     * outer container closes the sheet.
     */
    private fun showScale() {
        val dialog = DialogPlus.newDialog(this)
            .setContentHolder(ViewHolder(R.layout.dialog_video_scale))
            .setGravity(Gravity.BOTTOM)
            .setCancelable(true)
            .setContentWidth(ViewGroup.LayoutParams.MATCH_PARENT)
            .setContentHeight(ViewGroup.LayoutParams.WRAP_CONTENT)
            .setContentBackgroundResource(R.color.transparent)
            .create()
        (dialog.findViewById(R.id.ll_container) as LinearLayout?)?.setOnClickListener {
            dialog.dismiss()
        }
        (dialog.findViewById(R.id.tv_scale_4_3) as TextView?)?.setOnClickListener {
            updateVideoSurfaces(SURFACE_4_3)
            dialog.dismiss()
        }
        (dialog.findViewById(R.id.tv_scale_16_9) as TextView?)?.setOnClickListener {
            updateVideoSurfaces(SURFACE_16_9)
            dialog.dismiss()
        }
        (dialog.findViewById(R.id.tv_scale_orgin) as TextView?)?.setOnClickListener {
            updateVideoSurfaces(SURFACE_BEST_FIT)
            dialog.dismiss()
        }
        (dialog.findViewById(R.id.tv_scale_full) as TextView?)?.setOnClickListener {
            updateVideoSurfaces(SURFACE_FILL)
            dialog.dismiss()
        }
        dialog.show()
    }

    /**
     * Bottom sheet of five speeds from 0.5x to 2x; each choice goes through upVideoRate and closes
     * the sheet.
     */
    private fun showRate() {
        val dialog = DialogPlus.newDialog(this)
            .setContentHolder(ViewHolder(R.layout.dialog_video_rate))
            .setGravity(Gravity.BOTTOM)
            .setCancelable(true)
            .setContentWidth(ViewGroup.LayoutParams.MATCH_PARENT)
            .setContentHeight(ViewGroup.LayoutParams.WRAP_CONTENT)
            .setContentBackgroundResource(R.color.transparent)
            .create()
        (dialog.findViewById(R.id.ll_container) as LinearLayout?)?.setOnClickListener {
            dialog.dismiss()
        }
        (dialog.findViewById(R.id.tv_2) as TextView?)?.setOnClickListener {
            upVideoRate(2.0f)
            dialog.dismiss()
        }

        (dialog.findViewById(R.id.tv_1_5) as TextView?)?.setOnClickListener {
            upVideoRate(1.5f)
            dialog.dismiss()
        }

        (dialog.findViewById(R.id.tv_1_25) as TextView?)?.setOnClickListener {
            upVideoRate(1.25f)
            dialog.dismiss()
        }

        (dialog.findViewById(R.id.tv_1) as TextView?)?.setOnClickListener {
            upVideoRate(1.0f)
            dialog.dismiss()
        }

        (dialog.findViewById(R.id.tv_0_5) as TextView?)?.setOnClickListener {
            upVideoRate(0.5f)
            dialog.dismiss()
        }
        dialog.show()
    }

    private fun showOrHideSetting() {
        mDatas?.let {
            // The settings button is hidden for "advideo" files
            if (it[mPosition].fileType == "advideo") {
                iv_setting.visibility = View.GONE
            } else {
                iv_setting.visibility = View.VISIBLE
            }
        }
    }

    /**
     * Opens the shared operation sheet with the file's labels from MarkUtils.splitMark. Adding a
     * label passes the current label count to MarkUtils.mark, and deleting one clears that label.
     * The click callback dispatches share, download, delete, rename, move and collect.
     */
    private fun showOperation(fileBean: FileBean) {

        val categoryList = MarkUtils.splitMark(fileBean)

        OperationUtil.showCategoryOperation(
            this,
            CheckFileType.checkIsDir(fileBean),
            fileBean.isCollected,
            categoryList,
            labelAddListener = { data: BottomLabelEntity, adapter: BottomLableAdapter ->

                mBottomLableAdapterAdd = adapter

                MarkUtils.mark(
                    this, fileBean, adapter.mData.size, getMFileOperateViewModel()
                )


            },
            labelDelListener = { data: BottomLabelEntity, adapter: BottomLableAdapter ->
                mBottomLableAdapterDelete = adapter
                getMFileOperateViewModel().doClearUserMark(
                    arrayOf(fileBean), data.labelName
                )

            },
            clickListener = {
                when (it) {
                    OperationEntity.SHARE -> {
                        ShareUtil.operateShare(this, WeakReference(getMFileOperateViewModel()), fileBean)
                    }

                    OperationEntity.Download -> {
                        // 下载
                        download(fileBean)
                    }

                    OperationEntity.Delete -> {
                        delete(fileBean)
                    }

                    OperationEntity.ReName -> {
                        rename(fileBean, -1)
                    }


                    OperationEntity.MoveToDic -> {
                        //移动到文件夹
                        StartActivityUtils.startSelectUploadPathActivity(
                            this,
                            "dir-video-detail",
                            removeFlag = true,
                            removeData = mutableListOf(fileBean),
                            downloadFlag = false,
                            requestCode = 0,
                        )
                    }

                    // isCollected 0 adds the file to favourites and 1 removes it; any other value
                    // does nothing.
                    OperationEntity.Collect -> {
                        if (fileBean.isCollected == 0) {
                            getMFileOperateViewModel().doCollected(fileBean)
                        } else if (fileBean.isCollected == 1) {
                            getMFileOperateViewModel().doRemoveCollected(fileBean)
                        }

                    }

                    else -> {}
                }
            },
        )
    }

    /**
     * Full-size playlist sheet (-1 width and height mean MATCH_PARENT) listing mDatas, or an empty
     * list when it is null. The container is padded for the status bar, and tapping it closes the
     * sheet.
     */
    private fun showList() {


        val dialog = DialogPlus.newDialog(this)
            .setContentHolder(ViewHolder(R.layout.activity_av_audio_item_list))
            .setGravity(Gravity.BOTTOM)
            .setCancelable(true)
            .setContentWidth(-1)
            .setContentHeight(-1)
            .setContentBackgroundResource(com.zh.thinnas.R.color.transparent)
            .create()


        val mRecyclerView = dialog.findViewById(R.id.mRecyclerView_av) as RecyclerView?
        val mAdapter =
            AudioDetailAdapter(this, mDatas ?: ArrayList(), R.layout.item_video_detail)
        mRecyclerView?.layoutManager = WrapContentLinearLayoutManager(this)
        mRecyclerView?.adapter = mAdapter


        val ll_container = dialog.findViewById(R.id.ll_container) as LinearLayout?
        val tv_list = dialog.findViewById(R.id.tv_title) as TextView?
        tv_list?.text = "视频列表"

        ll_container?.let {
            StatusBarUtil.setPadding(this, it)
        }

        ll_container?.setOnClickListener {
            dialog.dismiss()
        }

        val iv_cancel = dialog.findViewById(R.id.iv_cancel) as ImageView?
        iv_cancel?.setOnClickListener { dialog.dismiss() }

        mAdapter.setOnItemClickListener(object : AudioDetailAdapter.ItemClickListener {
            override fun onItemClick(data: FileBean, position: Int) {
                // mPosition is set before changeVideo because changeVideo reads mDatas[mPosition]
                // for the title.
                mPosition = position
                changeVideo(data)

                showOrHideSetting()

                dialog.dismiss()

            }


        })

        dialog.show()
    }

    // Receives the video list and the selected index, then shows the selected video
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    fun subscribeFileVideoDatas(event: FileVideoDatasBean) {
        // Sticky and delivered on the main thread, so the last event posted before registration
        // arrives during register in initData. mDatas and mPosition are stored before the null and
        // range checks. The header texts and initPlayer run only when the position lies inside the
        // list. Any exception is swallowed.
        try {
            this@AVVideoDetailActivity.mDatas = event.mDatas
            mPosition = event.position
            val position = mPosition
            // The surface is chosen here so that initPlayer below can attach video output to it.
            mSurfaceView = top_surfaceview
            if (mDatas == null) return
            if (position >= mDatas!!.size) return

            val fileName = NameUtils.getPreviewFileName(mDatas!![mPosition].fileName)
            val desc = DateUtils.getYMDTime(mDatas!![mPosition].createTime)

            tv_header_title.text = desc
            tv_header_des.text = fileName
            tv_header_des_active.text = fileName

            tv_title.text = mDatas!![mPosition].fileName
            initPlayer()
        } catch (e: Throwable) {
        }
    }

    /**
     * Queues a download through TransferItemDataUtils with the log view model.
     */
    private fun download(fileBean: FileBean) {
        TransferItemDataUtils.addDownload(
            getMLogViewModel(),
            this, fileBean
        )
    }

    private fun rename(fileBean: FileBean, position: Int) {

        RenameUtils.rename(
            this, fileBean,
            position, getMFileOperateViewModel()
        )

    }

    /**
     * 更改视频
     */
    fun changeVideo(data: FileBean) {
        // Resets the UI to a loading state before the path is resolved: cover and loading icon
        // shown, both bars and both times zeroed. Callers must set mPosition first, since the
        // title comes from mDatas[mPosition] while the header texts come from data.
        iv_loading.setVisibility(View.VISIBLE)
        iv_center_status.setVisibility(View.GONE)
        iv_cover.setVisibility(View.VISIBLE)

        mSeekBar.progress = 0
        mSeekBar.max = 0

        mSeekBar_big.progress = 0
        mSeekBar_big.max = 0

        tv_current_time.text = "00:00"
        tv_all_time.text = "00:00"

        iv_play.setImageResource(R.mipmap.icon_video_small_pause)
        iv_center_status.setImageResource(R.mipmap.icon_video_detail_pause)


        val previewFileName = NameUtils.getPreviewFileName(data.fileName)

        tv_header_title.setText(DateUtils.getYMDTime(data.createTime))
        tv_header_des.setText(previewFileName)
        tv_header_des_active.setText(previewFileName)

        mDatas?.let { list ->
            tv_title.setText(list[mPosition].fileName)
        }

        // Local playback continues only after the real-path callback reports success. On failure a
        // toast appears and the loading state set above remains.
        SpaceFileRealPathUtils.realPath(
            WeakReference(this).get(),
            getMPathViewModel(),
            data,
            { _, isSuccess ->
                if (isSuccess) {

                    loadThumbnail(data)

                    // Switches to the playing layout before playback actually starts; the Playing
                    // event later hides the loading icon.
                    playClickChange(true)

                    // Reuses the existing player and surface; if either is null, nothing loads.
                    mSurfaceView?.let {
                        mMediaPlayer?.let { player ->
                            val stringBuilder = StringBuilder()
                            stringBuilder
                                .append(":fullscreen")
                            // Builds a new Media from the file URL with the :fullscreen option,
                            // gives it to the player and releases this reference. play runs only
                            // if none of these steps threw.
                            runCatching {
                                val url = URLUtils.getFilePathUrl(data)
                                mMedia = Media(MyApplication.getLibVLC(), Uri.parse(url))
                                LoggerUtils.d("文件地址结束：" + Uri.parse(url))
                                mMedia?.let { media ->
                                    media.addOption(stringBuilder.toString())
                                    player.setMedia(media)
                                    media.release()
                                }
                            }.onSuccess {
                                // 开始播放视频
                                player.play()
                            }.onFailure { e ->
                                e.printStackTrace()
                            }
                        }
                    }
                } else {
                    showToast("获取地址失败")
                }
            }
        )

    }

    /**
     * Fills iv_cover in order of preference: the server snapshot URL when fileSnapshot is set,
     * then the local thumbnailPath, then a frame from LoadPathUtils.getVideoThumbnail as a bitmap
     * or file path. A failed snapshot request falls through to the same two local sources.
     */
    private fun loadThumbnail(data: FileBean) {
                    // 封面：优先加载快照，失败或没有时用本地缩略图，再没有则从视频中截取
                    if (!TextUtils.isEmpty(data.fileSnapshot)) {
                        val url = URLUtils.getSnapShot(data)

                        iv_cover.let { iv ->
                            val imageLoader = Coil.imageLoader(iv.context)
                            // The second target call replaces the first, so the lambdas below are
                            // what set the drawables.
                            val request = ImageRequest.Builder(iv.context)
                                .data(url)
                                .target(iv)
                                .target(
                                    onStart = { placeholder ->
                                        placeholder?.let {
                                            iv.setImageDrawable(it)
                                        }
                                    },
                                    onError = { errorDrawable ->
                                        errorDrawable?.let {
                                            // Coil passes the configured error drawable here, and
                                            // the error() setting below provides one, so this
                                            // fallback runs when the snapshot fails.
                                            if (!TextUtils.isEmpty(data.thumbnailPath)) {
                                                iv.load(File(data.thumbnailPath!!)) {
                                                    placeholder(R.mipmap.icon_error_default)
                                                    error(R.mipmap.icon_error_default)
                                                    target(
                                                        onSuccess = { success ->
                                                            iv.setImageDrawable(success)
                                                        },

                                                        onError = { error ->
                                                            error?.let {
                                                                iv.setImageDrawable(it)
                                                            }
                                                        }
                                                    )
                                                }
                                            } else {
                                                // The callback gives a bitmap or a file path; with
                                                // neither, the cover is left as it was.
                                                LoadPathUtils.getVideoThumbnail(
                                                    WeakReference(this@AVVideoDetailActivity), data
                                                ) { bitmap, path ->
                                                    if (bitmap != null) {
                                                        iv.load(bitmap) {
                                                            placeholder(R.mipmap.icon_error_default)
                                                            error(R.mipmap.icon_error_default)
                                                            target(
                                                                onSuccess = { success ->
                                                                    iv.setImageDrawable(success)
                                                                },

                                                                onError = { error ->
                                                                    error?.let {
                                                                        iv.setImageDrawable(it)
                                                                    }
                                                                }
                                                            )
                                                        }
                                                    } else if (path != null) {
                                                        iv.load(File(path)) {
                                                            placeholder(R.mipmap.icon_error_default)
                                                            error(R.mipmap.icon_error_default)
                                                            target(
                                                                onSuccess = { success ->
                                                                    iv.setImageDrawable(success)
                                                                },

                                                                onError = { error ->
                                                                    error?.let {
                                                                        iv.setImageDrawable(it)
                                                                    }
                                                                }
                                                            )
                                                        }
                                                    }
                                                }
                                            }

                                        }
                                    },
                                    onSuccess = { result ->
                                        iv.setImageDrawable(result)
                                    }
                                )
                                .placeholder(R.mipmap.icon_error_default)
                                .error(R.mipmap.icon_error_default)
                                .build()
                            imageLoader.enqueue(request)
                        }
                    } else {
                        // Without a snapshot, the local thumbnail file is tried first, then an
                        // extracted frame.
                        if (!TextUtils.isEmpty(data.thumbnailPath)) {
                            iv_cover.let { iv ->
                                iv.load(File(data.thumbnailPath!!)) {
                                    placeholder(R.mipmap.icon_error_default)
                                    error(R.mipmap.icon_error_default)
                                    target(
                                        onStart = { placeholder ->
                                            placeholder?.let {
                                                iv.setImageDrawable(it)
                                            }
                                        },

                                        onSuccess = { success ->
                                            iv.setImageDrawable(success)
                                        },

                                        onError = { error ->
                                            error?.let {
                                                iv.setImageDrawable(it)
                                            }
                                        }
                                    )
                                }
                            }
                        } else {
                            LoadPathUtils.getVideoThumbnail(
                                WeakReference(this@AVVideoDetailActivity),
                                data
                            ) { bitmap, path ->
                                if (bitmap != null) {
                                    iv_cover.let { iv ->
                                        iv.load(bitmap) {
                                            placeholder(R.mipmap.icon_error_default)
                                            error(R.mipmap.icon_error_default)
                                            target(
                                                onSuccess = { success ->
                                                    iv.setImageDrawable(success)
                                                },

                                                onError = { error ->
                                                    error?.let {
                                                        iv.setImageDrawable(it)
                                                    }
                                                }
                                            )
                                        }
                                    }
                                } else if (path != null) {
                                    iv_cover.let { iv ->
                                        iv.load(File(path)) {
                                            placeholder(R.mipmap.icon_error_default)
                                            error(R.mipmap.icon_error_default)
                                            target(
                                                onSuccess = { success ->
                                                    iv.setImageDrawable(success)
                                                },

                                                onError = { error ->
                                                    error?.let {
                                                        iv.setImageDrawable(it)
                                                    }
                                                }
                                            )
                                        }
                                    }
                                }
                            }
                        }
                    }
    }

    /**
     * 根据全屏或半屏的变化调整视图大小
     *
     * @param fullScreen true全屏，false半屏
     */
    private fun showFullScreen(fullScreen: Boolean) {
        // Requests landscape, then refits the surface at once. This works because
        // updateVideoSurfaces reads requestedOrientation rather than waiting for the configuration
        // change. The toolbar is hidden and the controls are shown unlocked.
        if (fullScreen) {
            //显示全屏时的图标和样式
            iv_fullScreen.setImageResource(R.mipmap.icon_video_detail_small_screen)
            iv_fullScreen_playing.setImageResource(R.mipmap.icon_video_detail_small_screen)
            //设置当前屏幕为横屏
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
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

    /**
     * Runs on the handler for each TimeChanged event. Time and length are in milliseconds, so the
     * Int casts hold for lengths up to about 24 days, since Int.MAX_VALUE ms is about 24.8 days.
     */
    private fun updateVideoProgress() {
        mMediaPlayer?.let {
            // 当前进度条的位置
            mCurrentPositionTime = it.time
            mSeekBar.progress = mCurrentPositionTime.toInt()
            mSeekBar_big.progress = mCurrentPositionTime.toInt()
            tv_current_time.text = TimeUtils.getVideoTimeString(mCurrentPositionTime)

            // 最大时长
            mAllTime = it.length
            mSeekBar.max = mAllTime.toInt()
            mSeekBar_big.max = mAllTime.toInt()
            tv_all_time.text = TimeUtils.getVideoTimeString(mAllTime)

        }
    }

    /**
     * In landscape, back leaves full screen and shows the controls with the current lock; in
     * portrait it closes the activity normally.
     */
    override fun onBackPressed() {
        if (requestedOrientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
            notFullScreen()
            showOrHide(true, mIsLock)
        } else {
            super.onBackPressed()
        }
    }

    /**
     * Returns to portrait: requests it, refits the surface, shows the toolbar, and hides the
     * full-screen controls and the lock.
     */
    private fun notFullScreen() {
        //恢复缩小时的图标
        iv_fullScreen.setImageResource(R.mipmap.icon_video_detail_full_screen)
        iv_fullScreen_playing.setImageResource(R.mipmap.icon_video_detail_full_screen)
        //设置当前屏幕为竖屏
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        updateVideoSurfaces(CURRENT_SIZE)

        toolbar.visibility = View.VISIBLE
        ll_toolbar_container.visibility = View.VISIBLE
        iv_lock.visibility = View.GONE


        iv_center_status.visibility = View.GONE
        ll_video_top.visibility = View.GONE
        rl_bottom_playing.visibility = View.GONE

    }

    /**
     * Called first by updateVideoSurfaces. In landscape it hides the status bar and sets
     * ll_video_top's top margin to 0; in portrait it shows the bars again.
     */
    private fun showOrbar() {
        if (requestedOrientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
            mIsFistStatusBarFlag = 2
            ImmersionBar.with(this).hideBar(BarHide.FLAG_HIDE_STATUS_BAR).init()
            val params = ll_video_top.layoutParams as ConstraintLayout.LayoutParams
            params.topMargin = 0
            ll_video_top.layoutParams = params
        } else {
            ImmersionBar.with(this).hideBar(BarHide.FLAG_SHOW_BAR).init()
        }
    }


    /**
     * Creates a player for each sticky event, then loads the file at mPosition once its real path
     * resolves: thumbnail, video output attached to mSurfaceView, this activity as event listener,
     * and a Media with :fullscreen. It does not call play, so the first play tap starts playback.
     */
    private fun initPlayer() {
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
                        // A missing player, LibVLC instance or surface ends the callback quietly
                        // after the thumbnail has loaded.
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
                        // A freshly loaded file is not finished, so play taps resume it instead of
                        // reloading it.
                        mIsPlayFinish = false
                    } else {
                        showToast("获取地址失败")
                    }
                }
            )
        }
    }

    /**
     * Reloads the current file into the existing player, without creating a new one, using the
     * same steps as initPlayer, and plays only when mPassivePause is set. It is called from
     * onPlayClick and the double tap after the Stopped event, and from playOrPause on resume.
     */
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
                            // Playback starts here only when mPassivePause is set (a passive
                            // pause, or a play tap after the end). The seek follows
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

    /**
     * 控制面板的显示与隐藏
     * var isShow :是否显示
     */
    fun showOrHide(isShow: Boolean, isLock: Boolean) {
        // Stores both flags, then sets visibility. Shown and locked: lock icon visible, gestures
        // off, bottom bar hidden in landscape. Shown and unlocked: gestures on, top row and lock
        // visible only in landscape, center button shown when not playing, layout restored from
        // mIsClickPlaying. Hidden: the lock icon is updated but every overlay is gone.
        mShowFlag = isShow
        mIsLock = isLock
        if (isShow) {
            if (isLock) {
                // 是锁定状态 显示锁图标
                iv_lock.setImageResource(R.mipmap.icon_video_detail_lock)
                gestureview.setLockEnable(false)
                iv_lock.visibility = View.VISIBLE
                if (checkIsLandscape()) {
                    /**如果是横屏 隐藏底部播放栏 */
                    rl_bottom_playing.visibility = View.GONE
                } else {
                    playClickChange(mIsClickPlaying)
                }
            } else {
                iv_lock.setImageResource(R.mipmap.icon_video_detail_unlock)
                gestureview.setLockEnable(true)
                iv_lock.visibility = View.VISIBLE
                if (checkIsLandscape()) {
                    ll_video_top.visibility = View.VISIBLE
                    iv_lock.visibility = View.VISIBLE
                } else {
                    ll_video_top.visibility = View.GONE
                    iv_lock.visibility = View.GONE
                }

                if (mMediaPlayer != null && !mMediaPlayer!!.isPlaying) {
                    iv_center_status.visibility = View.VISIBLE
                }
                playClickChange(mIsClickPlaying)
            }
        } else {
            if (isLock) {
                iv_lock.setImageResource(R.mipmap.icon_video_detail_lock)
                gestureview.setLockEnable(false)
            } else {
                iv_lock.setImageResource(R.mipmap.icon_video_detail_unlock)
                gestureview.setLockEnable(true)
            }
            iv_lock.visibility = View.GONE
            ll_video_top.visibility = View.GONE
            iv_center_status.visibility = View.GONE
            rl_bottom_playing.visibility = View.GONE
        }
    }

    /**
     * Used on resume. If the player is already playing, it pauses. Otherwise it puts the saved
     * position on both bars, reloads through playVideo, which resumes only if the player was
     * playing before onPause, and shows the controls.
     */
    private fun playOrPause() {
        if (mMediaPlayer != null) {
            if (mMediaPlayer!!.isPlaying) {
                pause()
            } else {
                mSeekBar.progress = mCurrentPositionTime.toInt()
                mSeekBar_big.progress = mCurrentPositionTime.toInt()
                iv_play.setImageResource(R.mipmap.icon_video_small_play)
                playVideo()
                showOrHide(true, mIsLock)
            }
        }
    }

    /**
     * Switches the panel between the idle layout (bottom actions, settings, header title and
     * description) and the playing layout (playing bar and active description). The choice is
     * recorded in mIsClickPlaying for showOrHide.
     */
    private fun playClickChange(isPlaying: Boolean) {
        mIsClickPlaying = isPlaying
        if (isPlaying) {
            /**代表播放状态*/
            ll_bottom.visibility = View.GONE
            rl_bottom_playing.visibility = View.VISIBLE
            iv_setting.visibility = View.GONE
            tv_header_title.visibility = View.GONE
            tv_header_des.visibility = View.GONE
            tv_header_des_active.visibility = View.VISIBLE
        } else {
            rl_bottom_playing.visibility = View.GONE
            ll_bottom.visibility = View.VISIBLE
            iv_setting.visibility = View.VISIBLE
            tv_header_title.visibility = View.VISIBLE
            tv_header_des.visibility = View.VISIBLE
            tv_header_des_active.visibility = View.GONE
        }
    }

    /**
     * mPassivePause records whether playback was running just before this pause, so playVideo on
     * resume knows whether to play again. The position is saved for the later seek, and pending
     * progress updates are dropped.
     */
    private fun pause() {
        if (mMediaPlayer != null) {
            mPassivePause = mMediaPlayer!!.isPlaying
            mMediaPlayer!!.pause()
            mCurrentPositionTime = mMediaPlayer!!.time
            iv_play.setImageResource(R.mipmap.icon_video_small_pause)
            iv_center_status.setImageResource(R.mipmap.icon_video_detail_pause)
            handler.removeMessages(MSG_UPDATE_PROGRESS)
        }
    }

    /**
     * mBackPause is false only before the first onPause, so the first resume does nothing here.
     * Each later resume copies a moved file's new fields and calls playOrPause. onActivityResult
     * runs just before onResume, after onPause has cleared mRemoveFileBean, so only a result from
     * the latest trip is applied.
     */
    override fun onResume() {
        super.onResume()
        if (!mBackPause) {
            mBackPause = false
        } else {
            // 判断小视频时候有切换过
            if (mRemoveFileBean != null) {
                mDatas?.let {
                    it[mPosition].let { fileBean ->
                        fileBean.filePath
                        fileBean.time_out = mRemoveFileBean!!.time_out
                        fileBean.filePath = mRemoveFileBean!!.filePath
                        fileBean.fileSnapshot = mRemoveFileBean!!.fileSnapshot
                        fileBean.fileName = mRemoveFileBean!!.fileName
                    }
                }
                mRemoveFileBean = null
            }
            //播放
            playOrPause()
        }
    }

    /**
     * Marks that the next resume comes back from the background, drops any older move result, and
     * pauses while recording whether playback was running.
     */
    override fun onPause() {
        super.onPause()
        mBackPause = true
        mRemoveFileBean = null
        pause()
    }

    /**
     * Maps player events onto the overlays; a null event is ignored.
     */
    override fun onEvent(event: MediaPlayer.Event?) {
        if (event != null) {
            when (event.type) {
                MediaPlayer.Event.Buffering -> {
                    iv_loading.visibility = View.VISIBLE
                    iv_center_status.visibility = View.GONE
                }
                // Playing clears the finished flag, so a later play tap resumes instead of
                // reloading.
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
                // Stopped marks the file finished. Position and length go to 0, so both bars and
                // the current time reset to the start. The center button switches to the replay
                // icon unless the screen is locked.
                MediaPlayer.Event.Stopped -> {
                    LoggerUtils.d("Stopped")
                    iv_loading.visibility = View.GONE
                    mIsPlayFinish = true
                    mCurrentPositionTime = 0
                    mAllTime = 0
                    centerStatusVisibility()
                    iv_play.setImageResource(R.mipmap.icon_video_small_pause)
                    iv_center_status.setImageResource(R.mipmap.icon_play_second)
                    mSeekBar.progress = mAllTime.toInt()
                    mSeekBar_big.progress = mAllTime.toInt()
                    tv_current_time.text = TimeUtils.getVideoTimeString(mAllTime)
                    centerStatusVisibility()
                }
                // The first position change means frames are arriving, so the cover and loading
                // icon are hidden.
                MediaPlayer.Event.PositionChanged -> {
                    // 开始播放 隐藏封面和加载图标
                    iv_cover.visibility = View.GONE
                    iv_loading.visibility = View.GONE
                    iv_center_status.visibility = View.GONE
                }
                // Each time change queues one progress refresh on the handler instead of touching
                // the views here.
                MediaPlayer.Event.TimeChanged -> {
                    handler.sendEmptyMessage(MSG_UPDATE_PROGRESS)
                }
            }
        }
    }

    /**
     * Fits the video into the window for the given mode and stores the mode in CURRENT_SIZE, so
     * later refits in onNewVideoLayout and on orientation changes reuse it.
     */
    private fun updateVideoSurfaces(scale: Int = SURFACE_BEST_FIT) {
        showOrbar()
        CURRENT_SIZE = scale

        var sw: Int
        var sh: Int

        if (requestedOrientation == SCREEN_ORIENTATION_PORTRAIT) {
            sw = ScreenUtil.sScreenWidth
       // The bar heights are read only while still 0, so a 0 reading is retried on the next call.
       if (mStatusHeight == 0)
           mStatusHeight =  BarUtils.getStatusBarHeight()
            if (mActionBarHeight == 0)
                mActionBarHeight =   BarUtils.getActionBarHeight()
            sh = ScreenUtil.sScreenHeight - mStatusHeight -
                    mActionBarHeight

            LoggerUtils.d("竖屏 sw:$sw   sh:$sh");
        } else {
            // Landscape uses the screen height as the window width and the screen width as its
            // height.
            sw = ScreenUtil.sScreenHeight
            sh = ScreenUtil.sScreenWidth
            LoggerUtils.d("横屏 sw:$sw   sh:$sh");
        }



        // A zero side means the screen size is not known yet, and nothing changes.
        if (sw == 0 || sh == 0) {
            LoggerUtils.d("Invalid window size")
            return
        }

        // Target box before fitting. Best fit keeps the frame size and fill takes the window size.
        // 16:9 and 4:3 build a box from the frame height: 1080 rows give 17280 by 9720 for 16:9
        // and 4320 by 3240 for 4:3. After scaling, only the ratio of the box matters.
        mVideoWidthScale = when (CURRENT_SIZE) {
            SURFACE_BEST_FIT -> mVideoWidth
            SURFACE_FILL -> sw
            SURFACE_16_9 -> mVideoHeight * 16
            SURFACE_4_3 -> mVideoHeight * 4
            else -> mVideoWidth
        }
        mVideoHeightScale = when (CURRENT_SIZE) {
            SURFACE_BEST_FIT -> mVideoHeight
            SURFACE_FILL -> sh
            SURFACE_16_9 -> mVideoHeight * 9
            SURFACE_4_3 -> mVideoHeight * 3
            else -> mVideoHeight
        }

        // 按宽高中较大的缩放比把视频缩放到窗口内
        val max = Math.max(mVideoWidthScale * 1.0F / sw, mVideoHeightScale * 1.0F / sh)
        // Both sides are divided by the larger overshoot ratio so the box fits. Portrait window
        // 1080 by 2130 with a 1920x1080 frame in best fit gives ratios 1.778 and 0.507, so the
        // surface becomes 1080 by 608. Fill gives ratio 1 and the whole window. A 0 ratio, which
        // happens before any frame size is known, is replaced by 1.
        val ratio = if (max == 0.0F) 1.0F else max

        // Ceil in order to avoid black borders.
        val finalWidth = Math.ceil(mVideoWidthScale.toFloat().toDouble() / ratio.toDouble()).toInt()
        val finalHeight = Math.ceil(mVideoHeightScale.toFloat() / ratio.toDouble()).toInt()

        // With an unknown frame size, best fit and the ratio modes give 0 here, and nothing
        // changes.
        if (finalWidth == 0 || finalHeight == 0) {
            LoggerUtils.d("Invalid surface size");
            return;
        }


        // Centers the surface in its ConstraintLayout parent at the fitted size and gives the
        // video output the same window size.
        mSurfaceView?.run {

            (layoutParams as ConstraintLayout.LayoutParams).apply {
                width = finalWidth
                height = finalHeight
                topToTop = ConstraintSet.PARENT_ID
                bottomToBottom = ConstraintSet.PARENT_ID
                leftToLeft = ConstraintSet.PARENT_ID
                rightToRight = ConstraintSet.PARENT_ID
                layoutParams = this
            }
            invalidate();
            mVlcVout?.run {
                setWindowSize(finalWidth, finalHeight)

            }


        }
    }


    /**
     * Deletes through DeleteUtils with position -1 and the file-operation view model.
     */
    private fun delete(fileInfoEntity: FileBean) {

        DeleteUtils.delete(this, fileInfoEntity, -1, getMFileOperateViewModel())
    }


    /**
     * Stores the rate first, so showMore shows it even without a player; the toast and setRate
     * happen only when a player exists.
     */
    private fun upVideoRate(rate: Float) {
        mRate = rate
        mMediaPlayer?.apply {
            showToast("$rate" + "X")
            setRate(rate)
        }
    }

    /**
     * The center button is shown only while unlocked, so a locked screen stays free of controls.
     */
    private fun centerStatusVisibility() {
        if (!mIsLock) {
            iv_center_status.visibility = View.VISIBLE
        }
    }

    /**
     * 手势控制：单击、双击、音量、亮度、进度
     */
    private fun enableGesture() {

        // GestureView reads the window, position and length from this listener and reports taps
        // and swipes back. Position and length fall back to 0 when there is no player.
        gestureview.setGestureEnable(true);
        gestureview.setGestureListener(object : GestureView.GestureListener {

            override fun getActivityWindow(): Window = window
            override fun getCurrent(): Long = mMediaPlayer?.time ?: 0
            override fun getDuration(): Long = mMediaPlayer?.length ?: 0
            override fun onDown() {

                LoggerUtils.d("onDown")
            }

            // A single tap toggles the panel only in landscape; in portrait it does nothing.
            override fun onGestureSingleTap() {
                //单击显示或隐藏top
                if (checkIsLandscape()) {
                    mShowFlag = !mShowFlag
                    showOrHide(mShowFlag, mIsLock)
                }

            }

            // A double tap mirrors onPlayClick, except that resuming an unfinished video calls
            // play without seeking to mCurrentPositionTime.
            override fun onGestureDoubleTap() {
                //双击 暂停播放
                mMediaPlayer?.run {
                    if (isPlaying) {
                        iv_play.setImageResource(R.mipmap.icon_video_small_pause)
                        iv_center_status.setImageResource(R.mipmap.icon_video_detail_pause)
                        pause()
                    } else {
                        playClickChange(true)
                        iv_play.setImageResource(R.mipmap.icon_video_small_play)
                        if (mIsPlayFinish) {
                            mPassivePause = true
                            playVideo()
                        } else {
                            play()
                        }

                    }
                }
            }

            override fun onGestureVolume(volume: Int, max: Int) {
                LoggerUtils.d("音量：duration:$volume MaxVolume:$max")
                ll_volume_briness.visibility = View.VISIBLE
                if (volume == 0) iv_volume_briness.setImageResource(R.mipmap.icon_volume_small) else iv_volume_briness.setImageResource(
                    R.mipmap.icon_volume_smsmall
                )
                iv_center_status.visibility = View.GONE
                // Integer percent: volume 7 of 15 gives 700 / 15 = 46, which is then formatted and
                // followed by %.
                tv_volume_briness.text = DecimalFormatUtils.format(100 * volume / max) + "%"
            }

            override fun onGestureBrightness(brightness: Float) {
                LoggerUtils.d("亮度：brightness：$brightness")
                ll_volume_briness.visibility = View.VISIBLE
                if (brightness == 0F) iv_volume_briness.setImageResource(R.mipmap.icon_briteness_small) else iv_volume_briness.setImageResource(
                    R.mipmap.icon_briteness_big
                )
                iv_center_status.visibility = View.GONE
                // Brightness is a 0..1 fraction: 0.35 shows as 35 percent after formatting.
                tv_volume_briness.text = DecimalFormatUtils.format(100 * brightness) + "%"
            }

            // While dragging, only the preview text, the bars and the time move. Pending progress
            // refreshes are dropped so they do not overwrite the preview, and the player seeks
            // only when the finger lifts.
            override fun onGestureProgress(progress: Long, duration: Long) {

                mMediaPlayer?.run {
                    tv_tip_play_progress.visibility = View.VISIBLE
                    tv_tip_play_progress.text =
                        TimeUtils.getVideoTimeString(progress) + "/" + TimeUtils.getVideoTimeString(
                            duration
                        )
                    mSeekBar.progress = progress.toInt()
                    mSeekBar_big.progress = progress.toInt()
                    tv_current_time.text =
                        TimeUtils.getVideoTimeString(progress)
                    handler.removeMessages(MSG_UPDATE_PROGRESS)
                }
                LoggerUtils.d("进度：progress：$progress duration：$duration")
            }

            // On release the tip hides, the player seeks to the dragged position, and a progress
            // refresh is queued to sync the bars with the real time.
            override fun onGestureProgressUp(progress: Long, duration: Long) {
                mMediaPlayer?.run {
                    tv_tip_play_progress.visibility = View.GONE
                    mSeekBar.progress = progress.toInt()
                    mSeekBar_big.progress = progress.toInt()
                    tv_current_time.text =
                        TimeUtils.getVideoTimeString(progress)
                    setTime(progress)
                    handler.sendEmptyMessage(MSG_UPDATE_PROGRESS)
                }
                LoggerUtils.d("进度up：progress：$progress duration：$duration")
            }

            // At the end of any scroll, the volume/brightness overlay hides. The center button
            // shows unless the player is playing, and it also shows when there is no player.
            override fun onScrollGestureEnd() {
                LoggerUtils.d("onScrollGestureEnd")
                ll_volume_briness.visibility = View.GONE
                mMediaPlayer?.run {

                    if (isPlaying) iv_center_status.visibility = View.GONE else iv_center_status.visibility = View.VISIBLE
                } ?: kotlin.run {
                    iv_center_status.visibility = View.VISIBLE
                }
            }
        })
    }


    /**
     * Right-side sheet for the current file: share, speed with its current value, scale labelled
     * from CURRENT_SIZE, collect or uncollect unless the file type is advideo, and download. When
     * mDatas is null, the sheet opens with nothing wired.
     */
    private fun showMore(view: View) {
        val dialogPlus = DialogPlus.newDialog(this)
            .setContentHolder(ViewHolder(R.layout.popwindow_playing_more))
            .setGravity(Gravity.BOTTOM or Gravity.RIGHT)
            .setInAnimation(R.anim.vdieo_right_in)
            .setOutAnimation(R.anim.vdieo_right_out)
            .setContentWidth(ViewGroup.LayoutParams.WRAP_CONTENT)
            .setContentHeight(ViewGroup.LayoutParams.WRAP_CONTENT)
            .setContentBackgroundResource(R.color.transparent)
            .create()
        mDatas?.let { datas ->
            val bean = datas[mPosition]
            (dialogPlus.findViewById(R.id.ll_share) as LinearLayout?)?.setOnClickListener {
                ShareUtil.operateShare(this, WeakReference(getMFileOperateViewModel()), datas[mPosition])
                dialogPlus.dismiss()
            }
            (dialogPlus.findViewById(R.id.rl_container) as RelativeLayout?)?.setOnClickListener {
                dialogPlus.dismiss()
            }
            (dialogPlus.findViewById(R.id.tv_rate) as TextView?)?.text = "播放速度" + mRate + "X"
            (dialogPlus.findViewById(R.id.ll_rate) as LinearLayout?)?.setOnClickListener {
                showRate()
                dialogPlus.dismiss()
            }
            val tvScale = dialogPlus.findViewById(R.id.tv_scale) as TextView?
            when (CURRENT_SIZE) {
                // 1, 2 and 3 are SURFACE_FILL, SURFACE_16_9 and SURFACE_4_3; best fit (0) falls to
                // the plain label.
                1 -> tvScale?.text =
                    "屏幕比例充满屏幕"
                2 -> tvScale?.text =
                    "屏幕比例16:9"
                3 -> tvScale?.text =
                    "屏幕比例4:3"
                else -> tvScale?.text =
                    "屏幕比例"
            }
            (dialogPlus.findViewById(R.id.ll_scale) as LinearLayout?)?.setOnClickListener {
                showScale()
                dialogPlus.dismiss()
            }
            // The collect state is read from bean when the sheet opens. A tap adds the file when
            // isCollected is 0 and removes it for any other value, whereas showOperation acts only
            // on 0 and 1.
            if (bean.fileType != "advideo") {
                val ivCollection = dialogPlus.findViewById(R.id.iv_collection) as ImageView?
                if (bean.isCollected == 0) {
                    ivCollection?.setImageResource(R.mipmap.icon_video_collect)
                } else {
                    ivCollection?.setImageResource(R.mipmap.icon_video_collectied)
                }
                (dialogPlus.findViewById(R.id.ll_collection) as LinearLayout?)?.setOnClickListener {
                    if (bean.isCollected == 0) {
                        getMFileOperateViewModel().doCollected(bean)
                    } else {
                        getMFileOperateViewModel().doRemoveCollected(bean)
                    }
                    dialogPlus.dismiss()
                }
            } else {
                (dialogPlus.findViewById(R.id.ll_collection) as LinearLayout?)?.visibility = View.GONE
            }
            (dialogPlus.findViewById(R.id.ll_download) as LinearLayout?)?.setOnClickListener {
                download(bean)
                dialogPlus.dismiss()
            }
        }
        dialogPlus.show()
    }

    /**
     * True only after this activity has asked for landscape; it reflects the requested
     * orientation, not the sensed one.
     */
    private fun checkIsLandscape(): Boolean = requestedOrientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE

    override fun getLayoutId() = R.layout.activity_av_video_detail

    /**
     * Teardown in order: stop the statistics loop, detach the cast listener, release the player
     * and detach its views, unregister from EventBus, stop browsing, unbind the SDK if it was
     * bound, clear handler messages, and drop the cast dialog. An exception stops the remaining
     * steps and is discarded.
     */
    override fun onDestroy() {
        runCatching {
            tickerChannel.cancel()
            mConnectManager?.setUIListener(null)
            // 解绑VLC
            mMediaPlayer?.release()
            mMediaPlayer?.vlcVout?.detachViews()
            EventBus.getDefault().unregister(this)
            // 取消盒子搜索
            LelinkSourceSDK.getInstance()?.stopBrowse()
            // 解绑乐播
            if (mBindToTvFlag) {
                LelinkSourceSDK.getInstance()?.unBindSdk()
            }
            // 清除消息队列
            handler.removeCallbacksAndMessages(null)
            mTvDialogPlus?.dismiss()
            mTvDialogPlus = null
        }
        // The closing viewing-time report (type 2) is sent outside the runCatching, so it goes out
        // whether or not teardown threw.
        getMLogViewModel().doUserTypeTimeStatics("video", 2, mLogStatisticsParentId)
        super.onDestroy()
    }

    /**
     * Keeps a removeFile extra as the moved file's new data. onResume, which runs next, copies its
     * time_out, path, snapshot and name into the current list entry.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        data?.let {
            if (it.hasExtra("removeFile")) {
                mRemoveFileBean = it.getParcelableExtra("removeFile") as FileBean?
                LoggerUtils.d("移动文件 返回值 $mRemoveFileBean")
            }
        }
    }


    /**
     * libVLC reports the decoded frame size here; the surface is refit in the current mode only
     * when the width or height changes.
     */
    override fun onNewVideoLayout(
        vlcVout: IVLCVout,
        width: Int,
        height: Int,
        visibleWidth: Int,
        visibleHeight: Int,
        sarNum: Int,
        sarDen: Int
    ) {
        if (mVideoWidth != width || mVideoHeight != height) {
            mVideoWidth = width
            mVideoHeight = height
            updateVideoSurfaces(CURRENT_SIZE);
        }
    }
}

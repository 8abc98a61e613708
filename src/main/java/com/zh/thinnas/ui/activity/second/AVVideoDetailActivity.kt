package com.zh.thinnas.ui.activity.second

import android.os.Bundle
import android.os.SystemClock
import android.view.SurfaceView
import android.view.Window
import android.view.animation.Animation
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.SeekBar
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.ViewModelProvider
import com.badoo.mobile.util.WeakHandler
import com.gyf.immersionbar.ImmersionBar
import com.hpplay.sdk.source.api.LelinkPlayerInfo
import com.hpplay.sdk.source.api.LelinkSourceSDK
import com.hpplay.sdk.source.bean.MediaAssetBean
import com.hpplay.sdk.source.browse.api.LelinkServiceInfo
import com.orhanobut.dialogplus.DialogPlus
import com.zh.thinnas.base.BaseActivity
import com.zh.thinnas.db.bean.FileBean
import com.zh.thinnas.dlna.DeviceManager
import com.zh.thinnas.dlna.IUIUpdateListener
import com.zh.thinnas.extension.coroutineHandDataIo
import com.zh.thinnas.extension.showToast
import com.zh.thinnas.mvp.model.bean.LoadingStyle
import com.zh.thinnas.ui.adapter.BottomLableAdapter
import com.zh.thinnas.ui.adapter.DialogTvAdapter
import com.zh.thinnas.ui.viewmodel.FileOperateViewModel
import com.zh.thinnas.ui.viewmodel.LogViewModel
import com.zh.thinnas.ui.viewmodel.PathViewModel
import com.zh.thinnas.utils.StatusBarUtil
import com.zh.thinnas.utils.URLUtils
import com.zh.thinnas.view.GestureView
import com.zh.thinnas.view.MultipleStatusView
import java.util.Collections
import kotlinx.coroutines.channels.ReceiveChannel
import kotlinx.coroutines.channels.ticker
import org.videolan.libvlc.IVLCVout
import org.videolan.libvlc.Media
import org.videolan.libvlc.MediaPlayer

class AVVideoDetailActivity : BaseActivity(), MediaPlayer.EventListener, IVLCVout.OnNewVideoLayoutListener {

    var tv_title: TextView? = null
    var tv_header_title: TextView? = null
    var iv_cover: ImageView? = null
    private var iv_play: ImageView? = null

    private var tv_current_time: TextView? = null
    private var mSeekBar: SeekBar? = null//小
    private var tv_all_time: TextView? = null
    var tv_header_des: TextView? = null
    var tv_header_des_active: TextView? = null
    private lateinit var ll_toolbar_container: LinearLayout
    private var toolbar: Toolbar? = null
    private var ll_scale: LinearLayout? = null
    private var iv_setting: ImageView? = null
    private var ll_bottom: LinearLayout? = null
    private var ll_video_top: LinearLayout? = null//大顶部
    private var iv_back: ImageView? = null
    private var iv_small_back: ImageView? = null
    private var iv_fullScreen: ImageView? = null
    private var ll_fullScreen: LinearLayout? = null
    private var rl_bottom_playing: RelativeLayout? = null
    private var iv_play_pre: ImageView? = null//上一个

    private var iv_play_next: ImageView? = null//下一个
    private var gestureview: GestureView? = null
    private var mIsLock = false
    private var iv_lock: ImageView? = null
    private var iv_center_status: ImageView? = null
    private var mIsFistStatusBarFlag: Int = 0
    private var mStatusHeight: Int = 0
    private var mVideoHeight = 0
    private var mVideoWidth = 0
    private var mVideoHeightScale: Int = 0
    private var mVideoWidthScale: Int = 0
    private var mIsPlayFinish = false
    private var mActionBarHeight: Int = 0
    private var tv_volume_briness: TextView? = null
    private var iv_volume_briness: ImageView? = null
    private var ll_volume_briness: LinearLayout? = null
    private var tv_tip_play_progress: TextView? = null
    private var ll_more_playing: LinearLayout? = null
    private var iv_toTv: ImageView? = null
    private var ll_list: LinearLayout? = null
    private var ll_share: LinearLayout? = null
    private var iv_fullScreen_playing: ImageView? = null
    private var ll_fullScreen_playing: LinearLayout? = null
    private var iv_loading: ImageView? = null

    private var mBackPause: Boolean = false

    private var mPassivePause = false

    var mDatas: List<FileBean>? = null

    var mPosition = 0

    var mSelectInfo: LelinkServiceInfo? = null

    private var mConnectManager: DeviceManager? = null

    /**
     * This reads a lazy delegate declared further down, so it must not be called from a property
     * initializer above that delegate, which is still null while the object is being built.
     */
    private fun getMPathViewModel(): PathViewModel = mPathViewModelDelegate.value

    /**
     * Each single call on this list is synchronized, but iterating over it still needs a manual
     * lock on the list.
     */
    private var mDevices: MutableList<LelinkServiceInfo> = Collections.synchronizedList(mutableListOf())

    private var lastRefreshTime = 0L
    private var currentTime = 0L

    private var mBindToTvFlag = false
    private var mStartBrowseCount = 0//尝试获取设备次数

    private var mDialogTvAdapter: DialogTvAdapter? = null
    private var mTvRefreshLoading: Animation? = null
    private var mTvMultipleStatusView: MultipleStatusView? = null
    private var mTvDialogPlus: DialogPlus? = null

    private var mScreencode: String? = null

    private var mIsStartStatisticsTimes = true
    private var SURFACE_BEST_FIT = 0
    private val SURFACE_FILL = 1
    private val SURFACE_16_9 = 2
    private val SURFACE_4_3 = 3
    /**
     * The surface size mode starts at best fit.
     */
    private var CURRENT_SIZE = SURFACE_BEST_FIT
    private var mCurrentPositionTime: Long = 0
    private var mAllTime: Long = 0
    var mBottomLableAdapterDelete: BottomLableAdapter? = null
    lateinit var mBottomLableAdapterAdd: BottomLableAdapter
    private var mShowFlag = true
    private var mSeekBar_big: SeekBar? = null
    private val MSG_UPDATE_PROGRESS = 1
    private var mMediaPlayer: MediaPlayer? = null
    private var mVlcVout: IVLCVout? = null
    private var top_surfaceview: SurfaceView? = null
    private var mSurfaceView: SurfaceView? = null
    private var mMedia: Media? = null
    private var mRemoveFileBean: FileBean? = null

    private var mRate = 1.0f
    private var ll_video_rate: LinearLayout? = null
    private var ll_list_playing: LinearLayout? = null

    // 产生一个单位时间为5分钟的通道
    private val tickerChannel: ReceiveChannel<Unit> = ticker(delayMillis = 5 * 60 * 1000L, initialDelayMillis = 0)

    private var mIsClickPlaying = false


    fun getMFileOperateViewModel(): FileOperateViewModel = mFileOperateViewModelDelegate.value
    private fun getMLogViewModel(): LogViewModel = mLogViewModelDelegate.value

    override fun statusBar() {
        //状态栏透明
        ImmersionBar.with(this).transparentStatusBar().statusBarDarkFont(false).init()
        // Set to 1 once the status bar has been configured.
        mIsFistStatusBarFlag = 1
        // The status bar is transparent, so the toolbar container is padded to keep it below the
        // bar.
        StatusBarUtil.setPadding(this, ll_toolbar_container)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Window features must be requested before super.onCreate sets up the content. Requesting
        // them later throws.
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE)
        super.onCreate(savedInstanceState)
        timeStatistics()
        viewModelObserver()
    }

    /**
     * Every observer shows a toast, uses a dialog loading style and is tied to this activity's
     * lifecycle.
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

    private fun startPlayMedia() {
        runCatching {
            if (mSelectInfo == null) {
                showToast("请选择接设备")
                // runCatching is inline, so this return leaves startPlayMedia itself.
                return
            }

            var url: String

            // A null list returns quietly. An out-of-range mPosition throws, and runCatching
            // catches it and only prints the trace.
            val bean: FileBean? = mDatas?.get(mPosition)
            bean ?: return

            url = URLUtils.getFilePathUrl(bean)
            val lelinkPlayerInfo = LelinkPlayerInfo()

            lelinkPlayerInfo.url = url
            lelinkPlayerInfo.type = 102
            val mediaAssetBean = MediaAssetBean()
            // Metadata is filled and playback is requested inside coroutineHandDataIo, using the
            // url computed above.
            coroutineHandDataIo(this) {
                mediaAssetBean.title = bean.fileName
                mediaAssetBean.suffix = bean.extFileName
                mediaAssetBean.mime = bean.extFileName
                mediaAssetBean.play_url = url
                mediaAssetBean.md5 = bean.md5
                mediaAssetBean.codes = bean.fileHeadData
                LelinkSourceSDK.getInstance()?.playMediaByUrl(lelinkPlayerInfo, mediaAssetBean)

            }
        }.exceptionOrNull()?.printStackTrace()
    }

    private fun tvstopSearch() {
        LelinkSourceSDK.getInstance()?.stopBrowse()
    }

    private fun tvConnect() {
        // Connecting and disconnecting are skipped when no device is selected.
        if (mSelectInfo != null) {
            LelinkSourceSDK.getInstance()?.connect(mSelectInfo)
        }
    }


    /**
     * 搜索乐家设备
     */
    private fun tvStartBrowse(isRefresh: Boolean = false) {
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
        if (mSelectInfo != null) {
            LelinkSourceSDK.getInstance()?.disConnect(mSelectInfo)
        }
    }

    private var mIsStartStatistics: Boolean = false
    private var mLogStatisticsParentId: Int? = null


    private val mUIListener = object : IUIUpdateListener {
        override fun onUpdateDevices(list: List<LelinkServiceInfo?>?) {
            currentTime = SystemClock.elapsedRealtime()
            if (currentTime - lastRefreshTime >= 1000) {
                lastRefreshTime = currentTime
                // Device lists arriving within 1000 ms of the last accepted one are dropped rather
                // than queued, so the dialog can lag behind the newest list by up to a second. A
                // null list throws here.
                updateBrowseAdapter(list !!)
            }
        }

        override fun onConnect(info: LelinkServiceInfo?) {
            showToast("连接成功")
            mSelectInfo = info
            // The selection is mirrored into the shared DeviceManager instance so both stay in
            // step.
            DeviceManager.sInstance.selectInfo = mSelectInfo
            // Casting starts as soon as a connection succeeds.
            tvPlay()

        }

        override fun onDisconnect(info: LelinkServiceInfo?) {
            mSelectInfo = null
            // Clearing here also clears the shared selection.
            DeviceManager.sInstance.selectInfo = mSelectInfo
        }

        override fun onNetChanged() {
        }

        override fun onConnectFailed(message: String?) {
        }

        override fun onSearchStop() {
            mTvMultipleStatusView?.run {

                // With no devices found, the status view stays in its loading state after the
                // search stops.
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

        override fun onBindSuccess() {
            // A successful bind always starts a fresh browse with the retry counter reset.
            mBindToTvFlag = true
            if (mBindToTvFlag) {

                tvStartBrowse(true)
            } else {
                showToast("投屏初始化失败")
            }
        }
    }

    /**
     * Any exception from a progress update is swallowed, and the message is always reported as
     * handled.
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
     * The view models are scoped to this activity through ViewModelProvider, so they are kept
     * across configuration changes.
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
}

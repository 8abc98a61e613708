/*
 * Runs the home screen: the selected storage space's login state, its disk list, short lists of
 * recent downloads, uploads, shares and new devices, and buttons that open other screens. The
 * LiveData UrlConstant.deviceSpaceNas drives it. Each time a space is posted, its observer marks
 * that space as logging in and calls loginNas, which pings a nas space before asking
 * DeviceSpaceViewModel to log in, or asks for free cloud space directly. firstData reloads the
 * lists, and every view-model LiveData is observed through vmObserver, which is handed this
 * fragment. initView must run before anything else here, because it binds every lateinit view and
 * then registers observers, adapters and view-model observers, in that order.
 */
package com.zh.thinnas.ui.fragment

import com.zh.thinnas.utils.findViewById
import android.content.ClipData
import android.content.ClipboardManager
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.graphics.drawable.Drawable
import android.media.MediaPlayer
import android.os.Bundle
import android.text.TextUtils
import android.view.Gravity
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.animation.AccelerateDecelerateInterpolator
import android.view.animation.Interpolator
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.Space
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.RecyclerView
import cn.bingoogolapple.badgeview.BGABadgeLinearLayout
import coil.Coil
import coil.request.CachePolicy
import coil.request.ImageRequest
import coil.target.Target
import coil.transform.CircleCropTransformation
import com.badoo.mobile.util.WeakHandler
import com.blankj.utilcode.util.NetworkUtils
import com.example.zhouwei.library.CustomPopWindow
import com.orhanobut.dialogplus.DialogPlus
import com.orhanobut.dialogplus.ViewHolder
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.yy.mobile.rollingtextview.RollingTextView
import com.yy.mobile.rollingtextview.strategy.Strategy
import com.zh.thinnas.MyApplication
import com.zh.thinnas.R
import com.zh.thinnas.base.BaseFragment
import com.zh.thinnas.constant.AppConstant
import com.zh.thinnas.constant.UrlConstant
import com.zh.thinnas.db.bean.DeviceActiveBean
import com.zh.thinnas.db.bean.DeviceRaidBean
import com.zh.thinnas.db.bean.FileBean
import com.zh.thinnas.db.bean.NewDeviceBean
import com.zh.thinnas.db.bean.UserBean
import com.zh.thinnas.db.operation.UserDaoOpe
import com.zh.thinnas.extension.coroutineHandDataDelay
import com.zh.thinnas.extension.coroutineHandDataMain
import com.zh.thinnas.extension.showToast
import com.zh.thinnas.file.FileManagerHelper
import com.zh.thinnas.model.DeviceSpaceBean
import com.zh.thinnas.mvp.model.bean.EncryPasswordToNAS
import com.zh.thinnas.ui.activity.AutoBackupActivity
import com.zh.thinnas.ui.activity.CommonFunctionsActivity
import com.zh.thinnas.ui.activity.FreeSpaceActivity
import com.zh.thinnas.ui.activity.HomeActivity
import com.zh.thinnas.ui.activity.MyCoinActivity
import com.zh.thinnas.ui.activity.WebviewCommonActivity
import com.zh.thinnas.ui.activity.second.AVAudioSecondActivity
import com.zh.thinnas.ui.activity.second.AVVideoListSecondActivity
import com.zh.thinnas.ui.activity.second.AlbumListSecondActivity
import com.zh.thinnas.ui.activity.second.ShareListSecondActivity
import com.zh.thinnas.ui.activity.third.CategoryListThirdActivity
import com.zh.thinnas.ui.adapter.DevicesChoiceAdapter
import com.zh.thinnas.ui.adapter.HomeDownloadAdapter
import com.zh.thinnas.ui.adapter.HomeNewDeviceAdapter
import com.zh.thinnas.ui.adapter.HomeRaidAdapter
import com.zh.thinnas.ui.adapter.HomeShareAdapter
import com.zh.thinnas.ui.adapter.HomeUploadAdapter
import com.zh.thinnas.ui.viewmodel.AdViewModel
import com.zh.thinnas.ui.viewmodel.DeviceSpaceViewModel
import com.zh.thinnas.ui.viewmodel.DiskViewModel
import com.zh.thinnas.ui.viewmodel.FileViewModel
import com.zh.thinnas.ui.viewmodel.PathViewModel
import com.zh.thinnas.ui.viewmodel.PingViewModel
import com.zh.thinnas.ui.viewmodel.RaidViewModel
import com.zh.thinnas.ui.viewmodel.ShareInfoViewModel
import com.zh.thinnas.ui.viewmodel.ShareViewModel
import com.zh.thinnas.utils.Base64Utils
import com.zh.thinnas.utils.DialogTipUtil
import com.zh.thinnas.utils.LoggerUtils
import com.zh.thinnas.utils.Preference
import com.zh.thinnas.utils.ProtocalUtils
import com.zh.thinnas.utils.ScreenUtil
import com.zh.thinnas.utils.TipInterface
import com.zh.thinnas.utils.URLUtils
import com.zh.thinnas.view.WrapContentGridLayoutManager
import com.zh.thinnas.view.recyclerview.WrapContentLinearLayoutManager
import com.zh.thinnas.mvvm.vmObserver
import java.lang.ref.WeakReference
import java.util.Calendar
import java.util.Collections
import java.util.Date

/**
 * Built through getInstance; BaseFragment calls getLayoutId, initView and firstData, and several
 * members are internal or public so code outside the class can reach the adapters, lists, status
 * views and handler.
 */
class HomeFragment : BaseFragment() {
    /**
     * Inflated once in initView with no parent. It stays null if no activity was attached then,
     * and addNetworkTip and removeNoNetworkTip then return at once.
     */
    private var mNoNetWorkTip: View? = null
    /**
     * Holds at most one player. resumeUI stops and releases the previous one before creating
     * another, and onDestroy releases whatever is left.
     */
    private var mMediaPlayer: MediaPlayer? = null
    /**
     * Backed by the Preference delegate under key phoneNum. firstData reads it only when no user
     * is in memory, to look the user up again in UserDaoOpe.
     */
    private var mPhone by Preference("phoneNum", "")
    /**
     * Epoch milliseconds before which the auto-backup banner stays hidden. The default of 0 is
     * always in the past, so the banner shows until the user dismisses it once.
     */
    private var mShowTipAutoBackup by Preference("backup", 0L)

    private lateinit var tv_header_title: TextView
    /**
     * Not private, so code outside the class can update the login status. Like every lateinit view
     * here, reading it before initView has assigned it throws
     * UninitializedPropertyAccessException.
     */
    lateinit var tv_nas_status: TextView
    lateinit var iv_nas_status: ImageView
    internal lateinit var tv_device_des: TextView
    private lateinit var tv_device_name: TextView
    lateinit var iv_user: ImageView

    private lateinit var ll_more_file: LinearLayout
    private lateinit var ll_service_collection: LinearLayout
    private lateinit var ll_service_share: LinearLayout
    private lateinit var mRecyclerView_new_device: RecyclerView
    internal lateinit var space_new_device: Space

    /**
     * Set up in initView to roll digit by digit; resumeUI writes the new balance into it.
     */
    private lateinit var tv_price: RollingTextView

    /**
     * Synchronized wrappers make each single call such as clear or add atomic. Iterating one of
     * them still needs an explicit lock. clearData empties all five lists and then notifies each
     * adapter.
     */
    internal val mDatasDownload: MutableList<FileBean> =
            Collections.synchronizedList(mutableListOf())
    internal val mDatasUpload: MutableList<FileBean> = Collections.synchronizedList(mutableListOf())
    internal val mDatasNewDevice: MutableList<NewDeviceBean> =
            Collections.synchronizedList(mutableListOf())
    internal val mDatasShare: MutableList<FileBean> = Collections.synchronizedList(mutableListOf())
    internal val mDatasDisk: MutableList<DeviceRaidBean> =
            Collections.synchronizedList(mutableListOf())

    private lateinit var ll_price: LinearLayout

    private lateinit var ll_badge: BGABadgeLinearLayout

    private lateinit var ll_tip_container: LinearLayout
    /**
     * Null until initRecyclerView runs, or for good if the host is not an AppCompatActivity, so
     * callers here use ?. and an update before that point is skipped.
     */
    internal var mLookDownloadAdapter: HomeDownloadAdapter? = null
    internal var mLookUploadAdapter: HomeUploadAdapter? = null
    internal var mHomeNewDeviceAdapter: HomeNewDeviceAdapter? = null
    private lateinit var iv_cancel: ImageView
    internal var mShareAdapter: HomeShareAdapter? = null
    internal var mHomeDiskAdapter: HomeRaidAdapter? = null


    private lateinit var ll_service_photo: LinearLayout
    private lateinit var ll_service_video: LinearLayout
    private lateinit var ll_service_audio: LinearLayout
    private lateinit var ll_header_title: LinearLayout
    private lateinit var mRecyclerView_download: RecyclerView
    private lateinit var mRecyclerView_share: RecyclerView
    private lateinit var mRecyclerView_upload: RecyclerView
    private lateinit var mRecyclerView_disk: RecyclerView
    private lateinit var tv_share: TextView
    private lateinit var tv_new_device: TextView
    private lateinit var rl_backup: RelativeLayout
    private lateinit var tv_backup: TextView
    private lateinit var tv_look_download: TextView
    private lateinit var tv_look_upload: TextView
    internal lateinit var space_download: Space
    internal lateinit var space_upload: Space


    /**
     * Used only to post runnable 5000 ms after a space or device change is observed, or after a
     * RAID rebuild is accepted.
     */
    internal val handler = WeakHandler()
    /**
     * Starts true. Every path here sets it to false immediately before it posts runnable, so it
     * marks a space refresh that has been scheduled and not yet confirmed.
     */
    internal var mDeviceSpaceRefreshSuccess = true
    /**
     * One lazily built PollRunnable, handed the fragment, is reused for every postDelayed call.
     * Several changes close together can therefore queue the same object more than once.
     */
    private val runnable: Runnable by lazy { PollRunnable(this) }


    private lateinit var mRefreshLayout: SmartRefreshLayout
    /**
     * Each view model is created on first access and scoped to this fragment through
     * ViewModelProvider(this). Repeated gets return the same instance for as long as the
     * fragment's ViewModelStore lives.
     */
    internal val mDeviceSpaceViewModel: DeviceSpaceViewModel by lazy {
        ViewModelProvider(this).get(DeviceSpaceViewModel::class.java)
    }

    private val mDiskViewModel: DiskViewModel by lazy {
        ViewModelProvider(this).get(DiskViewModel::class.java)
    }

    private val mPingViewModel: PingViewModel by lazy {
        ViewModelProvider(this).get(PingViewModel::class.java)
    }

    internal val mRaidViewModel: RaidViewModel by lazy {
        ViewModelProvider(this).get(RaidViewModel::class.java)
    }

    private val mFileViewModel: FileViewModel by lazy {
        ViewModelProvider(this).get(FileViewModel::class.java)
    }

    private val mPathViewModel: PathViewModel by lazy {
        ViewModelProvider(this).get(PathViewModel::class.java)
    }

    private val mShareViewModel: ShareViewModel by lazy {
        ViewModelProvider(this).get(ShareViewModel::class.java)
    }

    internal val mShareInfoViewModel: ShareInfoViewModel by lazy {
        ViewModelProvider(this).get(ShareInfoViewModel::class.java)
    }

    private val mAdViewModel: AdViewModel by lazy {
        ViewModelProvider(this).get(AdViewModel::class.java)
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_home
    }

    /**
     * doUserSpace is requested on every call. The rest depends on two checks. With a user in
     * memory and checkUserHasSpace() false, paging resets, the lists clear, and the disk info,
     * upload, download and share lists load. With a user and checkUserHasSpace() true, paging
     * resets and the lists clear without loading. With no user in memory, the saved user is
     * restored and nothing loads.
     */
    override fun firstData() {
        mDeviceSpaceViewModel.doUserSpace()
        if (!MyApplication.checkUserIsEmpty()) {
            if (!MyApplication.checkUserHasSpace()) {
                mCurrentPage = 1
                mTotalPage = 0
                mTotal = 0
                clearData()
                mAdViewModel.doDeviceAd()
                mHomeNewDeviceAdapter?.notifyDataSetChanged()
                val value = UrlConstant.deviceSpaceNas.value
                if (value != null) {
                    // Written after clearData, which blanks this text, so the order of these two
                    // steps matters.
                    tv_device_name.text = value.name
                    // A nas space the user owns (uid equals owner) gets disk info from
                    // DiskViewModel, and a shared nas space asks DeviceSpaceViewModel with the
                    // space itself. A cloud space asks for used quota. Any other is_cloud_space
                    // value loads no disk info.
                    if (value.is_cloud_space == "nas") {
                        if (value.uid == value.owner) {
                            mDiskViewModel.doDeviceDiskInfoNoChangeDevice()
                        } else {
                            mDeviceSpaceViewModel.doSpaceDiskInfo(value)
                        }
                    } else if (value.is_cloud_space == "cloud") {
                        mDeviceSpaceViewModel.doQINIUSpaceUsed()
                    }
                }
                // Page 1 with 12 items fills the 4-column upload grid set in initRecyclerView with
                // three rows. Downloads and shares take 3 items each.
                mFileViewModel.doFileUploadLately(null, 1, 12)
                mFileViewModel.doFileDownloadLately(
                        null,
                        1,
                        3
                )
                mShareViewModel.doShareData(1, 3)
            } else {
                mCurrentPage = 1
                mTotalPage = 0
                mTotal = 0
                clearData()
                mAdViewModel.doDeviceAd()
                mHomeNewDeviceAdapter?.notifyDataSetChanged()
            }
        } else {
            // Runs only when no user is in memory. A user found by the stored phone is published
            // to UrlConstant.user, and its phone and token go into the globals; this branch loads
            // no list.
            if (mPhone != "") {
                val user = UserDaoOpe.getInstance().queryUserByPhone(mPhone)
                user?.let {
                    URLUtils.mPhone = it.phone
                    UrlConstant.user.value = it
                    UrlConstant.TOKEN_CLOUD = it.token
                }
            }
        }
    }

    /**
     * Repeats firstData's upload query with the same page and size, so a refresh keeps the 12-item
     * grid shape.
     */
    fun refreshUpload() {
        mFileViewModel.doFileUploadLately(null, 1, 12)
    }


    private fun initRecyclerView() {
        // mSmartRefreshLayout was set to mRefreshLayout in initView just before this method is
        // called. Pull-to-refresh ends the indicator at once and reloads everything through
        // firstData.
        mSmartRefreshLayout?.setOnRefreshListener {
            finishRefresh()
            firstData()
        }
        // If the host is not an AppCompatActivity, no adapter is created and every list stays
        // empty, though the refresh listener above is already set.
        val act = activity as? AppCompatActivity ?: return
        mHomeDiskAdapter = HomeRaidAdapter(act, mDatasDisk)
        mRecyclerView_disk.adapter = mHomeDiskAdapter
        // keep the parent from stealing the scroll while the list is touched
        mRecyclerView_disk.setOnTouchListener { view, motionEvent ->
            when (motionEvent.action) {
                MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE -> {
                    view.parent.requestDisallowInterceptTouchEvent(true)
                }
                MotionEvent.ACTION_UP -> {
                    view.parent.requestDisallowInterceptTouchEvent(false)
                }
                else -> {
                }
            }
            // Returning false leaves the touch to the RecyclerView's own scrolling; the listener
            // only changes whether the parent may intercept.
            false
        }
        mRecyclerView_disk.layoutManager = WrapContentLinearLayoutManager(act)
        mRecyclerView_disk.itemAnimator = DefaultItemAnimator()
        (mRecyclerView_disk.itemAnimator as? DefaultItemAnimator)?.supportsChangeAnimations =
                false

        //最新下载
        mLookDownloadAdapter = HomeDownloadAdapter(act, mDatasDownload)
        mLookDownloadAdapter!!.setPresenter(mPathViewModel)
        // The click listeners get both the activity and this fragment, so they can act on the
        // fragment's state.
        mLookDownloadAdapter?.setOnItemClickListener(HomeDownloadItemClickListener(act, this))
        mRecyclerView_download.adapter = mLookDownloadAdapter
        mRecyclerView_download.layoutManager = WrapContentLinearLayoutManager(act)
        mRecyclerView_download.itemAnimator = DefaultItemAnimator()
        (mRecyclerView_download.itemAnimator as? DefaultItemAnimator)?.supportsChangeAnimations =
                false
        //最新上传
        mLookUploadAdapter = HomeUploadAdapter(act, mDatasUpload)
        mLookUploadAdapter!!.setPresenter(mPathViewModel)
        mLookUploadAdapter?.setOnItemClickListener(HomeUploadItemClickListener(act, this))
        mRecyclerView_upload.adapter = mLookUploadAdapter
        // Uploads show as a 4-column grid, and new devices below as 2 columns; downloads and
        // shares are single-column lists.
        mRecyclerView_upload.layoutManager = WrapContentGridLayoutManager(act, 4)
        mRecyclerView_upload.itemAnimator = DefaultItemAnimator()
        (mRecyclerView_upload.itemAnimator as? DefaultItemAnimator)?.supportsChangeAnimations =
                false
        //最新设备
        mHomeNewDeviceAdapter = HomeNewDeviceAdapter(act, mDatasNewDevice)
        mHomeNewDeviceAdapter!!.setPresenter(mPathViewModel)
        mHomeNewDeviceAdapter?.setOnItemClickListener(HomeNewDeviceItemClickListener(act, this))
        mRecyclerView_new_device.adapter = mHomeNewDeviceAdapter
        mRecyclerView_new_device.layoutManager = WrapContentGridLayoutManager(act, 2)
        mRecyclerView_new_device.itemAnimator = DefaultItemAnimator()
        (mRecyclerView_new_device.itemAnimator as? DefaultItemAnimator)?.supportsChangeAnimations =
                false
        //最新分享
        mShareAdapter = HomeShareAdapter(act, mDatasShare)
        mShareAdapter!!.setPresenter(mPathViewModel)
        mShareAdapter?.setOnItemClickListener(HomeShareItemClickListener(act, this))
        mRecyclerView_share.adapter = mShareAdapter
        mRecyclerView_share.layoutManager = WrapContentLinearLayoutManager(act)
        mRecyclerView_share.itemAnimator = DefaultItemAnimator()
        (mRecyclerView_share.itemAnimator as? DefaultItemAnimator)?.supportsChangeAnimations =
                false

    }


    /**
     * Binds every view first, because the click handlers and observers registered later touch
     * them. It then wires the observers, adapters and view-model observers through the three calls
     * at the end, in that order.
     */
    override fun initView(view: View) {
        mRecyclerView_download = view.findViewById(R.id.mRecyclerView_download)
        mRecyclerView_share = view.findViewById(R.id.mRecyclerView_share)
        mRecyclerView_new_device = view.findViewById(R.id.mRecyclerView_new_device)
        mRecyclerView_upload = view.findViewById(R.id.mRecyclerView_upload)
        mRecyclerView_disk = view.findViewById(R.id.mRecyclerView_disk)
        mRefreshLayout = view.findViewById(R.id.mRefreshLayout)

        ll_header_title = view.findViewById(R.id.ll_header_title)
        ll_service_photo = view.findViewById(R.id.ll_service_photo)
        ll_service_video = view.findViewById(R.id.ll_service_video)
        ll_service_audio = view.findViewById(R.id.ll_service_audio)
        ll_more_file = view.findViewById(R.id.ll_more_file)
        ll_service_collection = view.findViewById(R.id.ll_service_collection)
        ll_service_share = view.findViewById(R.id.ll_service_share)
        tv_header_title = view.findViewById(R.id.tv_header_title)
        tv_nas_status = view.findViewById(R.id.tv_nas_status)
        iv_nas_status = view.findViewById(R.id.iv_nas_status)
        tv_device_name = view.findViewById(R.id.tv_device_name)
        tv_price = view.findViewById(R.id.tv_price)
        iv_user = view.findViewById(R.id.iv_user)
        ll_tip_container = view.findViewById(R.id.ll_tip_container)
        space_upload = view.findViewById(R.id.space_upload)
        space_download = view.findViewById(R.id.space_download)
        space_new_device = view.findViewById(R.id.space_new_device)
        tv_backup = view.findViewById(R.id.tv_backup)
        tv_share = view.findViewById(R.id.tv_share)
        tv_new_device = view.findViewById(R.id.tv_new_device)
        rl_backup = view.findViewById(R.id.rl_backup)
        tv_look_upload = view.findViewById(R.id.tv_look_upload)
        tv_look_download = view.findViewById(R.id.tv_look_download)
        ll_price = view.findViewById(R.id.ll_price)
        iv_cancel = view.findViewById(R.id.iv_cancel)
        ll_badge = view.findViewById(R.id.ll_badge)
        tv_device_des = view.findViewById(R.id.tv_device_des)


        // Hands the layout to BaseFragment's field, which initRecyclerView then uses for the
        // refresh listener.
        mSmartRefreshLayout = mRefreshLayout
        // Inflated with a null root, so it has no parent until addNetworkTip inserts it into
        // ll_tip_container.
        activity?.let { mNoNetWorkTip = LayoutInflater.from(it).inflate(R.layout.top_tip_no_network, null) }

        // The photo, video, audio, more-files and share entries each open their screen only when
        // checkUserHasSpace(context) returns false and an activity is attached. The title string
        // is passed along.
        ll_service_photo.setOnClickListener {
            if (!MyApplication.checkUserHasSpace(context)) {
                activity?.let { it1 -> AlbumListSecondActivity.startActivity(it1, "照片") }
            }
        }
        ll_service_video.setOnClickListener {
            if (!MyApplication.checkUserHasSpace(context)) {
                activity?.let { it1 -> AVVideoListSecondActivity.startActivity(it1, "视频") }
            }
        }
        ll_service_audio.setOnClickListener {
            if (!MyApplication.checkUserHasSpace(context)) {
                activity?.let { it1 -> AVAudioSecondActivity.startActivity(it1, "音频") }
            }
        }
        ll_more_file.setOnClickListener {
            if (!MyApplication.checkUserHasSpace(context)) {
                activity?.let { it1 -> startActivity(Intent(it1, CommonFunctionsActivity::class.java)) }
            }
        }
        // The collection entry skips the space check and goes to the clipboard-and-dialog flow in
        // wechatLooKMovie.
        ll_service_collection.setOnClickListener {
            wechatLooKMovie()
        }
        ll_service_share.setOnClickListener {
            if (!MyApplication.checkUserHasSpace(context)) {
                activity?.let { it1 -> ShareListSecondActivity.startActivity(it1, "分享") }
            }
        }
        // Whatever the current space, the picker opens only when showEmptySpaceDialog(context)
        // returns false and an activity is attached. showChoiceNas itself returns early without a
        // user or with no devices.
        ll_header_title.setOnClickListener { v ->
            if (UrlConstant.deviceSpaceNas.value != null) {
                if (UrlConstant.deviceSpaceNas.value != null) {
                    if (!MyApplication.showEmptySpaceDialog(context))
                        activity?.let { it1 -> showChoiceNas(it1, v) }
                }
            } else {
                if (!MyApplication.showEmptySpaceDialog(context))
                    activity?.let { it1 -> showChoiceNas(it1, v) }
            }
        }
        // Each change of text rolls over 1000 ms through the digit order 0 to 9, with a
        // carry-style strategy and an ease-in-out interpolator.
        tv_price.setAnimationDuration(1000)
        tv_price.setCharStrategy(Strategy.CarryBitAnimation())
        tv_price.addCharOrder("0123456789")
        tv_price.setAnimationInterpolator(AccelerateDecelerateInterpolator() as Interpolator)
        // The circle badge and the text badge are set and then hidden, so the badge starts hidden.
        ll_badge.showCirclePointBadge()
        ll_badge.showTextBadge("10")
        ll_badge.hiddenBadge()
        ll_badge.setOnClickListener {
            // Only a HomeActivity host has a drawer to toggle; any other host ignores the click.
            val act = activity as? HomeActivity ?: return@setOnClickListener
            act.openOrCloseDrawer()
        }
        // Dismissing stores now plus 7 days. Dismissed at time T ms, the stored value is T +
        // 604800000, and initView keeps the banner hidden while the current time is below it.
        iv_cancel.setOnClickListener {
            val calendar = Calendar.getInstance()
            calendar.add(Calendar.DAY_OF_YEAR, 7)
            LoggerUtils.d("保存备份时间： " + calendar.time.time)
            mShowTipAutoBackup = calendar.time.time
            rl_backup.visibility = View.GONE
        }
        ll_price.setOnClickListener {
            activity?.let { it1 -> startActivity(Intent(it1, MyCoinActivity::class.java)) }
        }
        // The three "see more" links for downloads, uploads and shares differ only in the integer
        // (1, 2 or 3) and the title passed to CategoryListThirdActivity. All three filter by
        // "picture,video".
        tv_look_download.setOnClickListener {
            activity?.let { a ->
                if (!MyApplication.checkUserHasSpace(a)) {
                    CategoryListThirdActivity.startActivity(a, null, 1, "picture,video", "最新下载", true)
                }
            }

        }
        tv_look_upload.setOnClickListener {
            activity?.let { a ->
                if (!MyApplication.checkUserHasSpace(a)) {
                    CategoryListThirdActivity.startActivity(a, null, 2, "picture,video", "最新上传", true)
                }
            }
        }
        // Opens a fixed page in WebviewCommonActivity without any space check.
        tv_new_device.setOnClickListener {
            activity?.let { act ->
                WebviewCommonActivity.startActivity(act, "ThinNAS", "http://www.nas-home.example")
            }
        }
        tv_share.setOnClickListener {
            activity?.let { a ->
                if (!MyApplication.checkUserHasSpace(a)) {
                    CategoryListThirdActivity.startActivity(a, null, 3, "picture,video", "我的分享", true)
                }
            }
        }
        tv_backup.setOnClickListener {
            activity?.let { a ->
                if (!MyApplication.checkUserHasSpace(a)) {
                    startActivity(Intent(a, AutoBackupActivity::class.java))
                }
            }
        }
        // Every posted space, including the same object posted again, passes through here. A
        // non-null space loses its wifi flag and the cached disk info, and is forced to status 2
        // before loginNas. loginNas therefore always sees a status other than 1 and starts a fresh
        // login. A null value shows the no-space header, clears the lists and reloads the device
        // ads.
        UrlConstant.deviceSpaceNas.observe(this, Observer {
            if (it != null) {
                it.connectWifiFlag = false
                UrlConstant.deviceDiskInfo.value = null
                if (it.is_cloud_space != "cloud" && it.is_cloud_space != "nas") {
                    showToast("空间状态不正常,既不是我的硬盘也不是设备空间")
                } else {
                    it.space_token_login_status = 2
                    loginNas(it.isChangeSpace)
                    // FileManagerHelper.changeSpace runs after loginNas has started, and only when
                    // the space was chosen through the picker or another code path that sets
                    // isChangeSpace.
                    if (it.isChangeSpace) {
                        FileManagerHelper.changeSpace()
                    }
                }
            } else {
                tv_header_title.text = "无空间"
                tv_nas_status.text = "请申请空间"
                iv_nas_status.setImageResource(R.mipmap.icon_devicespace_no)
                clearData()
                mAdViewModel.doDeviceAd()
            }
        })
        LoggerUtils.d("当前备份时间： " + Date().time)
        // Compares the stored hide-until time with the current epoch milliseconds. With the
        // default of 0 the banner is visible.
        if (mShowTipAutoBackup > Date().time) {
            rl_backup.visibility = View.GONE
        } else {
            rl_backup.visibility = View.VISIBLE
        }
        // Observers are registered before initRecyclerView builds the adapters. clearData and the
        // other callers use ?. on the adapters, so an early callback changes the lists without a
        // crash.
        observerDeviceAndSpace()
        initRecyclerView()
        viewModelObserver()
    }

    /**
     * Each LiveData is paired with vmObserver, given both the LiveData and this fragment. All
     * handling of the results lies inside vmObserver, with the fragment as lifecycle owner.
     */
    private fun viewModelObserver() {
        mDiskViewModel.mDeviceDiskInfo.observe(this, vmObserver(mDiskViewModel.mDeviceDiskInfo, this))
        mDeviceSpaceViewModel.mQINIUSpaceUsed.observe(this, vmObserver(mDeviceSpaceViewModel.mQINIUSpaceUsed, this))
        mDeviceSpaceViewModel.mSpaceDiskInfo.observe(this, vmObserver(mDeviceSpaceViewModel.mSpaceDiskInfo, this))
        mDeviceSpaceViewModel.mLoginDeviceSpace.observe(this, vmObserver(mDeviceSpaceViewModel.mLoginDeviceSpace, this))
        mDeviceSpaceViewModel.mSpaceIsActive.observe(this, vmObserver(mDeviceSpaceViewModel.mSpaceIsActive, this))
        mDeviceSpaceViewModel.mUserSpaces.observe(this, vmObserver(mDeviceSpaceViewModel.mUserSpaces, this))
        mDeviceSpaceViewModel.mLoginAndApplyCloudSpace.observe(this, vmObserver(mDeviceSpaceViewModel.mLoginAndApplyCloudSpace, this))

        mFileViewModel.mFileUploadLately.observe(this, vmObserver(mFileViewModel.mFileUploadLately, this))
        mFileViewModel.mFileDownloadLately.observe(this, vmObserver(mFileViewModel.mFileDownloadLately, this))
        mShareViewModel.mShareList.observe(this, vmObserver(mShareViewModel.mShareList, this))
        mShareInfoViewModel.mShareInfoList.observe(this, vmObserver(mShareInfoViewModel.mShareInfoList, this))
        mShareInfoViewModel.mShareDownInfoList.observe(this, vmObserver(mShareInfoViewModel.mShareDownInfoList, this))
        mAdViewModel.mDeviceAd.observe(this, vmObserver(mAdViewModel.mDeviceAd, this))
    }

    /**
     * Returns without a user; FileManagerHelper.loginSpaceSuccess is called only while an activity
     * is attached.
     */
    internal fun startServe() {
        if (MyApplication.checkUserIsEmpty()) return
        if (activity != null) {
            FileManagerHelper.loginSpaceSuccess()
        }
    }

    /**
     * Forces the current space back to status 2 and shows the logging-in state, then calls
     * loginNas with isChangeSpace false. With no space, loginNas shows the no-space header and
     * stops.
     */
    fun timeoutLoginNas() {
        val space = UrlConstant.deviceSpaceNas.value
        if (space != null) {
            space.space_token_login_status = 2
            tv_nas_status.text = "正在登录空间..."
            iv_nas_status.setImageResource(R.drawable.icon_devicespace_logining)
        }
        loginNas()
    }

    /**
     * Shows the protocol dialog unless some entry has both space_id and device_id null. For
     * example, a list holding one entry with both ids null shows nothing. A null userDevices skips
     * the loop and shows the dialog, and a missing user returns at once.
     */
    fun showEmptySpaceDialog() {
        val data = UrlConstant.user.value ?: return
        var noBlankEntry = true
        data.userDevices?.forEach {
            if (it.space_id == null && it.device_id == null) {
                noBlankEntry = false
            }
        }
        if (noBlankEntry) {
            showProtocal()
        }
    }

    /**
     * 登陆nas
     */
    private fun loginNas(isChangeSpace: Boolean = false) {
        // The no-space header is shown here, but the method continues and still returns at the
        // next line when no space is set.
        if (MyApplication.checkSpaceIsEmpty()) {
            tv_header_title.text = "无空间"
            tv_nas_status.text = "请申请空间"
            iv_nas_status.setImageResource(R.mipmap.icon_devicespace_no)
        }

        val space = UrlConstant.deviceSpaceNas.value ?: return
        // TextUtils.isEmpty is true for null as well as an empty name, and both fall back to the
        // placeholder title.
        tv_header_title.text = if (TextUtils.isEmpty(space.name)) "空间名称" else
            space.name
        //1 成功   2开始登录   3登录失败
        when (space.space_token_login_status) {
            1 -> {
                tv_nas_status.text = "登录成功"
                showToast("登录成功")
                iv_nas_status.setImageResource(R.mipmap.icon_devicespace_success)
            }
            2 -> {
                tv_nas_status.text = "正在登录空间..."
                iv_nas_status.setImageResource(R.drawable.icon_devicespace_logining)
                // The warning does not stop the login; the ping below still runs against this
                // space.
                if (space.is_cloud_space == "nas" && TextUtils.isEmpty(space.nas_public_url)) {
                    showToast("${space.name}空间没有公网地址")
                }
            }
            3 -> {
                tv_nas_status.text = "登录出错"
                showToast("登录出错")
                iv_nas_status.setImageResource(R.mipmap.icon_devicespace_fail)
                if (space.is_cloud_space == "nas" && TextUtils.isEmpty(space.nas_public_url)) {
                    showToast("${space.name}空间没有公网地址")
                }
            }
        }
        // Status 1 keeps the current session. For any other status, the URL, wifi flag and token
        // expiry are reset, so the next request cannot reuse a stale connection.
        if (space.space_token_login_status != 1) {
            space.current_url = null
            space.connectWifiFlag = false
            space.space_token_expire = 0
            if (space.is_cloud_space == "nas") {
                // The credentials come from the user at the time of the call, with an empty phone
                // or password when there is no user. They are encoded before the ping, so a user
                // change during the ping does not alter them.
                val encryPasswordToNas =
                        EncryPasswordToNAS(UrlConstant.user.value?.phone ?: "",
                                UrlConstant.user.value?.passWord ?: "")
                val loginNasString = Base64Utils.loginNasString(encryPasswordToNas)
                clearData()
                // A reachable space logs in through DeviceSpaceViewModel, with isChangeSpace
                // passed through.
                mPingViewModel.doPing(this, space) {
                    if (it) {
                        mDeviceSpaceViewModel.doLoginDeviceSpace(loginNasString, space, isChangeSpace, true)
                    } else {
                        // The ping can finish after the user has picked another space or cleared
                        // it. The error is marked only when the current value still equals, by !=,
                        // which uses equals, the space that was pinged.
                        val current = UrlConstant.deviceSpaceNas.value
                        if (current == null) {
                            return@doPing
                        } else if (current != space) {
                            return@doPing
                        } else {
                            //登录出错
                            pingError(space)
                            loginErrorFirst()
                        }
                    }
                }
            } else if (space.is_cloud_space == "cloud") {
                clearData()
                // Cloud spaces skip the ping and request free space with the isChangeSpace flag.
                mDeviceSpaceViewModel.doFreeSpace(true, isChangeSpace)
            } else {
                showToast("空间状态不正常,既不是我的硬盘也不是设备空间")
            }
        }
    }

    /**
     * Hides the spacers of the download, upload and new-device lists, but not the share list, and
     * clears the device name and description.
     */
    private fun clearData() {
        mDatasDownload.clear()
        space_download.visibility = View.GONE
        mLookDownloadAdapter?.notifyDataSetChanged()
        mDatasUpload.clear()
        space_upload.visibility = View.GONE
        mLookUploadAdapter?.notifyDataSetChanged()
        mDatasNewDevice.clear()
        space_new_device.visibility = View.GONE
        mHomeNewDeviceAdapter?.notifyDataSetChanged()
        mDatasShare.clear()
        mShareAdapter?.notifyDataSetChanged()
        tv_device_des.text = ""
        tv_device_name.text = ""
        mDatasDisk.clear()
        mHomeDiskAdapter?.notifyDataSetChanged()
    }


    /**
     * Returns without a user or with an empty device list. Otherwise it lists the user's devices
     * in a popup shown 10 dp below the header.
     */
    private fun showChoiceNas(context: Context, parent: View) {
        val data = UrlConstant.user.value ?: return
        if (data.userDevices == null || data.userDevices.size <= 0) return

        val view = IntArray(2)
        parent.getLocationOnScreen(view)
        val popWindow =
                CustomPopWindow.PopupWindowBuilder(context).setView(R.layout.popwindow_circle_type)
                        .enableBackgroundDark(false) // 弹出popWindow时，背景是否变暗
                        .enableOutsideTouchableDissmiss(true) // 点击外部关闭。
                        .setBgDarkAlpha(0.5f) // 控制亮度
                        .setOnDissmissListener {
                        } // popWindow消失监听方法
                        .setTouchable(true) // 是否响应触摸事件
                        .create()
        val mRecyclerView = popWindow.popupWindow.contentView.findViewById<RecyclerView>(R.id.mRecyclerView)
        val mDeviceTypeAdapter = DevicesChoiceAdapter(context, data.userDevices)
        mDeviceTypeAdapter.setOnItemClickListener(object : DevicesChoiceAdapter.ItemClickListener {
            // runCatching swallows any exception during selection, and then the popup stays open
            // because dissmiss is inside the block.
            override fun onItemClick(it: DeviceSpaceBean, position: Int) {
                runCatching {
                    tv_header_title.text = it.name
                    // The chosen position is recorded in URLUtils.mSpaceLastSelected before the
                    // space is posted.
                    URLUtils.mSpaceLastSelected = position
                    if (UrlConstant.deviceSpaceNas.value != null) {
                        val value = UrlConstant.deviceSpaceNas.value
                        if (value != null) {
                            // Picking the current space again resets its session fields only when
                            // it is not logged in (status other than 1). A different space is
                            // always reset to status 2 with no URL, no expiry and no wifi flag.
                            if (value == it) {
                                it.isChangeSpace = true
                                if (value.space_token_login_status != 1) {
                                    value.space_token_login_status = 2
                                    value.space_token_expire = 0
                                    value.current_url = null
                                    value.connectWifiFlag = false
                                    tv_nas_status.text = "正在登录空间..."
                                    iv_nas_status.setImageResource(R.drawable.icon_devicespace_logining)
                                }
                            } else {
                                it.isChangeSpace = true
                                it.space_token_login_status = 2
                                it.space_token_expire = 0
                                it.current_url = null
                                it.connectWifiFlag = false
                                tv_nas_status.text = "正在登录空间..."
                                iv_nas_status.setImageResource(R.drawable.icon_devicespace_logining)
                            }
                            // postValue hands the value over to the main thread later. The
                            // observer in initView then sets status 2 and calls loginNas, even
                            // when the same space was picked again.
                            UrlConstant.deviceSpaceNas.postValue(it)
                        }
                    } else {
                        it.isChangeSpace = true
                        it.space_token_login_status = 2
                        it.space_token_expire = 0
                        it.current_url = null
                        it.connectWifiFlag = false
                        tv_nas_status.text = "正在登录空间..."
                        iv_nas_status.setImageResource(R.drawable.icon_devicespace_logining)
                        UrlConstant.deviceSpaceNas.postValue(it)
                    }
                    popWindow.dissmiss()
                }

            }
        })
        mRecyclerView.adapter = mDeviceTypeAdapter
        mRecyclerView.layoutManager = WrapContentLinearLayoutManager(
                context,
                RecyclerView.VERTICAL,
                false
        )
        mRecyclerView.itemAnimator = DefaultItemAnimator()
        popWindow.showAsDropDown(parent, 0, ScreenUtil.dp2px(10f))
    }

    /**
     * A modal protocol dialog that the back key cannot close. Declining only dismisses it;
     * agreeing opens FreeSpaceActivity and then dismisses it.
     */
    private fun showProtocal() {
        val act = activity as? AppCompatActivity ?: return
        val dialogBuilder = DialogPlus.newDialog(act)
                .setContentHolder(ViewHolder(R.layout.tip_protocal))
                .setGravity(Gravity.CENTER)
                .setCancelable(false)
                .setContentWidth(-1)
                .setContentHeight(-1)
                .setContentBackgroundResource(R.color.transparent)
                .create()
        val tv_no_agree = dialogBuilder.findViewById<TextView>(R.id.tv_no_agree)
        val tv_agree = dialogBuilder.findViewById<TextView>(R.id.tv_agree)
        val tv_des = dialogBuilder.findViewById<TextView>(R.id.tv_des)
        // ProtocalUtils gets the activity only through a WeakReference, so the dialog text does
        // not hold the activity strongly.
        tv_des?.let { ProtocalUtils.protocalCloud(WeakReference(activity), it) }
        tv_no_agree?.setOnClickListener {
            dialogBuilder.dismiss()
        }
        tv_agree?.setOnClickListener {
            activity?.let { it1 -> it1.startActivity(Intent(it1, FreeSpaceActivity::class.java)) }
            dialogBuilder.dismiss()
        }
        dialogBuilder.show()
    }

    internal fun loginErrorFirst() {
    }

    /**
     * Called from ping callbacks. It marks the space as failed (status 3) and shows the failure
     * state inside the block given to coroutineHandDataMain.
     */
    internal fun pingError(space: DeviceSpaceBean) {
        this@HomeFragment.coroutineHandDataMain(this@HomeFragment) {
            space.space_token_login_status = 3
            tv_nas_status.text = "登录出错"
            iv_nas_status.setImageResource(R.mipmap.icon_devicespace_fail)
        }
    }

    /**
     * Acts only while there is no network and the tip view exists. A tip with no parent is
     * inserted at index 0 of the visible container.
     */
    fun addNetworkTip() {
        if (NetworkUtils.isConnected()) return
        if (mNoNetWorkTip == null) return
        if (mNoNetWorkTip?.parent == null) {
            ll_tip_container.visibility = View.VISIBLE
            ll_tip_container.addView(mNoNetWorkTip, 0)
        } else {
            val parent = mNoNetWorkTip?.parent
            if (parent != null) {
                if (ll_tip_container.indexOfChild(mNoNetWorkTip) == -1) {
                    ll_tip_container.visibility = View.VISIBLE
                    ll_tip_container.addView(mNoNetWorkTip, 0)
                    return
                }
            }
            // A tip already in the container is removed and added again at index 0, so it stays
            // the first child when other tips were added after it.
            if (mNoNetWorkTip?.parent != null) {
                if (ll_tip_container.indexOfChild(mNoNetWorkTip) != -1) {
                    ll_tip_container.visibility = View.VISIBLE
                    ll_tip_container.removeView(mNoNetWorkTip)
                    ll_tip_container.addView(mNoNetWorkTip, 0)
                }
            }

        }
    }

    /**
     * All of the work is wrapped in runCatching and passed to coroutineHandDataDelay with a 500
     * argument. It does nothing once the activity is detached or no user is set.
     */
    fun resumeUI(isRefreshHeader: Boolean = true, isRefreshPrice: Boolean = true) {
        runCatching {
            this.coroutineHandDataDelay(this, {
                val activity = activity ?: return@coroutineHandDataDelay
                val user = UrlConstant.user.value ?: return@coroutineHandDataDelay
                if (isRefreshPrice) {
                    // The sound and the new price appear only while user.priceFresh is true. The
                    // flag is then cleared, so a later resume does not play the sound again.
                    if (user.priceFresh) {
                        mMediaPlayer?.let {
                            it.stop()
                            it.release()
                            mMediaPlayer = null
                        }
                        // MediaPlayer.create returns null when it cannot prepare the sound, which
                        // ?. on start tolerates.
                        mMediaPlayer = MediaPlayer.create(activity.applicationContext, R.raw.price)
                        mMediaPlayer?.start()
                        user.priceFresh = false
                        tv_price.text = "${user.pirce}"
                    }
                }
                if (isRefreshHeader) {
                    val url = user.headImgUrl
                    // The avatar request skips the memory and disk caches, so every refresh
                    // fetches the URL again. It is cropped to a circle and sized to 32 dp.
                    val imageLoader = Coil.imageLoader(iv_user.context)
                    val request = ImageRequest.Builder(iv_user.context)
                        .data(url)
                        .target(iv_user)
                        .apply {
                            size(ScreenUtil.dp2px(32))
                            memoryCachePolicy(CachePolicy.DISABLED)
                            diskCachePolicy(CachePolicy.DISABLED)
                            transformations(CircleCropTransformation())
                            // This custom Target replaces the earlier target(iv_user), since the
                            // builder keeps only the last target. On error without a drawable it
                            // falls back to the default header image.
                            target(object : Target {
                                override fun onError(error: Drawable?) {
                                    if (error != null) {
                                        iv_user.setImageDrawable(error)
                                    } else {
                                        iv_user.setImageResource(R.mipmap.header_default)
                                    }
                                }

                                override fun onSuccess(result: Drawable) {
                                    iv_user.setImageDrawable(result)
                                }
                            })
                            placeholder(R.mipmap.header_default)
                            error(R.mipmap.header_default)
                        }.build()
                    imageLoader.enqueue(request)

                }
            }, 500L)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // stop can throw IllegalStateException for a player in the wrong state, so runCatching
        // keeps the release from breaking onDestroy.
        runCatching {
            mMediaPlayer?.let {
                it.stop()
                it.release()
                mMediaPlayer = null
            }
        }
    }

    /**
     * Acts only once the network is back, and only when the tip is a child of ll_tip_container.
     * The container is hidden as the tip is removed.
     */
    fun removeNoNetworkTip() {
        if (!NetworkUtils.isConnected() || mNoNetWorkTip == null) return
        if (mNoNetWorkTip?.parent != null) {
            if (ll_tip_container.indexOfChild(mNoNetWorkTip) != -1) {
                ll_tip_container.visibility = View.GONE
                ll_tip_container.removeView(mNoNetWorkTip)
            }
        }
    }

    private fun wechatLooKMovie() {
        // The ClipboardManager is looked up once and kept in mClipboardManager for later clicks.
        if (mClipboardManager == null) {
            mClipboardManager =
                    activity?.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        }
        // The account id is placed on the clipboard as plain text labelled "text" before the
        // dialog explains how to paste it.
        val mClipData = ClipData.newPlainText("text", "wx_service01")
        // 将ClipData内容放到系统剪贴板里。
        mClipboardManager?.setPrimaryClip(mClipData)
        val act = activity as? AppCompatActivity ?: return
        DialogTipUtil.showTipMessageNoTitleDialog(
                act,
                "已复制客服微信号：" + "wx_service01",
                "打开微信>添加朋友>粘贴>搜索\n找资源，问题咨询，均可联系",
                "取消",
                "打开微信",
                object : TipInterface {
                    override fun sureClick(value: String) {
                        // Builds an explicit launcher intent for one fixed package and activity.
                        // runCatching absorbs the ActivityNotFoundException raised when that
                        // package is not installed.
                        val intent = Intent(Intent.ACTION_MAIN)
                        intent.addCategory(Intent.CATEGORY_LAUNCHER)
                        intent.component = ComponentName(
                                "com.tencent.mm",
                                "com.tencent.mm.ui.LauncherUI"
                        )
                        runCatching { act.startActivity(intent) }
                    }

                    override fun cancelClick() {
                    }
                })
    }


    companion object {
        /**
         * The title goes into the arguments Bundle under "TITLE", which the fragment system
         * restores when it recreates the fragment.
         */
        fun getInstance(title: String): HomeFragment {
            val sf = HomeFragment()
            val args = Bundle()
            args.putString("TITLE", title)
            sf.arguments = args
            return sf
        }
    }

    private fun observerDeviceAndSpace() {
        runCatching {
            // Each refresh flag is a one-shot request. When it is true, the list reloads with the
            // same sizes as firstData and the flag is set back to false. That false value is
            // dispatched again and ignored by the == true check.
            UrlConstant.refreshUpload.observe(this, Observer {
                if (it == true) {
                    mFileViewModel.doFileUploadLately(null, 1, 12)
                    UrlConstant.refreshUpload.value = false
                }
            })
            UrlConstant.refreshDownload.observe(this, Observer {
                if (it == true) {
                    mFileViewModel.doFileDownloadLately(null, 1, 3)
                    UrlConstant.refreshDownload.value = false
                }
            })
            UrlConstant.refreshShare.observe(this, Observer {
                if (it == true) {
                    mShareViewModel.doShareData(1, 3)
                    UrlConstant.refreshShare.value = false
                }
            })
            // Bind, unbind and change events are handled identically. Each one refreshes the
            // user's spaces in a block given with 2000, sets mDeviceSpaceRefreshSuccess to false
            // and posts runnable for 5000 ms. Any other status is ignored.
            UrlConstant.deviceSpaceChange.observe(this, Observer {
                if (it != null) {
                    when (it.status) {
                        AppConstant.SPACE_BIND -> {
                            LoggerUtils.d("绑定空间 $it")
                            coroutineHandDataDelay(this@HomeFragment, {
                                mDeviceSpaceViewModel.doUserSpace()
                            }, 2000L)
                            mDeviceSpaceRefreshSuccess = false
                            handler.postDelayed(runnable, 5000)
                        }
                        AppConstant.SPACE_UNBIND -> {
                            LoggerUtils.d("解绑空间 $it")
                            coroutineHandDataDelay(this@HomeFragment, {
                                mDeviceSpaceViewModel.doUserSpace()
                            }, 2000L)
                            mDeviceSpaceRefreshSuccess = false
                            handler.postDelayed(runnable, 5000)
                        }
                        AppConstant.SPACE_CHANGE -> {
                            LoggerUtils.d("空间属性发生改变 $it")
                            coroutineHandDataDelay(this@HomeFragment, {
                                mDeviceSpaceViewModel.doUserSpace()
                            }, 2000L)
                            mDeviceSpaceRefreshSuccess = false
                            handler.postDelayed(runnable, 5000)
                        }
                    }
                }
            })
            // Drops every entry whose device_id matches the changed device from the user's list.
            // If the current space sat on that device, the first remaining entry becomes current,
            // or null when none is left. For example, with entries A and B on device 1 and C on
            // device 2, and A current, removing device 1 leaves C, posted with mSpaceLastSelected
            // set to 0.
            UrlConstant.deviceChange.observe(this, Observer {
                if (it != null) {
                    coroutineHandDataDelay(
                        this@HomeFragment, {
                            val deviceBean = it.deviceBean
                            val space = UrlConstant.deviceSpaceNas.value
                            if (space != null) {
                                if (deviceBean.device_id == space.device_id) {
                                    val user = UrlConstant.user.value
                                    if (user?.userDevices != null) {
                                        // Removing through the iterator, not the list, avoids
                                        // ConcurrentModificationException while the loop walks the
                                        // list.
                                        val iterator = user.userDevices.iterator()
                                        while (iterator.hasNext()) {
                                            val next = iterator.next()
                                            if (deviceBean.device_id == next.device_id) {
                                                iterator.remove()
                                            }
                                        }
                                        if (user.userDevices.size > 0) {
                                            URLUtils.mSpaceLastSelected = 0
                                            UrlConstant.deviceSpaceNas.postValue(user.userDevices[0])
                                        } else {
                                            UrlConstant.deviceSpaceNas.postValue(null)
                                        }
                                    }
                                } else {
                                    val user = UrlConstant.user.value
                                    if (user != null) {
                                        if (user.userDevices != null) {
                                            val iterator = user.userDevices.iterator()
                                            while (iterator.hasNext()) {
                                                val next = iterator.next()
                                                if (deviceBean.device_id == next.device_id) {
                                                    iterator.remove()
                                                }
                                            }
                                        }
                                    }
                                }

                            }
                        },
                        {
                            // The second block given to coroutineHandDataDelay, together with
                            // 2000, refreshes the user's spaces from DeviceSpaceViewModel.
                            mDeviceSpaceViewModel.doUserSpace()
                        }, 2000L
                    )

                    mDeviceSpaceRefreshSuccess = false
                    handler.postDelayed(runnable, 5000)
                }
            })
        }
    }

    /**
     * The password is checked through doCheckOperateDeviceNas once the input has gone; once its
     * loading has gone too, a refused one is asked again (SureClickCallback), an accepted one
     * resets the RAID. The spaces are then refreshed 2000 ms after the user confirms the notice,
     * and runnable is posted for 5000 ms.
     */
    internal fun showInputPassword(
        act: AppCompatActivity,
        deviceActiveBean: DeviceActiveBean
    ) {
        DialogTipUtil.showTipMessageInputDialog(
                act,
                "温馨提示",
                "磁盘上所有数据将丢失，如确定要重建请输入管理员密码,重建阵列需要用户扫描设备重新进行绑定",
                "请输入密码",
                "取消",
                "确定",
                object : TipInterface {
                    override fun sureClick(value: String) {
                        // The check result is handled inside afterLoading. SureClickCallback runs
                        // for both outcomes before the branch on isSuccess.
                        mPingViewModel.doCheckOperateDeviceNas(this@HomeFragment, value) { isSuccess, msg -> afterLoading {
                            SureClickCallback(this@HomeFragment, deviceActiveBean, act)(isSuccess, msg)
                            if (!isSuccess) return@afterLoading
                            DialogTipUtil.showTipMessageNoTitleDialog(act,
                                    "温馨提示",
                                    "阵列正在重建，请稍后查看阵列状态",
                                    "",
                                    "确定",
                                    object : TipInterface {
                                        override fun sureClick(value: String) {
                                            this@HomeFragment.coroutineHandDataDelay(this@HomeFragment,
                                                    {
                                                        mDeviceSpaceViewModel.doUserSpace()
                                                    }, 2000L
                                            )
                                        }

                                        override fun cancelClick() {
                                        }
                                    })

                            // The flag is cleared and runnable is posted as soon as the notice is
                            // shown, without waiting for the user to confirm it.
                            mDeviceSpaceRefreshSuccess = false
                            handler.postDelayed(runnable, 5000)
                        } }
                    }

                    override fun cancelClick() {

                    }
                }, afterDismiss = true)
    }

    /**
     * Null data shows the login failure at once. A missing device list or no current space returns
     * silently. Otherwise the current space must be found in data.userDevices (indexOf uses
     * equals) before it is pinged.
     */
    internal fun pingCloudSpace(data: UserBean?) {
        data ?: let {
            tv_nas_status.text = "登录出错"
            showToast("登录出错")
            iv_nas_status.setImageResource(R.mipmap.icon_devicespace_fail)
            loginErrorFirst()
            return
        }
        data.userDevices ?: return
        val space = UrlConstant.deviceSpaceNas.value ?: return
        val indexOf = data.userDevices.indexOf(space)
        // indexOf returns -1 when the space is absent. The error is marked only if the current
        // space still equals the one that was looked up.
        if (indexOf <= -1) {
            val space1 = UrlConstant.deviceSpaceNas.value
            if (space1 == null) {
                return
            } else if (space1 != space) {
                return
            } else {
                //登录出错
                pingError(space)
                loginErrorFirst()
            }
            return
        }
        // The ping result is handed, together with the space, the user data and its index, to
        // PingCloudSpaceCallback.
        mPingViewModel.doPing(this@HomeFragment, space) {
            PingCloudSpaceCallback(space, data, indexOf, this@HomeFragment).invoke(it)
        }
    }
}

/*
 * Hosts the main screen: a bottom tab bar, a side drawer of account and management entries, and a
 * container that holds HomeFragment. onCreate binds every view and wires the click listeners. It
 * also registers for EventBus network events and a connectivity broadcast receiver, observes four
 * LiveData results from the user and file view models, and may start a ten-minute usage-report
 * loop guarded by a process-wide flag. Network events, onResume and view-model results all lead to
 * refreshUser or HomeFragment calls. onDestroy undoes the registrations and cancels the ticker,
 * which ends the loop.
 */
package com.zh.thinnas.ui.activity

import com.zh.thinnas.utils.findViewById
import android.annotation.SuppressLint
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.ActivityInfo
import android.graphics.BitmapFactory
import android.graphics.drawable.Drawable
import android.net.ConnectivityManager
import android.os.Bundle
import android.text.TextUtils
import android.view.Gravity
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.drawerlayout.widget.DrawerLayout
import androidx.fragment.app.FragmentTransaction
import androidx.lifecycle.ViewModelProvider

import coil.load
import coil.request.CachePolicy
import coil.target.Target
import coil.transform.CircleCropTransformation

import com.badoo.mobile.util.WeakHandler
import com.blankj.utilcode.util.ImageUtils
import com.blankj.utilcode.util.SizeUtils
import com.example.zhouwei.library.CustomPopWindow
import com.orhanobut.dialogplus.DialogPlus
import com.orhanobut.dialogplus.ViewHolder
import com.zh.thinnas.MyApplication
import com.zh.thinnas.R
import com.zh.thinnas.base.BaseActivity
import com.zh.thinnas.constant.UrlConstant
import com.zh.thinnas.extension.coroutineHandDataIo
import com.zh.thinnas.extension.showToast
import com.zh.thinnas.model.NetWorkEventBusBean
import com.zh.thinnas.mvp.model.bean.LoadingStyle
import com.zh.thinnas.net.network.NetStateReceiver
import com.zh.thinnas.ui.activity.third.CategoryListThirdActivity
import com.zh.thinnas.ui.fragment.DiscoverFragment
import com.zh.thinnas.ui.fragment.HomeFragment
import com.zh.thinnas.ui.viewmodel.FileOperateViewModel
import com.zh.thinnas.ui.viewmodel.LogViewModel
import com.zh.thinnas.ui.viewmodel.PingViewModel
import com.zh.thinnas.ui.viewmodel.UserViewModel
import com.zh.thinnas.utils.CoilEngine
import com.zh.thinnas.utils.ColorUtils
import com.zh.thinnas.utils.DialogTipUtil
import com.zh.thinnas.utils.DoubleClick
import com.zh.thinnas.utils.LoggerUtils
import com.zh.thinnas.utils.NetworkUtils
import com.zh.thinnas.utils.PermissionUtil
import com.zh.thinnas.utils.Preference
import com.zh.thinnas.utils.RealPathFromUriUtil
import com.zh.thinnas.utils.ScreenUtil
import com.zh.thinnas.utils.StartActivityUtils
import com.zh.thinnas.utils.TipInterface
import com.zhihu.matisse.Matisse
import com.zhihu.matisse.MimeType

import java.io.File

import kotlin.system.exitProcess

import kotlinx.coroutines.launch
import kotlinx.coroutines.channels.ticker

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * Activity for the home screen. Other screens enter it through startActivity(context, index) or
 * through extras read in onNewIntent. Its internal members (mHomeFragment, the user and file view
 * models, tv_name, tv_phone, iv_header_circle) and its public show/hide methods are reachable from
 * outside the class.
 */
@Suppress(
    names = ["EXPERIMENTAL_API_USAGE"]
)
class HomeActivity : BaseActivity() {
    private lateinit var fl_container: FrameLayout
    private lateinit var drawlayout: DrawerLayout
    private lateinit var tabs_rg: LinearLayout
    private lateinit var rl_home: RelativeLayout
    private lateinit var rl_file: RelativeLayout
    private lateinit var rl_search: RelativeLayout
    private lateinit var rl_transfer: RelativeLayout
    private lateinit var rl_add: RelativeLayout
    private lateinit var iv_feedback: ImageView

    private lateinit var icon_home: ImageView
    private lateinit var icon_search: ImageView
    private lateinit var icon_transfer: ImageView
    private lateinit var icon_file: ImageView
    internal lateinit var iv_header_circle: ImageView
    private lateinit var tv_hasmoney: TextView
    private lateinit var tv_hascoin: TextView
    private lateinit var ll_money: LinearLayout
    private lateinit var ll_coin: LinearLayout
    private lateinit var cl_has_money: ConstraintLayout
    private lateinit var cl_pull_people: ConstraintLayout
    private lateinit var space_manager: ConstraintLayout
    private lateinit var iv_money: ImageView
    private lateinit var iv_setting: ImageView
    private lateinit var iv_helper: ImageView
    private lateinit var iv_wechat: ImageView
    private lateinit var auto_backup_manager: ConstraintLayout
    private lateinit var download_manager: ConstraintLayout
    private lateinit var delete_manager: ConstraintLayout
    private lateinit var helper_manager: ConstraintLayout
    private lateinit var wechat_manager: ConstraintLayout

    private lateinit var tv_home: TextView
    private lateinit var tv_file: TextView


    /**
     * The selected tab position. switchFragment writes it; onKeyDown and the upload entry of
     * showBottomMore read it to choose back navigation and the upload type. It starts at 0, the
     * home tab.
     */
    private var mIndex = 0
    private var mStateReceiver: NetStateReceiver? = null
    private var mConnectivityManager: ConnectivityManager? = null
    /**
     * Tab label colours, filled in onCreate: index 0 is the unselected label colour and index 1
     * the selected one. switchFragment reads them, so they must be set before its first call.
     */
    private var mTextColorIds = IntArray(2)
    internal var mHomeFragment: HomeFragment? = null
    private var mDiscoverFragment: DiscoverFragment? = null
    /**
     * Whether the add-button tip has been shown, read and written through Preference under the key
     * FRESH_TIP with default false. onCreate shows the tip only while it is false and sets it true
     * right after.
     */
    private var mAddTip by Preference("FRESH_TIP", false)
    /**
     * True while the bottom "more" sheet from showBottomMore is up. Its dismiss listener and
     * onKeyDown clear it, and onKeyDown swallows key presses while it is set.
     */
    private var showBottomMoreFlag = false
    private var mFresherTip: View? = null
    /**
     * False until the first mobile or Wi-Fi event after creation. networkChange uses it to let
     * that first event pass and act only on later changes.
     */
    private var mLoginNasFlag: Boolean = false
    internal lateinit var tv_name: TextView
    internal lateinit var tv_phone: TextView

    /**
     * Built with ticker(600000 ms, initial delay 0), so it emits once straight away and then every
     * 10 minutes. Each instance creates one; onDestroy cancels it, which also ends the for loop
     * reading it.
     */
    private val tickerChannel = ticker(1000 * 60 * 10L, 0L)
    /**
     * True only in the instance that set UrlConstant.isStartTickerLoop, so onDestroy releases the
     * shared flag only from the instance that owns the loop.
     */
    private var mStartedTickerLoop = false

    companion object {
        /**
         * Starts this activity with the tab position in the "INDEX" extra, which onNewIntent reads
         * when the activity receives a new intent.
         */
        fun startActivity(context: Context, index: Int) {
            val intent = Intent(context, HomeActivity::class.java)
            intent.putExtra("INDEX", index)
            context.startActivity(intent)
        }
    }

    /**
     * "INDEX" reapplies the status bar and replaces mIndex. The boolean extras TIMEOUT,
     * REFRESHUPLOAD and OBTAIN_SPACE each trigger one HomeFragment action, but only when present
     * and true, and they do nothing while mHomeFragment is null. switchFragment runs at the end
     * even without "INDEX", so the current tab is selected again.
     */
    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        intent?.let {
            if (it.hasExtra("INDEX")) {
                statusBar()
                mIndex = it.getIntExtra("INDEX", 0)
            }
            if (it.hasExtra("TIMEOUT") && it.getBooleanExtra("TIMEOUT", false)) {
                showToast("登录超时,正在重新登录中...")
                mHomeFragment?.timeoutLoginNas()
            }
            if (it.hasExtra("REFRESHUPLOAD") && it.getBooleanExtra("REFRESHUPLOAD", false)) {
                mHomeFragment?.refreshUpload()
            }
            if (it.hasExtra("OBTAIN_SPACE") && it.getBooleanExtra("OBTAIN_SPACE", false)) {
                mHomeFragment?.showEmptySpaceDialog()
            }
        }
        switchFragment(mIndex)
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_home
    }

    /**
     * Each view model is fetched lazily from a ViewModelProvider scoped to this activity, so
     * repeated access returns the same instance for the activity's lifetime, across configuration
     * changes.
     */
    internal val mFileOperateViewModel by lazy {
        ViewModelProvider(this).get(FileOperateViewModel::class.java)
    }

    private val mLogViewModel by lazy {
        ViewModelProvider(this).get(LogViewModel::class.java)
    }

    internal val mUserViewModel by lazy {
        ViewModelProvider(this).get(UserViewModel::class.java)
    }

    private val mPingViewModel by lazy {
        ViewModelProvider(this).get(PingViewModel::class.java)
    }

    /**
     * Its pending callbacks and messages are all removed in onDestroy.
     */
    private val handlerUI = WeakHandler()

    @SuppressLint("WrongConstant")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Every lateinit view must be bound here before initUser, bottomClick and switchFragment
        // touch it; reading one earlier throws UninitializedPropertyAccessException.
        iv_feedback = findViewById(R.id.iv_feedback)

        tv_name = findViewById(R.id.tv_name)
        tv_phone = findViewById(R.id.tv_phone)
        iv_header_circle = findViewById(R.id.iv_header_circle)
        ll_money = findViewById(R.id.ll_money)
        ll_coin = findViewById(R.id.ll_coin)
        cl_has_money = findViewById(R.id.cl_has_money)
        cl_pull_people = findViewById(R.id.cl_pull_people)
        space_manager = findViewById(R.id.space_manager)
        iv_money = findViewById(R.id.iv_money)
        iv_setting = findViewById(R.id.iv_setting)
        iv_helper = findViewById(R.id.iv_helper)
        iv_wechat = findViewById(R.id.iv_wechat)
        delete_manager = findViewById(R.id.delete_manager)
        helper_manager = findViewById(R.id.helper_manager)
        wechat_manager = findViewById(R.id.wechat_manager)
        download_manager = findViewById(R.id.download_manager)
        auto_backup_manager = findViewById(R.id.auto_backup_manager)

        rl_home = findViewById(R.id.rl_home)
        rl_file = findViewById(R.id.rl_file)
        rl_search = findViewById(R.id.rl_search)
        rl_transfer = findViewById(R.id.rl_transfer)
        rl_add = findViewById(R.id.rl_add)
        tabs_rg = findViewById(R.id.tabs_rg)
        icon_home = findViewById(R.id.icon_home)
        icon_search = findViewById(R.id.icon_search)
        icon_transfer = findViewById(R.id.icon_transfer)
        icon_file = findViewById(R.id.icon_file)
        tv_home = findViewById(R.id.tv_home)
        tv_file = findViewById(R.id.tv_file)
        fl_container = findViewById(R.id.fl_container)
        drawlayout = findViewById(R.id.drawlayout)
        tv_hasmoney = findViewById(R.id.tv_hasmoney)
        tv_hascoin = findViewById(R.id.tv_hascoin)

        initUser()
        iv_feedback.setOnClickListener {
            startActivity(Intent(this, FeedbackActivity::class.java))
        }
        // Pairs with the unregister in onDestroy; netWorkSubscribe gets events only while
        // registered.
        EventBus.getDefault().register(this)
        mConnectivityManager = getSystemService(
            Context.CONNECTIVITY_SERVICE
        ) as ConnectivityManager
        mFresherTip =
            LayoutInflater.from(this).inflate(R.layout.top_tip_refresh, null)
        // Filled before switchFragment(mIndex) below, which colours the tab labels from this
        // array.
        mTextColorIds[0] = ColorUtils.getColor(R.color.color_ADADAD)
        mTextColorIds[1] = ColorUtils.getColor(R.color.color_FF5252)

        // mIndex is still 0 at this point, so the first transaction adds HomeFragment and selects
        // the home tab.
        switchFragment(mIndex)
        bottomClick()
        registerNetwork()
        // showTipAdd only schedules the popup for after the tab bar is laid out. mAddTip is set
        // true at once, so the hint appears only while the stored value is false.
        if (!mAddTip) {
            val tipView: View? =
                LayoutInflater.from(this).inflate(R.layout.popwindow_add_tip, null, false)
            showTipAdd(tipView!!)
            mAddTip = true
        }

        // The user check runs only when UrlConstant.user already holds a user. Its result arrives
        // through mCheckUser, observed in viewModelObserver below. LiveData hands its latest value
        // to a newly added observer, so registering after the request does not lose the result.
        val user = UrlConstant.user.value
        user?.let {
            mUserViewModel.doCheckUser(it.uid)
        }
        mLogViewModel.doAddPrice(9)
        viewModelObserver()

        // The process-wide flag lets only one HomeActivity run the usage loop; the instance that
        // started it resets it in onDestroy, so later instances never start a second loop.
        if (!UrlConstant.isStartTickerLoop) {
            LoggerUtils.d("用户开启时长统计")
            UrlConstant.isStartTickerLoop = true
            mStartedTickerLoop = true
            // Runs in the activity's coroutine scope. The for loop suspends between ticks and ends
            // when onDestroy cancels tickerChannel.
            launch {
                // 每10分钟上报一次使用时长
                for (tick in tickerChannel) {
                    mLogViewModel.doUserTimeStatics()
                }
            }
        }

        coroutineHandDataIo(this, HomeActivitySocketStarter)
    }

    /**
     * Pairs each result LiveData with its observer class. Each observer gets the LiveData itself,
     * this activity, a loading style, two flags and this activity again. Only the user check uses
     * LoadingStyle.NoStyle; the other three use DialogStyle. All four are bound to this activity's
     * lifecycle, so they stop receiving once it is destroyed.
     */
    @SuppressLint("CheckResult")
    private fun viewModelObserver() {
        mUserViewModel.mCheckUser.observe(
            this,
            HomeActivityUserObserver(
                mUserViewModel.mCheckUser,
                this,
                LoadingStyle.NoStyle,
                true,
                true,
                this
            )
        )

        mUserViewModel.mUserInformation.observe(
            this,
            HomeActivityUserInfoObserver(
                mUserViewModel.mUserInformation,
                this,
                LoadingStyle.DialogStyle,
                true,
                true,
                this
            )
        )

        mUserViewModel.mUserHeader.observe(
            this,
            HomeActivityHeaderObserver(
                mUserViewModel.mUserHeader,
                this,
                LoadingStyle.DialogStyle,
                true,
                true,
                this
            )
        )

        mFileOperateViewModel.mCreateCategory.observe(
            this, HomeActivityFolderObserver(
                mFileOperateViewModel.mCreateCategory,
                this,
                LoadingStyle.DialogStyle,
                true,
                true,
                this
            )
        )
    }

    /**
     * Wires the drawer entries. The coin, invitation, sign-in and space-management entries stop
     * when MyApplication.checkTouristDialog returns true. The recycle-bin and auto-backup entries
     * stop instead when checkUserHasSpace returns true. Settings, help, chat contact and download
     * management have no guard. Nickname and avatar need a non-empty user; otherwise a toast asks
     * the user to log in.
     */
    private fun initUser() {
        /**** 钱包币   **/
        //钱币
        ll_money.setOnClickListener {
            if (MyApplication.checkTouristDialog(
                    this
                )
            ) return@setOnClickListener

            startActivity(Intent(this, MyCoinActivity::class.java))
        }
        //金币
        ll_coin.setOnClickListener {
            if (MyApplication.checkTouristDialog(
                    this
                )
            ) return@setOnClickListener

            startActivity(Intent(this, MyCoinActivity::class.java))
        }
        //我的钱币
        cl_has_money.setOnClickListener {
            if (MyApplication.checkTouristDialog(
                    this
                )
            ) return@setOnClickListener

            startActivity(Intent(this, MyCoinActivity::class.java))
        }
        //邀请码
        cl_pull_people.setOnClickListener {
            if (MyApplication.checkTouristDialog(
                    this
                )
            ) return@setOnClickListener

            startActivity(Intent(this, CoinHelperActivity::class.java))
        }
        //签到
        iv_money.setOnClickListener {
            if (MyApplication.checkTouristDialog(
                    this
                )
            ) return@setOnClickListener

            // The sign-in page opens only when UrlConstant.user holds a user, because its uid is
            // appended to the page address; with no user the click does nothing.
            val user = UrlConstant.user.value
            user?.let {
                LoggerUtils.d("签到地址: http://signin.example/shared/signin/" + it.uid)
                WebviewCommonActivity.startActivity(
                    this,
                    "",
                    "http://signin.example/shared/signin/" + it.uid
                )
            }
        }

        /**** 管理   **/
        //空间管理
        space_manager.setOnClickListener {
            if (MyApplication.checkTouristDialog(
                    this
                )
            ) return@setOnClickListener

            startActivity(Intent(this, SpaceManagerActivity::class.java))
        }
        //删除管理
        delete_manager.setOnClickListener {
            if (MyApplication.checkUserHasSpace(
                    this
                )
            ) return@setOnClickListener

            startActivity(Intent(this, RecycleBinActivity::class.java))
        }
        //设置
        iv_setting.setOnClickListener {
            startActivity(Intent(this, SettingActivity::class.java))
        }

        /** 帮助 */
        helper_manager.setOnClickListener {
            startActivity(Intent(this, HelperActivity::class.java))
        }
        wechat_manager.setOnClickListener {
            wechatHepler()
        }
        iv_helper.setOnClickListener {
            startActivity(Intent(this, HelperActivity::class.java))
        }
        iv_wechat.setOnClickListener {
            wechatHepler()
        }

        /** 其他 */
        //自动备份
        auto_backup_manager.setOnClickListener {
            if (MyApplication.checkUserHasSpace(
                    this
                )
            ) return@setOnClickListener

            startActivity(Intent(this, AutoBackupActivity::class.java))
        }
        //下载管理
        download_manager.setOnClickListener {
            startActivity(Intent(this, OfflineCategoryActivity::class.java))
        }

        tv_name.setOnClickListener {
            if (MyApplication.checkUserIsEmpty()) {
                showToast("请先登录")
                return@setOnClickListener
            }
            // Nickname input limited to 20 characters; HomeActivityLoginNameTip receives the
            // confirm and cancel callbacks.
            DialogTipUtil.showTipInputDialog(
                this, "修改用户昵称", "请输入用户昵称",
                20, "取消", "确定",
                HomeActivityLoginNameTip(this), false
            )
        }

        iv_header_circle.setOnClickListener {
            if (MyApplication.checkUserIsEmpty()) {
                showToast("请先登录")
            } else {
                // The picker in redictTo opens only when checkFilePermission invokes this
                // callback.
                PermissionUtil.checkFilePermission(this){
                    redictTo()
                }

            }
        }
    }

    /**
     * Fetches the clipboard service on first use and keeps it in mClipboardManager. It copies the
     * support account id as plain text, then shows a dialog whose confirm button opens the chat
     * app through StartActivityUtils.openWechat; cancel does nothing.
     */
    private fun wechatHepler() {
        if (mClipboardManager == null) {
            mClipboardManager = getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        }
        val clip: ClipData = ClipData.newPlainText("text", "svc_wx_001")
        mClipboardManager?.setPrimaryClip(clip)

        DialogTipUtil.showTipMessageNoTitleDialog(
            this,
            "已复制客服微信号：svc_wx_001",
            "打开微信>添加朋友>粘贴>搜索",
            "取消",
            "打开微信",
            object : TipInterface {
                override fun sureClick(value: String) {
                    StartActivityUtils.openWechat(this@HomeActivity)
                }
                override fun cancelClick() {}
            }
        )
    }

    //刷新用户数据
    internal fun refreshUser(isRefreshHeader: Boolean = true) {
        val user = UrlConstant.user.value

        user?.let {
            tv_hasmoney.text = it.today_pirce.toString()
            tv_hascoin.text = it.pirce.toString()
            tv_name.text = if (TextUtils.isEmpty(
                    it.loginName
                )
            ) it.phone.toString() else it.loginName
            tv_phone.text = it.phone.toString()
            if (isRefreshHeader) {
                // Memory and disk caches are off, so an avatar replaced at the same URL is fetched
                // again. Because a custom Target is given, Coil does not write into the ImageView
                // itself, and each callback sets the drawable by hand. header_default serves as
                // both placeholder and error image.
                iv_header_circle.load(it.headImgUrl) {
                    size(ScreenUtil.dp2px(62))
                    memoryCachePolicy(CachePolicy.DISABLED)
                    diskCachePolicy(CachePolicy.DISABLED)
                    transformations(CircleCropTransformation())
                    target(object : Target {
                        override fun onStart(placeholder: Drawable?) {
                            placeholder?.let {
                                iv_header_circle.setImageDrawable(
                                    it
                                )
                            }
                        }

                        override fun onError(error: Drawable?) {
                            error?.let {
                                iv_header_circle.setImageDrawable(
                                    it
                                )
                            }
                        }

                        override fun onSuccess(result: Drawable) {
                            iv_header_circle.setImageDrawable(result)
                        }

                    })
                    placeholder(R.mipmap.header_default)
                    error(R.mipmap.header_default)
                }
            }
            mHomeFragment?.resumeUI(isRefreshHeader)
        }
    }

    /**
     * Shows or removes HomeFragment's no-network tip by current connectivity, then refreshes the
     * drawer without reloading the avatar. Any Throwable is swallowed, so onResume always
     * completes.
     */
    private fun resume() {
        try {
            if (NetworkUtils.isNetworkAvailable()) {
                mHomeFragment?.removeNoNetworkTip()
            } else {
                mHomeFragment?.addNetworkTip()
            }
            refreshUser(false)
        } catch (e: Throwable) {
        }
    }

    override fun onResume() {
        super.onResume()
        resume()
    }

    override fun initData() {

    }

    //重定向到修改图库
    private fun redictTo() {
        // Opens Matisse for a single image, with videos hidden and a Coil-based engine. Request
        // code 256 is matched in onActivityResult.
        Matisse.from(this)
            .choose(MimeType.ofImage())
            .countable(true)
            .spanCount(4)
            .maxSelectable(1)
            .restrictOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED) // 图片选择的方向
            .thumbnailScale(0.85f) // 缩放比例
            .theme(R.style.Matisse_Dracula) //黑色主题
            .imageEngine(CoilEngine())
            .showPreview(true)
            .showSingleMediaType(true) //禁止选择视频
            .forResult(256)
    }

    /**
     * Acts only on RESULT_OK for request 256 with exactly one selected uri. The uri becomes a file
     * path, is decoded and scaled to a 25 dp square bitmap, and is sent with the file name to
     * doUserHeader. The upload result comes back through mUserHeader. Any Throwable on this path
     * shows the image-read-failed toast.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        try {
            if (resultCode == RESULT_OK && requestCode == 256) {
                val mSelectedFile = Matisse.obtainResult(data)
                LoggerUtils.d("选择图库返回数据 $mSelectedFile")
                if (mSelectedFile != null && mSelectedFile.size == 1) {
                    val filePath = RealPathFromUriUtil.getRealPathFromUri(this, mSelectedFile[0])
                    LoggerUtils.d("选择图库返回数据 $filePath")
                    val bitmap = ImageUtils.scale(
                        BitmapFactory.decodeFile(filePath),
                        ScreenUtil.dp2px(25),
                        ScreenUtil.dp2px(25)
                    )
                    val fileName = File(filePath).name //得到文件的名称(包括后缀)
                    mUserViewModel.doUserHeader(fileName, bitmap)
                }
            }
        } catch (e: Throwable) {
            showToast("图片读取失败")
        }
    }


    /**
     * Called on the main thread for each NetWorkEventBusBean. networkType -1 shows the no-network
     * tip. 0 (mobile) and 1 (Wi-Fi) remove it and call networkChange. Any other value is ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun netWorkSubscribe(event: NetWorkEventBusBean) {
        when (event.networkType) {
            -1 -> {
                showToast("没有网络")
                mHomeFragment?.addNetworkTip()
            }
            0 -> {
                showToast("4G网络")
                mHomeFragment?.removeNoNetworkTip()
                networkChange()
            }
            1 -> {
                showToast("WIFI网络")
                mHomeFragment?.removeNoNetworkTip()
                LoggerUtils.d("onNetChanged:WIFI网络 ")
                networkChange()
            }
        }
    }

    /**
     * The first connected event after creation only sets mLoginNasFlag. On later events, if
     * UrlConstant.deviceSpaceNas holds a device, its connectWifiFlag is cleared. If
     * space_token_login_status is not 1, the same object is re-posted so observers see the change;
     * otherwise doPing checks the device. For example, status 1 on a Wi-Fi event leads to doPing,
     * while status 0 only re-posts.
     */
    private fun networkChange() {
        if (mLoginNasFlag) {
            val deviceData = UrlConstant.deviceSpaceNas.value
            deviceData?.let {
                it.connectWifiFlag = false
                if (it.space_token_login_status != 1) {
                    UrlConstant.deviceSpaceNas.postValue(it)
                } else {
                    mPingViewModel.doPing(this, it, false)
                }
            }
        } else {
            mLoginNasFlag = true
        }


    }

    @SuppressLint("WrongConstant")
    private fun bottomClick() {
        // The home tab switches only from another tab. The file and search tabs stop when
        // checkUserHasSpace returns true, and the file tab opens CategoryListThirdActivity with
        // the listed type filter. A tap on the add button opens the more sheet. A long press opens
        // ScanActivity and returns true, which consumes it so no click follows.
        rl_home.setOnClickListener {
            if (mIndex != 0) {
                switchFragment(0)
            }
        }
        rl_file.setOnClickListener {
            if (MyApplication.checkUserHasSpace(
                    this
                )
            ) return@setOnClickListener
            CategoryListThirdActivity.startActivity(
                this,
                null,
                0,
                "dir-file,dir-picture,dir-video,dir-audio,file,picture,video,audio"
            )
        }
        rl_search.setOnClickListener {
            if (MyApplication.checkUserHasSpace(
                    this
                )
            ) return@setOnClickListener
            StartActivityUtils.startSearchActivity(this)
        }
        rl_transfer.setOnClickListener {
            StartActivityUtils.startTransferActivity(this)
        }
        rl_add.setOnClickListener {
            showBottomMore()
        }
        rl_add.setOnLongClickListener {
            startActivity(Intent(this, ScanActivity::class.java))
            true
        }
    }

    private fun registerNetwork() {
        // Registers a new NetStateReceiver for CONNECTIVITY_ACTION with a null event callback;
        // unRegisterNetwork removes it in onDestroy.
        val intentFilter = IntentFilter()
        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION)
        mStateReceiver = NetStateReceiver()
        mStateReceiver?.setINetEvent(null)
        registerReceiver(mStateReceiver, intentFilter)
    }

    private fun unRegisterNetwork() {
        unregisterReceiver(mStateReceiver)
    }

    override fun onDestroy() {
        // Cancelling the ticker ends the usage loop. Only the instance that set the shared flag
        // clears it, so a later HomeActivity can start its own loop. All steps share one try, so a
        // failure skips the remaining steps, but super.onDestroy still runs.
        try {
            tickerChannel.cancel()
            if (mStartedTickerLoop) {
                UrlConstant.isStartTickerLoop = false
            }
            handlerUI.removeCallbacksAndMessages(null)
            EventBus.getDefault().unregister(this)
            unRegisterNetwork()
        } catch (e: Throwable) {
        }
        super.onDestroy()
    }

    //显示tab栏加号更多
    private fun showBottomMore() {
        // The action to run once the sheet is gone; only the new-folder entry sets it, and it
        // stays null for the others.
        var categoryOnDismiss: (() -> Unit)? = null
        val dialog = DialogPlus.newDialog(this)
            .setContentHolder(ViewHolder(R.layout.tip_more_file))
            .setGravity(Gravity.BOTTOM)
            .setOutAnimation(R.anim.add_file_out)
            .setContentWidth(ViewGroup.LayoutParams.MATCH_PARENT)
            .setContentHeight(ViewGroup.LayoutParams.WRAP_CONTENT)
            .setContentBackgroundResource(R.color.transparent)
            .setOnDismissListener {
                showBottomMoreFlag = false
                // DialogPlus shows one dialog at a time: the folder name input opens once this sheet is gone
                categoryOnDismiss?.invoke()
            }
            .create()

        val ll_category = dialog.findViewById<LinearLayout>(R.id.ll_category)
        ll_category?.setOnClickListener {
            // Assigned before dismiss, because dismiss fires the listener that invokes it.
            categoryOnDismiss = { DialogTipUtil.showTipInputDialog(
                this, "新建文件夹",
                "输入文件夹名(最多20个字)",
                20, "取消", "确定",
                HomeActivityCategoryTip(this)
            ) }
            dialog.dismiss()
        }

        val ll_upload = dialog.findViewById<LinearLayout>(R.id.ll_upload)
        ll_upload?.setOnClickListener {
            // Upload starts only when checkUserHasSpace returns false. mIndex 6 opens
            // UploadActivity with type 2; every other tab uses type 0. The sheet is dismissed in
            // both cases.
            if (!MyApplication.checkUserHasSpace(
                    this
                )
            ) {
                if (mIndex == 1) {
                    if (!MyApplication.checkUserHasSpace(
                            this
                        )
                    ) {
                        UploadActivity.startActivity(
                            this,
                            0
                        )
                    }
                } else if (mIndex == 6) {
                    if (!MyApplication.checkUserHasSpace(
                            this
                        )
                    ) {
                        UploadActivity.startActivity(
                            this,
                            2
                        )
                    }
                } else {
                    if (!MyApplication.checkUserHasSpace(
                            this
                        )
                    ) {
                        UploadActivity.startActivity(
                            this,
                            0
                        )
                    }
                }
            }
            dialog.dismiss()
        }

        val ll_scan = dialog.findViewById<LinearLayout>(R.id.ll_scan)
        ll_scan?.setOnClickListener {
            startActivity(Intent(this, ScanActivity::class.java))
            dialog.dismiss()
        }

        val ll_bluetooth = dialog.findViewById<LinearLayout>(R.id.ll_bluetooth)
        ll_bluetooth?.setOnClickListener {
            startActivity(Intent(this, BluetoothActivity::class.java))
            dialog.dismiss()
        }

        // The flag is set after show, so onKeyDown consumes the next key press while the sheet is
        // up.
        dialog.show()
        showBottomMoreFlag = true
    }

    //添加图标提示
    private fun showTipAdd(view: View) {
        // The global layout listener waits until tabs_rg is laid out, so the popup can anchor at
        // its bottom. It removes itself after its first call, so the popup shows once. The
        // background dims to alpha 0.5. A tap outside or on the container closes the popup, and
        // closing also sets mAddTip.
        tabs_rg.viewTreeObserver.addOnGlobalLayoutListener(
            object : ViewTreeObserver.OnGlobalLayoutListener {
                override fun onGlobalLayout() {
                    val popWindow = CustomPopWindow.PopupWindowBuilder(this@HomeActivity)
                        .setView(view)
                        .enableBackgroundDark(true)
                        .enableOutsideTouchableDissmiss(true)
                        .setBgDarkAlpha(0.5f)
                        .setOnDissmissListener {
                            mAddTip = true
                        }
                        .setTouchable(true)
                        .create()
                    popWindow.showAtLocation(tabs_rg, Gravity.BOTTOM, 0, 0)
                    val tipAddContainer =
                        view.findViewById<LinearLayout>(R.id.container)

                    //点击关闭
                    tipAddContainer?.setOnClickListener {
                        popWindow.dissmiss()
                    }

                    tabs_rg.viewTreeObserver.removeGlobalOnLayoutListener(this)
                }

            })
    }

    private fun switchFragment(
        position: Int,
        noTip: Boolean = true,
        isShowAllFile: Boolean = true
    ) {
        // Hides every existing fragment, then shows or creates the one for position and recolours
        // the tab bar. show returns the transaction, so the let yields null only when
        // mHomeFragment is null; a new HomeFragment is then added with its class name as tag.
        // commitAllowingStateLoss lets this run from onNewIntent or onKeyDown even after state has
        // been saved.
        val supportFragmentManager = supportFragmentManager
        val fTransaction = supportFragmentManager.beginTransaction()
        fTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
        hideFragments(fTransaction)

        when (position) {
            0 -> { //首页
                if (mHomeFragment?.let { fTransaction.show(it) } == null) {
                    mHomeFragment = HomeFragment.getInstance("首页")
                    fTransaction.add(
                        R.id.fl_container,
                        mHomeFragment!!,
                        HomeFragment::class.java.name
                    )
                }

                // The home icon and label take the selected look; the other icons and the file
                // label revert to defaults.
                icon_home.setImageResource(R.mipmap.icon_home_selected)
                icon_search.setImageResource(R.mipmap.icon_search_default)
                icon_transfer.setImageResource(R.mipmap.icon_home_transfer)
                icon_file.setImageResource(R.mipmap.icon_file_default)

                tv_home.setTextColor(mTextColorIds[1])
                tv_file.setTextColor(mTextColorIds[0])
            }
        }
        mIndex = position
        fTransaction.commitAllowingStateLoss()
    }

    private fun hideFragments(fTransaction: FragmentTransaction) {
        mHomeFragment?.let {
            fTransaction.hide(it)
        }
        mDiscoverFragment?.let {
            fTransaction.hide(it)
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        outState.putInt("currTabIndex", mIndex)
    }

    //监听系统按键
    @SuppressLint("MissingSuperCall")
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        // While the sheet flag is set, any key only clears it and is consumed. Otherwise, back on
        // tab 4 is first offered to mDiscoverFragment, and back on any other non-home tab returns
        // to home. Back on home, or on tab 4 when not consumed, exits the process when
        // DoubleClick.logoutDoubleClick returns true and otherwise shows a press-again toast.
        // Other keys go to the superclass.
        if (!showBottomMoreFlag) {
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                if (mIndex == 4) {
                    mDiscoverFragment?.let {
                        if (it.onBackPressed()) {
                            return true
                        }
                    }
                } else if (mIndex != 0) {
                    switchFragment(0, false)
                    return true
                }
                if (DoubleClick.logoutDoubleClick()) exitProcess(0) else showToast("再按一次退出程序")
                return true
            }
        } else {
            showBottomMoreFlag = false
            return true
        }
        return super.onKeyDown(keyCode, event)
    }

    fun hideBottomAdd(hide: Boolean) {
        // Runs on the UI thread, so callers on any thread may use it. Hiding removes the tab bar
        // and the container's bottom margin so content fills the space. Showing restores the bar
        // and a 48 dp margin that keeps content above it. fl_container's layout params must be
        // RelativeLayout.LayoutParams, or the cast throws.
        runOnUiThread {
            if (hide) {
                tabs_rg.visibility = View.GONE
                val layoutParams = fl_container.layoutParams as RelativeLayout.LayoutParams
                layoutParams.bottomMargin = 0
                fl_container.layoutParams = layoutParams
            } else {
                tabs_rg.visibility = View.VISIBLE
                val layoutParams = fl_container.layoutParams as RelativeLayout.LayoutParams
                layoutParams.bottomMargin = SizeUtils.dp2px(48f)
                fl_container.layoutParams = layoutParams
            }
        }

    }

    fun hideFeedback(hide: Boolean) {
        // Toggles the feedback and help icons together on the UI thread.
        runOnUiThread {
            iv_feedback.visibility = if (hide) View.GONE else View.VISIBLE
            iv_helper.visibility = if (hide) View.GONE else View.VISIBLE
        }
    }

    fun openOrCloseDrawer() {
        // Opens the drawer at the left edge; the method has no close path.
        drawlayout.openDrawer((Gravity.LEFT))
    }
}

/*
 * Drives the home screen that shows which storage space is selected, that space's login state, a
 * row of shortcut entries and a feed of random pictures and videos padded with promotional items.
 * initView wires the clicks and observes UrlConstant.deviceSpaceNas; each non-null value runs
 * loginNas, which asks the presenter to log in through doFreeSpace for "cloud" spaces or
 * doLoginDeviceSpace for "nas" spaces. The presenter answers through setFreeSpace or
 * setLoginDeviceSpace: success calls firstData and startServe, and an error calls loginErrorFirst,
 * which reloads once per run of errors. firstData resets paging and requests the space list,
 * promotions and random files, whose replies arrive in setUserSpace, setPromotional and
 * setFilesDataByFileTypeRandom. setCheckApkVersion either offers an installer already on disk or
 * downloads one.
 */
package com.zh.thinnas.ui.fragment

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View

import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.azhon.appupdate.config.UpdateConfiguration
import com.azhon.appupdate.listener.OnDownloadListener
import com.azhon.appupdate.manager.DownloadManager
import com.azhon.appupdate.utils.FileUtil
import com.blankj.utilcode.util.NetworkUtils
import com.example.zhouwei.library.CustomPopWindow
import com.kongzue.dialog.v3.CustomDialog
import com.orhanobut.logger.Logger
import com.zh.thinnas.MyApplication
import com.zh.thinnas.R
import com.zh.thinnas.base.BaseOperationFragment
import com.zh.thinnas.constant.AppConstant
import com.zh.thinnas.constant.UrlConstant
import com.zh.thinnas.db.bean.FileBean
import com.zh.thinnas.db.bean.UserBean
import com.zh.thinnas.extension.showToast
import com.zh.thinnas.file.FileManagerHelper
import com.zh.thinnas.model.BindSpaceOrUnBindSpaceStatus
import com.zh.thinnas.model.DeviceSpaceBean
import com.zh.thinnas.model.DeviceSpaceListBean
import com.zh.thinnas.model.UnBindDeviceStatus
import com.zh.thinnas.model.VersionBean
import com.zh.thinnas.mvp.contract.BaseContract
import com.zh.thinnas.mvp.model.bean.EncryPasswordToNAS
import com.zh.thinnas.mvp.model.bean.FileListEntity
import com.zh.thinnas.mvp.model.bean.PromotionalListEntity
import com.zh.thinnas.ui.activity.AutoBackupActivity
import com.zh.thinnas.ui.activity.HomeActivity
import com.zh.thinnas.ui.activity.second.AVAudioSecondActivity
import com.zh.thinnas.ui.activity.second.AVVideoListSecondActivity
import com.zh.thinnas.ui.activity.second.AlbumListSecondActivity
import com.zh.thinnas.ui.activity.second.CategoryListSecondActivity
import com.zh.thinnas.ui.activity.second.CollectionListSecondActivity
import com.zh.thinnas.ui.activity.second.DownloadSecondActivity
import com.zh.thinnas.ui.activity.second.ShareListSecondActivity
import com.zh.thinnas.ui.adapter.DevicesChoiceAdapter
import com.zh.thinnas.ui.adapter.RandomAdapter2
import com.zh.thinnas.utils.ACache
import com.zh.thinnas.utils.AppUtils
import com.zh.thinnas.utils.Base64Utils
import com.zh.thinnas.utils.ScreenUtil
import com.zh.thinnas.utils.StartActivityUtils
import com.zh.thinnas.utils.SyncDataUtil
import com.zh.thinnas.utils.URLUtils

import java.io.File
import java.util.ArrayList

import kotlinx.android.synthetic.main.fragment_file_list2.*
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.launch

import org.greenrobot.eventbus.EventBus

/**
 * Implements BaseContract.View, so the presenter's set* callbacks arrive here; fields such as
 * mDatasRandom, mCurrentPage, mRandomKey and mCommonRandomAdapter are written here but declared in
 * BaseOperationFragment.
 */
class FileListFragment2 : BaseOperationFragment(), BaseContract.View {
    /**
     * Becomes true once a page of random files has arrived. setPromotional reads it to choose
     * between padding that feed and showing every recommendation. firstData resets it, and so does
     * setUserSpace when it swaps the current space.
     */
    internal var mLoadLatelyFileSuccess = false

    /**
     * Guards loginErrorFirst so that a run of consecutive login errors triggers only one
     * firstData; FreeSpaceRunnable clears it on a successful login.
     */
    private var isFirst = false

    companion object {

        /**
         * The title is written straight into mTitle, and the Bundle set as arguments stays empty.
         */
        fun getInstance(title: String): FileListFragment2 {
            val sf = FileListFragment2()
            sf.arguments = Bundle()
            sf.mTitle = title
            return sf
        }
    }

    /**
     * Rebuilt on every setPromotional, in the order banner, picture, video; only its first items
     * are used when the random feed needs padding.
     */
    private val mDatasRecommend: ArrayList<FileBean> = ArrayList()

    private var mTitle: String? = null
    private var mCache: ACache? = null

    /**
     * Cleared the first time setCheckApkVersion handles a newer version. After that, neither
     * initView nor onHiddenChanged asks the presenter for a version check again.
     */
    private var isContineUpdateApk = true//是否继续检查更新apk

    init {
        // Attaching in the constructor means each fragment instance is attached once, before any
        // view exists.
        getMPresenter().attachView(this)
    }

    /**
     * Inflated once in initView with no parent, then moved in and out of ll_tip_container by
     * addNetworkTip and removeNoNetwortTip.
     */
    private var mNoNetWorkTip: View? = null

    override fun onDestroy() {
        super.onDestroy()
        // Pairs with the register call at the start of initView.
        EventBus.getDefault().unregister(this)
    }

    override fun initView() {
        EventBus.getDefault().register(this)
        // These hand the layout's status view, refresh layout and recycler to the base class,
        // which drives empty, error and refresh behaviour through them.
        mLayoutStatusView = multipleStatusView
        mSmartRefreshLayout = mRefreshLayout
        setMRecyclerViewRandom(mRecyclerView_category)
        setMIsShowErrorLayout(false)
        setMIsShowEmptyLayout(false)


        activity?.let {
            mCache = ACache.get(it)
            mNoNetWorkTip = LayoutInflater.from(it).inflate(R.layout.top_tip_no_network, null)
        }

        iv_search.setOnClickListener {
            StartActivityUtils.startSearchActivity(activity)
        }
        iv_upload.setOnClickListener {
            StartActivityUtils.startTransferActivity(activity)
        }

        ll_service_photo.setOnClickListener {
            // Each shortcut opens its screen only when MyApplication.checkUserHasSpace returns
            // false; the header title uses showEmptySpaceDialog instead and opens the space
            // picker.
            if (!MyApplication.checkUserHasSpace(context))
                activity?.let { AlbumListSecondActivity.startActivity(it, "照片") }
        }
        ll_service_video.setOnClickListener {
            if (!MyApplication.checkUserHasSpace(context))
                activity?.let { AVVideoListSecondActivity.startActivity(it, "视频") }
        }
        ll_service_audio.setOnClickListener {
            if (!MyApplication.checkUserHasSpace(context))
                activity?.let { AVAudioSecondActivity.startActivity(it, "音频") }
        }
        ll_service_file.setOnClickListener {
            if (!MyApplication.checkUserHasSpace(context))
                activity?.let { startActivity(Intent(it, DownloadSecondActivity::class.java)) }
        }
        ll_service_collection.setOnClickListener {
            if (!MyApplication.checkUserHasSpace(context))
                activity?.let { CollectionListSecondActivity.startActivity(it, "收藏") }
        }

        ll_service_share.setOnClickListener {
            if (!MyApplication.checkUserHasSpace(context))
                activity?.let { ShareListSecondActivity.startActivity(it, "共享") }
        }

        ll_header_title.setOnClickListener { view ->
            if (!MyApplication.showEmptySpaceDialog(context))
                activity?.let { showChoiceNas(it, view) }
        }
        iv_setting.setOnClickListener {
            if (!MyApplication.checkUserHasSpace(context))
                activity?.let { CategoryListSecondActivity.startActivity(it) }
        }

        // The icon's selected state doubles as the drawer state: a tap flips it and passes the new
        // value to HomeActivity.
        iv_user.setOnClickListener { v: View ->
            v.isSelected = !v.isSelected
            (activity as? HomeActivity)?.openOrCloseDrawer(v.isSelected)
        }

        iv_cancel.setOnClickListener {
            if (mCache != null)
                // The entry lives 60*60*24*7 = 604800 seconds. Only its presence matters, because
                // the check further down hides the banner whenever getAsString returns non-null.
                mCache!!.put("BACKUP_7_DAYS", "7天", 60 * 60 * 24 * 7)
            rl_backup.visibility = View.GONE
        }

        tv_backup.setOnClickListener {
            activity?.let {
                if (!MyApplication.checkUserHasSpace(it))
                    startActivity(Intent(it, AutoBackupActivity::class.java))
            }
        }

        // Marking the space as logging in (2) before the observer fires makes loginNas show the
        // logging-in state, and because 2 != 1 it also sends a login request.
        UrlConstant.deviceSpaceNas.value?.space_token_login_status = 2

        if (isContineUpdateApk) {
            Logger.d("当前版本值为：" + AppUtils.getVerName(MyApplication.context))
            getMPresenter().doCheckApkVersion(AppUtils.getVerName(MyApplication.context))
        }

        // 检查空间连接情况
        UrlConstant.deviceSpaceNas.observe(this, Observer {
            // LiveData calls this with the current value once the fragment's lifecycle becomes
            // active, then on each later change. Null values are ignored, and connectWifiFlag is
            // reset before each login attempt.
            it?.let { space ->
                //先清空后 再去处理显示
                space.connectWifiFlag = false
                if (space.is_cloud_space == "cloud" || space.is_cloud_space == "nas") {
                    loginNas(space.isChangeSpace)
                    //切换空间后，底层存储也要重新设置
                    if (space.isChangeSpace) {
                        // The storage layer is switched only when the emitted space is marked as a
                        // change of space; a plain re-login keeps it.
                        FileManagerHelper.changeSpace()
                    }
                } else showToast("空间状态不正常,既不是云空间也不是设备空间")
            }
        })

        //关闭备份提示后7天内不再显示
        mCache?.let { cache ->
            if (cache.getAsString("BACKUP_7_DAYS") == null)
                // The backup banner shows only while no BACKUP_7_DAYS entry exists in the cache.
                rl_backup.visibility = View.VISIBLE
            else rl_backup.visibility = View.GONE
        }

        initRefreshLayout()
        btn_change.setOnClickListener {
            change()
        }
        btn_add.setOnClickListener {
            add()
        }
    }

    private fun testFor() {
        // Runs 101 iterations (0..100 inclusive) on the IO dispatcher, each waiting 3000 ms, so
        // the loop lasts about 303 seconds.
        launch(Dispatchers.IO) {
            for (index in 0..100) {
                testForDelay()
                Logger.d("index:$index")
            }
        }
    }

    suspend fun testForDelay() {
        delay(3000)
    }

    private fun execute() {
        // Sends 1 into whichever channel the property holds at that moment, waits 3 s, then starts
        // done to take the value back out. With a conflated channel the send never suspends.
        launch(Dispatchers.IO) {
            channel.send(1)
            Logger.d("测试 发送" + index)
            delay(3000)
            done()
        }
    }

    private fun add() {
        // Starts the chain add → execute → done, so each call appends one entry to datas and,
        // about 3 s later, increments index once.
        launch(Dispatchers.IO) {
            datas.add(1)
            Logger.d("测试 添加" + index + "------")
            execute()
        }
    }

    private var index = 0

    private fun done() {
        // receive suspends until a value is present; with CONFLATED only the latest unread value
        // is kept, so two sends before a receive leave one value.
        launch(Dispatchers.IO) {
            channel.receive()
            index++
            Logger.d("测试 完成" + index)
        }
    }

    private fun change() {
        // Swaps in a fresh conflated channel and resets index to 0, then after 1 s starts add. A
        // receive already suspended keeps the channel it read.
        launch(Dispatchers.IO) {
            channel = Channel(Channel.CONFLATED)
            index = 0
            Logger.d("测试 改变" + index)

            delay(1000)
            add()
        }
    }

    /**
     * CONFLATED keeps at most one buffered element and overwrites it on each send.
     */
    private var channel: Channel<Int> = Channel(Channel.CONFLATED)
    private val datas = mutableListOf<Int>()

    override fun initCommonRandomAdapterItemListener() {
        // Replaces the base class's adapter with RandomAdapter2 over the shared mDatasRandom list;
        // nothing is set up unless the host activity is an AppCompatActivity.
        super.initCommonRandomAdapterItemListener()
        (activity as? AppCompatActivity)?.let { act ->
            mCommonRandomAdapter = RandomAdapter2(act, mDatasRandom)
            mRecyclerView_category.layoutManager = LinearLayoutManager(act)
            (mCommonRandomAdapter as? RandomAdapter2)?.onItemClickListener = RandomItemClickListener(act, this)
        }
    }

    //登录空间成功后调用
    internal fun startServe() {
        // Returns early when there is no user or the fragment is detached, so FileManagerHelper is
        // told about a login only while a screen exists.
        if (MyApplication.checkUserIsEmpty() || activity == null) return
        FileManagerHelper.loginSpaceSuccess()
    }

    //登录超时后重新登录空间
    fun timeoutLoginNas() {
        // Resetting the status to 2 makes the following loginNas call issue a new login request
        // instead of reporting success.
        UrlConstant.deviceSpaceNas.value?.let { space ->
            space.space_token_login_status = 2
            tv_nas_status.text = "正在登录空间..."
            iv_nas_status.setImageResource(R.drawable.icon_devicespace_logining)
        }

        loginNas()
    }

    fun showEmptySpaceDialog() {
        // Shows the protocol dialog only when a user is loaded and has a null or empty device
        // list. When MyApplication.user holds null, the condition fails and the already-has-space
        // toast is shown.
        if (MyApplication.user.value != null && (MyApplication.user.value!!.userDevices == null ||
                        MyApplication.user.value!!.userDevices.isEmpty()))
            showProtocal()
        else showToast("已经有空间了")
    }

    /**
     * Updates the header from the current space, then asks for a login unless the status is
     * already 1. For example, status 3 on a "nas" space shows the error state and sends
     * doLoginDeviceSpace again.
     */
    private fun loginNas(isChangeSpace: Boolean = false) {

        // This sets the no-space texts, but when deviceSpaceNas still holds a value, the block
        // below overwrites the header and status.
        if (MyApplication.checkSpaceIsEmpty()) {
            tv_header_title.text = "无空间"
            tv_nas_status.text = "请申请空间"
            iv_nas_status.setImageResource(R.mipmap.icon_devicespace_no)
        }

        UrlConstant.deviceSpaceNas.value?.let { space ->
            tv_header_title.text = if (TextUtils.isEmpty(space.name)) "空间名称" else space.name
            //登录状态：1已登录 2登录中 3登录错误
            when (space.space_token_login_status) {
                1 -> {
                    tv_nas_status.text = "登录成功"
                    showToast("登录成功")
                    iv_nas_status.setImageResource(R.mipmap.icon_devicespace_success)
                }
                2 -> {
                    tv_nas_status.text = "正在登录空间..."
                    iv_nas_status.setImageResource(R.drawable.icon_devicespace_logining)
                    // The warning about a missing public address appears only for "nas" spaces
                    // whose nas_public_url is empty, both while logging in and after an error.
                    if (space.is_cloud_space == "nas" && TextUtils.isEmpty(space.nas_public_url)) {
                        showToast(space.name + "空间没有公网地址")
                    }
                }
                3 -> {
                    tv_nas_status.text = "登录出错"
                    showToast("登录出错")
                    iv_nas_status.setImageResource(R.mipmap.icon_devicespace_fail)
                    if (space.is_cloud_space == "nas" && TextUtils.isEmpty(space.nas_public_url)) {
                        showToast(space.name + "空间没有公网地址")
                    }
                }
            }

            if (space.space_token_login_status != 1) {
                when (space.is_cloud_space) {
                    "cloud" -> getMPresenter().doFreeSpace(true, isChangeSpace, false)//云空间走这里
                    "nas" -> {
                        // Missing phone or password become empty strings, so a token is always
                        // built. Base64Utils.loginNasString turns the pair into the device token.
                        val user: EncryPasswordToNAS = EncryPasswordToNAS(MyApplication.user.value?.phone
                                ?: "", MyApplication.user.value?.passWord ?: "")
                        val deviceToken = Base64Utils.loginNasString(user)
                        getMPresenter().doLoginDeviceSpace(deviceToken, space, isChangeSpace)
                    }
                    else -> showToast("空间状态不正常,既不是云空间也不是设备空间")
                }
            }
        }

    }

    /**
     * Here status 0 means success. On success, 1 is written into the bean so later loginNas calls
     * skip the request; any other status writes 3 and goes through loginErrorFirst. All view work
     * is posted to the UI thread.
     */
    override fun setLoginDeviceSpace(status: Int, msg: String?, deviceSpaceBean: DeviceSpaceBean, isChangeSpace: Boolean) {
        activity?.runOnUiThread {
            when (status) {
                0 -> {
                    deviceSpaceBean.space_token_login_status = 1
                    tv_nas_status.text = "登录成功"
                    showToast("登录成功")
                    iv_nas_status.setImageResource(R.mipmap.icon_devicespace_success)
                    firstData()
                    startServe()
                }
                else -> {
                    deviceSpaceBean.space_token_login_status = 3
                    tv_nas_status.text = "登录出错"
                    showToast("登录出错")
                    iv_nas_status.setImageResource(R.mipmap.icon_devicespace_fail)
                    loginErrorFirst()
                }
            }
        }
    }

    private fun showChoiceNas(context: Context, view: View) {
        // Nothing appears when the user is missing or has no devices. Otherwise a popup lists
        // user.userDevices and drops down 10 dp below the tapped header.
        MyApplication.user.value?.let { user ->
            if (user.userDevices != null && user.userDevices.size > 0) {
                val location = IntArray(2)
                view.run { getLocationOnScreen(location) }
                val customPopWindow = CustomPopWindow.PopupWindowBuilder(context)
                        .setView(R.layout.popwindow_circle_type)
                        .enableBackgroundDark(false)//弹出popWindow时，背景是否变暗
                        .enableOutsideTouchableDissmiss(true)//点击外部是否关闭popWindow
                        .setBgDarkAlpha(0.5f)
                        .setOnDissmissListener(PopWindowDismissListener)
                        .setTouchable(true)
                        .create()
                //处理popWindow 显示内容
                val contentView = customPopWindow.popupWindow.contentView
                val recyclerView = contentView.findViewById<RecyclerView>(R.id.mRecyclerView)
                val adapter = DevicesChoiceAdapter(context, user.userDevices)
                // The listener receives the popup, this fragment, the anchor view and the context.
                adapter.onItemClickListener = ChoiceNasItemClickListener(customPopWindow, this, view, context)
                recyclerView.adapter = adapter
                recyclerView.layoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)
                recyclerView.itemAnimator = DefaultItemAnimator()
                //show的基准view 为触发view
                customPopWindow.showAsDropDown(view, 0, ScreenUtil.dp2px(10f))
            }
        }
    }

    override fun firstData() {
        // Starts the feed over: page 1, empty list, no last entry, and a new mRandomKey drawn from
        // 0..9999 inclusive. loadMoreData reuses that key until the next call.
        mLoadLatelyFileSuccess = false
        mCurrentPage = 1
        mDatasRandom.clear()
        mLastRandomEntity = null
        mRandomKey = (0..9999).random()
        mCommonRandomAdapter?.notifyDataSetChanged()
        // User spaces and promotions are requested even when the NAS check below stops the
        // random-file request.
        getMPresenter().doUserSpace()
        getMPresenter().doPromotional()
        if (!URLUtils.checkoutNasCanContinue()) {
            return
        }
        getMPresenter().doFilesDataByFileTypeRandom(getTimestamp(), mCurrentPage,
                "picture,video", mRandomKey)
    }

    override fun loadMoreData() {
        // Requests the page in mCurrentPage with the key chosen in firstData, passing false as the
        // last argument, which firstData leaves at its default.
        if (!URLUtils.checkoutNasCanContinue()) {
            return
        }
        getMPresenter().doFilesDataByFileTypeRandom(getTimestamp(), mCurrentPage,
                "picture,video", mRandomKey, false)
    }

    override fun lazyLoad() {
        // Sets the base class's query options before any load; 24 is passed to setMFileTypeFilter
        // as given.
        setMFileTypeFilter(24)
        setMCurrentPageName("FileListFragment2")
        setMShowCreateCategory(false)

        setMQueryDataBaseAll(true)

        // Loads immediately only when there is no space, or when the space has an empty
        // is_cloud_space. Otherwise the first load waits for a login callback to call firstData.
        when {
            MyApplication.checkSpaceIsEmpty() -> firstData()
            else -> {
                UrlConstant.deviceSpaceNas.value?.let { space ->
                    if (TextUtils.isEmpty(space.is_cloud_space)) {
                        showToast("空间状态不正常,既不是云空间也不是设备空间")
                        firstData()
                    }
                }
            }
        }
    }


    private fun orderDatas(datas: List<FileBean>?) {
        // A null list is ignored. OrderDatasCallback processes the items inside coroutineHandData,
        // and the adapter is notified once that work finishes.
        datas?.let {
            val callback = OrderDatasCallback(it, this)
            coroutineHandData(callback, { mCommonRandomAdapter?.notifyDataSetChanged() })
        }
    }


    override fun setPromotional(data: PromotionalListEntity) {
        super.setPromotional(data)

        mDatasRecommend.clear()
        data.banner?.let { if (!it.isEmpty()) mDatasRecommend.addAll(it) }
        data.picture?.let { if (!it.isEmpty()) mDatasRecommend.addAll(it) }
        data.video?.let { if (!it.isEmpty()) mDatasRecommend.addAll(it) }


        // Without random files, every recommendation is shown. With random files and at most 2
        // feed entries, the feed is padded to 10 items: entries of 3 and 4 items give count 7 and
        // needCount 3, so the first 3 recommendations are added. If fewer than 3 recommendations
        // exist, nothing is added.
        if (mLoadLatelyFileSuccess) {
            if (mLoadLatelyFileSuccess && mDatasRandom.size <= 2) {
                //显示的图片不足10个时，用推荐数据补齐
                var count = 0
                mDatasRandom?.let {
                    count = it.map { randoms -> randoms.items?.size ?: 0 }.sum()//当前显示的图片数量
                }
                if (count < 10 && mDatasRecommend.size > 0) {
                    val needCount = 10 - count//还差的数量
                    if (mDatasRecommend.size >= needCount) {
                        // subList returns the first needCount elements as a view over
                        // mDatasRecommend.
                        val datasRecommend = mDatasRecommend.subList(0, needCount)//取需要补齐的数量
                        orderDatas(datasRecommend)
                    }
                }
            }


        } else {
            orderDatas(mDatasRecommend)
        }
    }

    override fun setFilesDataByFileTypeRandom(data: FileListEntity) {
        // Missing paging metadata falls back to 0 for current page, total pages and total.
        setPage(data.meta?.paginator?.current_page ?: 0,
                data.meta?.paginator?.total_pages ?: 0,
                data.meta?.paginator?.total ?: 0)

        SyncDataUtil.synchData(data.item, "0")
        // Set before orderDatas, so a setPromotional arriving afterwards takes the padding path
        // instead of showing all recommendations.
        mLoadLatelyFileSuccess = true
        orderDatas(data.item)

    }

    override fun setUserSpace(data: DeviceSpaceListBean) {
        // Reconciles the server's space list with the current space. An empty list clears it; no
        // current space makes the first item current; a current space absent from the list (by
        // equals) is replaced by the first item; a current space present in the list has its login
        // state copied onto the matching item. Any exception is printed and dropped.
        Logger.d("获取空间成功 " + data)
        try {
            MyApplication.user.value?.let { user ->
                when {
                    // This return leaves setUserSpace entirely (let is inline), so
                    // user.userDevices is updated before it.
                    data.item.isEmpty() -> {
                        UrlConstant.deviceSpaceNas.value = null
                        user.userDevices = data.item
                        return
                    }
                    MyApplication.checkSpaceIsEmpty() -> {
                        if (data.item != null && !data.item.isEmpty()) {
                            val space = data.item.get(0)
                            tv_header_title.text = space.name
                            // Assigning the LiveData notifies the observer from initView while the
                            // fragment is active, which then runs loginNas for this space.
                            UrlConstant.deviceSpaceNas.value = space
                            tv_nas_status.text = "正在登录空间..."
                            iv_nas_status.setImageResource(R.drawable.icon_devicespace_logining)
                            mLoadLatelyFileSuccess = false
                            Logger.d("还没有空间--替换用户的空间空间值")
                        }

                    }
                    else -> {
                        UrlConstant.deviceSpaceNas.value?.let { deviceSpaceBean ->
                            if (!data.item.contains(deviceSpaceBean)) {
                                if (data.item != null && !data.item.isEmpty()) {
                                    val space = data.item.get(0)
                                    tv_header_title.text = space.name
                                    UrlConstant.deviceSpaceNas.value = space
                                    tv_nas_status.text = "正在登录空间..."
                                    iv_nas_status.setImageResource(R.drawable.icon_devicespace_logining)
                                    mLoadLatelyFileSuccess = false
                                    Logger.d("有空间--替换用户的空间空间值--登录的空间在空间中不存在")
                                }
                            } else {
                                if (data.item != null && !data.item.isEmpty()) {
                                    data.item.forEach {
                                        if (it == deviceSpaceBean) {
                                            // The list items are new objects that equal the
                                            // current space but lack its login state and token
                                            // expiry. Copying keeps user.userDevices consistent
                                            // for later picks.
                                            it.space_token_login_status = deviceSpaceBean.space_token_login_status
                                            it.space_token_expire = deviceSpaceBean.space_token_expire
                                            Logger.d("有空间--替换用户的空间空间值")
                                        }
                                    }
                                }
                            }
                        }
                        (activity as? HomeActivity)?.resume()
                    }
                }
                // Reached from the last two branches; the empty-list branch has already stored the
                // list and returned.
                user.userDevices = data.item
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, but freshDeviceAndSpace does work only while
        // AppConstant.FIRST_REFRESH is set.
        freshDeviceAndSpace()
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        if (hidden) {
            Logger.d("FileListFragment2--onPause")
        } else {
            Logger.d("FileListFragment2--onResume")
            // When the fragment is shown again: refresh bindings, check the version while the flag
            // allows it, and re-show HomeActivity's feedback and bottom add controls.
            freshDeviceAndSpace()

            if (isContineUpdateApk) {
                Logger.d("当前版本值为：" + AppUtils.getVerName(MyApplication.context))
                getMPresenter().doCheckApkVersion(AppUtils.getVerName(MyApplication.context))
            }
            (activity as? HomeActivity)?.hideFeedback(false)
            (activity as? HomeActivity)?.hideBottomAdd(false)
        }
    }

    override fun setCheckApkVersion(data: VersionBean) {
        (activity as? AppCompatActivity)?.let { appCompa ->
            if (data.hasNew && isContineUpdateApk) {
                //避免多次调用
                isContineUpdateApk = false
                val cachePath = appCompa.externalCacheDir?.path
                if (cachePath != null) {
                    val apkFile = File(cachePath, "ThinNas.apk")
                    var isSameApk = false
                    if (apkFile.exists()) {
                        val fileMD5 = FileUtil.getFileMD5(apkFile)
                        isSameApk = fileMD5.equals(data.apkMD5, true)
                        Logger.d("本地下载的文件MD5 " + fileMD5 + "  服务器文件MD5 " + data.apkMD5)
                    }
                    //本地已有相同的安装包时直接提示安装
                    if (!isSameApk) {
                        downloadApk(appCompa, data)
                    } else {
                        showUpdateApkDialog(appCompa, data, apkFile)
                    }
                }
            }
        }
    }

    private fun showUpdateApkDialog(act: AppCompatActivity, data: VersionBean, apk: File?) {
        // A null file shows nothing. The dialog is full screen and cannot be dismissed by
        // cancelling.
        apk?.let {
            CustomDialog.build(act, R.layout.tip_update_apk, UpdateApkBindView(it, act, data))
                    .setFullScreen(true)
                    .setCancelable(false)
                    .show(R.style.garydialog)
        }
    }

    private fun downloadApk(act: AppCompatActivity, data: VersionBean) {
        // Downloads under the name ThinNas.apk, the name setCheckApkVersion looks for in
        // externalCacheDir. The library neither opens the install page nor shows a notification;
        // done opens the update dialog instead. Progress is ignored, and cancel and error are only
        // logged.
        DownloadManager.getInstance(act)?.apply {
            val configuration = UpdateConfiguration()
                    .setEnableLog(true)
                    .setJumpInstallPage(false)
                    .setDialogButtonTextColor(Color.WHITE)
                    .setOnDownloadListener(object : OnDownloadListener {
                        override fun start() {
                            Logger.d("开始下载")
                        }

                        override fun downloading(max: Int, progress: Int) {

                        }

                        override fun done(apk: File) {
                            showUpdateApkDialog(act, data, apk)
                        }

                        override fun cancel() {
                            Logger.d("已取消下载")
                        }

                        override fun error(e: Exception) {
                            Logger.d("下载出错")
                        }
                    })
                    .setShowNotification(false)//通知栏显示下载进度
                    .setShowBgdToast(false)//提示
                    .setForcedUpgrade(false)//交互形式，是否强制更新
            setApkName("ThinNas.apk")
                    .setConfiguration(configuration)
                    .setApkMD5(data.apkMD5)
                    .setApkSize(data.apkSize)
                    .setApkVersionName(data.version)
                    .setApkDescription("新版本")
                    .setApkUrl(data.path)
                    .setSmallIcon(R.mipmap.ic_launcher)
                    .download()
        }
    }


    private fun showProtocal() {
        (activity as? AppCompatActivity)?.apply {
            // The binder receives the fragment itself, so the dialog's content can call back into
            // it.
            CustomDialog.build(this, R.layout.tip_protocal, ProtocalBindView(this@FileListFragment2))
                    .setFullScreen(true)
                    .setCancelable(false)
                    .show(R.style.garydialog)
        }
    }

    override fun setFreeSpace(status: Int, data: UserBean?, isLogin: Boolean, isChangeSpace: Boolean) {
        // Only status and data reach the UI thread; both flags are dropped here.
        activity?.runOnUiThread(FreeSpaceRunnable(this, status, data))
    }

    internal class FreeSpaceRunnable(val context: FileListFragment2, val status: Int, val data: UserBean?) : Runnable {

        override fun run() {
            // Uses the codes 1, 2 and 3 with the same meanings as space_token_login_status; any
            // other status changes nothing. Unlike setLoginDeviceSpace, it does not write the
            // status into a space bean.
            when (status) {
                1 -> {
                    context.tv_nas_status.text = "登录成功"
                    context.iv_nas_status.setImageResource(R.mipmap.icon_devicespace_success)
                    // A successful login clears the flag set by loginErrorFirst, so firstData and
                    // startServe always run here.
                    context.isFirst = false
                    if (!context.isFirst) {
                        context.firstData()
                        context.startServe()
                    }
                }
                2 -> {
                    context.tv_nas_status.text = "正在登录空间..."
                    context.iv_nas_status.setImageResource(R.drawable.icon_devicespace_logining)
                }
                3 -> {
                    context.tv_nas_status.text = "登录出错"
                    context.showToast("登录出错")
                    context.iv_nas_status.setImageResource(R.mipmap.icon_devicespace_fail)
                    context.loginErrorFirst()
                }
            }
        }
    }


    internal fun pingError(sapce: DeviceSpaceBean) {
        // Treated like a failed login: the space is marked 3, the error state is shown, and
        // loginErrorFirst may reload the data.
        activity?.runOnUiThread {
            sapce.space_token_login_status = 3
            tv_nas_status.text = "登录出错"
            showToast("登录出错")
            iv_nas_status.setImageResource(R.mipmap.icon_devicespace_fail)
            loginErrorFirst()
        }
    }

    internal fun loginErrorFirst() {
        // Example: three errors in a row call firstData once. A success in FreeSpaceRunnable
        // clears isFirst, so the next error reloads again.
        if (!isFirst) {
            isFirst = true
            firstData()
        }
    }

    //    网络状态显示
    fun addNetworkTip() {
        // Acts only while there is no connection, and keeps the tip as the first child of
        // ll_tip_container. A tip with no parent is inserted at index 0; a tip already inside is
        // removed and re-added at 0 to bring it to the top.
        if (!NetworkUtils.isConnected()) {
            if (mNoNetWorkTip != null) {
                when (mNoNetWorkTip?.parent) {
                    null -> {
                        ll_tip_container.visibility = View.VISIBLE
                        ll_tip_container.addView(mNoNetWorkTip, 0)
                    }
                    else -> {
                        if (mNoNetWorkTip?.parent != null && ll_tip_container.indexOfChild(mNoNetWorkTip) == -1) {
                            ll_tip_container.visibility = View.VISIBLE
                            ll_tip_container.addView(mNoNetWorkTip, 0)
                        } else if (mNoNetWorkTip?.parent != null && ll_tip_container.indexOfChild(mNoNetWorkTip) != -1) {
                            ll_tip_container.visibility = View.VISIBLE
                            ll_tip_container.removeView(mNoNetWorkTip)
                            ll_tip_container.addView(mNoNetWorkTip, 0)
                        }
                    }
                }
            }
        }
    }


    fun removeNoNetwortTip() {
        // Acts only when the tip is a child of ll_tip_container, and hides the whole container
        // along with it.
        if (mNoNetWorkTip != null && mNoNetWorkTip?.parent != null && ll_tip_container.indexOfChild(mNoNetWorkTip) != -1) {
            ll_tip_container.visibility = View.GONE
            ll_tip_container.removeView(mNoNetWorkTip)
        }
    }


    /**
     * 刷新空间和设备的绑定解绑状态
     */
    private fun freshDeviceAndSpace() {
        //是否通知刷新
        if (AppConstant.FIRST_REFRESH) {

            //空间的绑定解绑
            val spaceStatus: BindSpaceOrUnBindSpaceStatus? = AppConstant.SPACE_STATUS
            // Binding and unbinding use different callbacks. Each waits 1000 ms through
            // coroutineHandDataDelay and then reloads the space list with doUserSpace(false).
            spaceStatus?.let {
                if (it.status) {
                    //绑定空间
                    Logger.d("绑定空间 $it")
                    coroutineHandDataDelay(FreshDeviceCallback1(), { getMPresenter().doUserSpace(false) }, 1000)
                } else {
                    //解绑空间
                    Logger.d("解绑空间 $it")
                    coroutineHandDataDelay(FreshSpaceStatusCallback(spaceStatus), { getMPresenter().doUserSpace(false) }, 1000)
                }
            }

            //设备的解绑
            val deviceState: UnBindDeviceStatus? = AppConstant.DEVICE_STATUS
            deviceState?.let {
                // A device unbind is handled independently of the space status, so one pass can
                // schedule two space reloads.
                coroutineHandDataDelay(FreshDeviceStatusCallback(it), { getMPresenter().doUserSpace(false) }, 1000)
            }

            // The flags are cleared in the same pass, so each notification from AppConstant is
            // acted on once.
            AppConstant.FIRST_REFRESH = false
            AppConstant.SPACE_STATUS = null
            AppConstant.DEVICE_STATUS = null
        }
    }


    override fun getLayoutId(): Int {
        // The synthetic view properties used throughout resolve against this layout.
        return R.layout.fragment_file_list2
    }
}

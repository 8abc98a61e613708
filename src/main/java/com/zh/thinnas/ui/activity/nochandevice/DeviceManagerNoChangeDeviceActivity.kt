/*
 * Shows the user's storage devices in a pull-to-refresh list and keeps it current by polling the
 * device list every 5 seconds while the screen is resumed. Each poll result is merged into the
 * shared mDatas list in place, and the adapter is then rebound. Row taps tag the DeviceBean with
 * an operation string and go through loginNas. That call either acts at once or pings the device
 * and logs in first; the login result returns through the mLoginDevice observer. gotoActivity then
 * reads the tag back to open details, the manage sheet, rename or unbind. Rename and unbind
 * results come back through their own LiveData observers, which patch single rows.
 */
package com.zh.thinnas.ui.activity.nochandevice

import com.zh.thinnas.utils.findViewById
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.text.TextUtils
import android.view.Gravity
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.RecyclerView
import com.badoo.mobile.util.WeakHandler
import com.orhanobut.dialogplus.DialogPlus
import com.orhanobut.dialogplus.ViewHolder
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.zh.thinnas.R
import com.zh.thinnas.base.BaseActivity
import com.zh.thinnas.constant.UrlConstant
import com.zh.thinnas.extension.coroutineHandData
import com.zh.thinnas.extension.showToast
import com.zh.thinnas.model.DeviceBean
import com.zh.thinnas.model.UnBindDeviceStatus
import com.zh.thinnas.mvp.model.bean.DevicesListEntity
import com.zh.thinnas.mvp.model.bean.EncryPasswordToNAS
import com.zh.thinnas.mvp.model.bean.LoadingStyle
import com.zh.thinnas.mvp.model.bean.LoginDevice
import com.zh.thinnas.mvp.model.bean.RenameDeviceRaid
import com.zh.thinnas.mvvm.VmState
import com.zh.thinnas.ui.activity.ScanActivity
import com.zh.thinnas.ui.activity.WebviewCommonActivity
import com.zh.thinnas.ui.adapter.nochangedevice.DeviceManagerNoChangeDeviceAdapter
import com.zh.thinnas.ui.viewmodel.DeviceViewModel
import com.zh.thinnas.ui.viewmodel.PingViewModel
import com.zh.thinnas.ui.viewmodel.RaidViewModel
import com.zh.thinnas.utils.Base64Utils
import com.zh.thinnas.utils.DialogTipUtil
import com.zh.thinnas.utils.TimeUtils
import com.zh.thinnas.utils.TipInterface
import com.zh.thinnas.view.MultipleStatusView
import com.zh.thinnas.view.recyclerview.WrapContentLinearLayoutManager
import java.util.Collections

/**
 * Plugs into BaseActivity through getLayoutId, initData and firstData, and reuses the base fields
 * mCurrentPage, mTotalPage, mLayoutStatusView, mSmartRefreshLayout and mClipboardManager.
 */
class DeviceManagerNoChangeDeviceActivity : BaseActivity() {
    private lateinit var iv_back: ImageView
    private lateinit var tv_header_title: TextView
    private lateinit var mRecyclerView_device: RecyclerView
    private lateinit var multipleStatusView: MultipleStatusView
    private lateinit var mRefreshLayout: SmartRefreshLayout
    private lateinit var iv_add: ImageView

    var mAdapter: DeviceManagerNoChangeDeviceAdapter? = null
    /**
     * Scratch position shared by several observers; it is only meaningful right after it is
     * assigned, and -1 means the bean was not found.
     */
    var indexOf = -1
    /**
     * Each single call on this list is locked; the adapter is built from this same list object, so
     * changes here reach the screen after a notify call.
     */
    var mDatas = Collections.synchronizedList(mutableListOf<DeviceBean>())

    val handler = WeakHandler()
    /**
     * Being lazy, this is one Runnable instance, so removeCallbacks in onPause and onDestroy
     * matches exactly the one that was posted.
     */
    private val runnable: Runnable by lazy {
        object : Runnable {
            override fun run() {
                // Fetches whatever page mCurrentPage holds at the time of the tick.
                mDeviceViewModel.doDeviceListDataNoChangeDevice(mCurrentPage)
                // Re-posting itself makes one post from onResume a loop that runs every 5000 ms
                // until it is removed.
                handler.postDelayed(this, 5000)
            }
        }
    }

    private val linearLayoutManager: WrapContentLinearLayoutManager by lazy {
        WrapContentLinearLayoutManager(this, RecyclerView.VERTICAL, false)
    }
    public val mDeviceViewModel: DeviceViewModel by lazy {
        ViewModelProvider(this).get(DeviceViewModel::class.java)
    }
    private val mRaidViewModel: RaidViewModel by lazy {
        ViewModelProvider(this).get(RaidViewModel::class.java)
    }
    private val mPingViewModel: PingViewModel by lazy {
        ViewModelProvider(this).get(PingViewModel::class.java)
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_device_manager_nochangedevice
    }

    override fun initData() {
        iv_back = findViewById(R.id.iv_back)
        tv_header_title = findViewById(R.id.tv_header_title)
        mRecyclerView_device = findViewById(R.id.mRecyclerView_device)
        multipleStatusView = findViewById(R.id.multipleStatusView)
        mRefreshLayout = findViewById(R.id.mRefreshLayout)
        iv_add = findViewById(R.id.iv_add)

        iv_back.setOnClickListener {
            finish()
        }
        tv_header_title.text = "我的设备"

        // Hands this layout's views to the base class fields, which the observers below use
        // through mLayoutStatusView.
        mLayoutStatusView = multipleStatusView
        mSmartRefreshLayout = mRefreshLayout

        mAdapter = DeviceManagerNoChangeDeviceAdapter(this, mDatas).apply {
            // Every callback stores an operation tag on the bean and calls loginNas; the tag is
            // read back in gotoActivity, possibly after an asynchronous ping and login. The !!
            // throws if the adapter passes a null bean.
            setOnItemClickListener(object : DeviceManagerNoChangeDeviceAdapter.ItemClickListener {
                override fun onItemclick(data: DeviceBean?, position: Int) {
                    data!!.oprationType = "item"
                    loginNas(data)
                }

                override fun onDeleteclick(data: DeviceBean?, position: Int) {
                    data!!.oprationType = "delete"
                    loginNas(data)
                }


                override fun onManagerClick(data: DeviceBean?, position: Int) {
                    data!!.oprationType = "manager"
                    loginNas(data)
                }

                override fun onRenameDeviceClick(data: DeviceBean?, position: Int) {
                    data!!.oprationType = "rename"
                    loginNas(data)
                }

            })
        }

        mRefreshLayout.setOnLoadMoreListener {
            // Loads only while the page counter has not passed the total; for example,
            // mCurrentPage 3 with mTotalPage 2 ends the load-more spinner at once.
            if (mCurrentPage <= mTotalPage) {
                mDeviceViewModel.doDeviceListDataNoChangeDevice(mCurrentPage)
            } else {
                mRefreshLayout.finishLoadMore()
            }
        }
        mRefreshLayout.setOnRefreshListener {
            // Ends the refresh animation, then firstData clears the rows and fetches again.
            finishRefresh()
            firstData()
        }

        mRecyclerView_device.adapter = mAdapter
        mRecyclerView_device.layoutManager = linearLayoutManager
        mRecyclerView_device.itemAnimator = DefaultItemAnimator()
        iv_add.setOnClickListener {
            startActivity(Intent(this, ScanActivity::class.java))
        }
        // Observers are registered after the adapter is attached, so the first result always has
        // an adapter to notify.
        viewModelObserver()
    }

    private fun viewModelObserver() {
        mDeviceViewModel.mDevicesList.observe(
            this,
            Observer<VmState<DevicesListEntity>> {
                // Any exception thrown while handling a state is caught here and dropped, so one
                // bad item cannot crash the observer.
                runCatching {
                    when (it) {
                        is VmState.Loading -> {
                            showLoading(loadingStyle = LoadingStyle.SmartRefreshStyle)
                        }

                        is VmState.Success -> {
                            var data = it.data
                            coroutineHandData(this, {
                                // A null item list means there are no devices, and every row is
                                // dropped.
                                if (data.item == null) {
                                    mDatas.clear()
                                } else {
                                    // subtract and indexOf compare beans with DeviceBean equality.
                                    // For example, with mDatas [A, B, C] and a response [B, C, D],
                                    // A is removed, B and C are updated in place and D is
                                    // appended. The list then holds only the beans in this
                                    // response.
                                    mDatas.removeAll(mDatas.subtract(data.item))
                                    data.item.forEach {
                                        indexOf = mDatas.indexOf(it)
                                        if (indexOf >= 0) {
                                            // Copies the fresh values onto the existing object so
                                            // the row keeps its identity. Fields not listed here,
                                            // such as the stored oprationType, keep their old
                                            // values.
                                            mDatas[indexOf].apply {
                                                devicename = it.devicename
                                                raid_status = it.raid_status
                                                raid_progress = it.raid_progress
                                                raid_status = it.raid_status
                                                floatTotal = it.floatTotal
                                                floatAvailable = it.floatAvailable
                                                is_online =it.is_online
                                            }
                                        } else {
                                            mDatas.add(it)
                                        }
                                    }
                                }
                            }, {
                                // Runs after the merge above; showEmpty here is this activity's
                                // method, which also wires the help link.
                                if (mDatas.size > 0) {
                                    mLayoutStatusView?.showContent()
                                } else {
                                    showEmpty()
                                }
                                // Rebinds the whole list, since the merge may have added, removed
                                // or updated rows.
                                mAdapter?.notifyDataSetChanged()
                            })
                            dismissLoading()

                        }
                        is VmState.Error -> {
                            showToast(it.error.errorMsg)
                            dismissLoading()


                        }
                    }
                }

            })

        mDeviceViewModel.mUnBindDevice.observe(
            this,
            Observer<VmState<DeviceBean>> {
                runCatching {
                    when (it) {
                        is VmState.Loading -> {
                            showLoading(loadingStyle = LoadingStyle.DialogStyle)
                        }

                        is VmState.Success -> {
                            var data = it.data
                            // Publishes the unbound bean through the shared deviceChange LiveData
                            // so other observers can react.
                            UrlConstant.deviceChange.value = UnBindDeviceStatus(data)
                            // A null bean gives -1, so nothing is removed.
                            indexOf = data?.let { mDatas.indexOf(it) } ?: -1
                            if (indexOf > -1) {
                                mDatas.removeAt(indexOf)
                                mAdapter?.notifyItemRemoved(indexOf)
                                // Rebinds the rows that moved up, with the "refresh" payload. For
                                // example, removing index 2 from 5 rows leaves 4, so positions 2
                                // and 3 (a count of 2) are rebound.
                                mAdapter?.notifyItemRangeChanged(indexOf, mDatas.size - indexOf, "refresh")
                            }
                            dismissLoading()


                        }
                        is VmState.Error -> {
                            showToast(it.error.errorMsg)
                            dismissLoading()


                        }
                    }
                }

            })

        mDeviceViewModel.mLoginDevice.observe(
            this,
            Observer<VmState<LoginDevice>> {
                runCatching {
                    when (it) {
                        is VmState.Loading -> {
                            showLoading(loadingStyle = LoadingStyle.DialogStyle)
                        }

                        is VmState.Success -> {
                            var data = it.data
                            // Only status 0 counts as a successful login. gotoActivity then uses
                            // the oprationType stored on the returned bean to pick the action,
                            // once the loading dialog has gone (its dialog would not show before).
                            if (data.status == 0) {
                                afterLoading { gotoActivity(data.deviceBean) }
                            } else {
                                dismissLoading()
                                showToast(data.msg.toString())
                            }
                            dismissLoading()
                        }
                        is VmState.Error -> {
                            showToast(it.error.errorMsg)
                            dismissLoading()


                        }
                    }
                }

            })

        mRaidViewModel.mRenameDeviceRaid.observe(
            this,
            Observer<VmState<RenameDeviceRaid>> {
                runCatching {
                    when (it) {
                        is VmState.Loading -> {
                            showLoading(loadingStyle = LoadingStyle.DialogStyle)
                        }

                        is VmState.Success -> {
                            var data = it.data
                            // Writes the new name onto the bean carried in the result; equality
                            // then finds its row so it can be refreshed with the "refresh"
                            // payload.
                            data.deviceBean.raid_space_name = data.name
                            mAdapter?.notifyDataSetChanged()
                            indexOf = mDatas.indexOf(data.deviceBean)
                            if (indexOf > -1) {
                                mAdapter?.notifyItemChanged(indexOf, "refresh")
                            }
                            dismissLoading()


                        }
                        is VmState.Error -> {
                            showToast(it.error.errorMsg)
                            dismissLoading()


                        }
                    }
                }

            })
    }

    override fun onResume() {
        super.onResume()
        // The first poll runs 5 seconds after resuming, not immediately.
        handler.postDelayed(runnable, 5000)
    }

    /**
     * Returns true only for the "running" status. Error and building statuses show a toast, and
     * pending or empty statuses open the storage mode setup screen instead. Any other status
     * returns false with no message.
     */
    private fun deviceIsRun(deviceBean: DeviceBean): Boolean {
        when {
            //运行正常
            deviceBean.raid_status == "running" -> {
                return true
            }
            //设备出错
            deviceBean.raid_status == "error" -> {
                showToast("设备出现错误")
                return false
            }
            //待初始化
            (deviceBean.raid_status == "pending" || TextUtils.isEmpty(deviceBean.raid_status)) -> {
                StorageModeNoChangeDeviceActivity.startActivity(this, deviceBean)
                return false
            }
            //RAID组建中
            deviceBean.raid_status == "building" -> {
                showToast("RAID正在组建中,请稍等...")
                return false
            }
        }
        return false
    }

    override fun onPause() {
        super.onPause()
        // Stops the poll loop so no list requests run while the screen is in the background.
        handler.removeCallbacks(runnable)
    }

    /**
     * Both confirm choices ping the device first and unbind only if the ping succeeds.
     * "CATEGORY_DELETE_ONLY" passes false and "CATEGORY_DELETE_ALL" passes true as the second
     * argument of doUnBindDeviceNoChangeDevice. Any other value does nothing. The result arrives
     * in the mUnBindDevice observer.
     */
    private fun showUnbindTip(data: DeviceBean) {
        DialogTipUtil.showChoiceTip(this,
            "解绑设备",
            "仅删除设备不删除数据",
            "删除设备和设备里的数据",
            "取消",
            "确定",
            object : TipInterface {
            override fun sureClick(value: String) {
                if (value == "CATEGORY_DELETE_ONLY") {
                    mPingViewModel.doPing(
                        this@DeviceManagerNoChangeDeviceActivity,
                        data
                    ) { isSuccess ->
                        if (isSuccess) {
                            mDeviceViewModel.doUnBindDeviceNoChangeDevice(data, false)
                        }
                    }
                } else if (value == "CATEGORY_DELETE_ALL") {
                    mPingViewModel.doPing(
                        this@DeviceManagerNoChangeDeviceActivity,
                        data
                    ) { isSuccess ->
                        if (isSuccess) {
                            mDeviceViewModel.doUnBindDeviceNoChangeDevice(data, true)
                        }
                    }
                }
            }

            override fun cancelClick() {

            }

        })
    }

    private fun showDeviceDialog(data: DeviceBean) {
        // Holds the follow-up action chosen in the sheet; the unbind and rename rows set it before
        // dismissing, and the dismiss listener runs it.
        var next: (() -> Unit)? = null
        val dialog: DialogPlus =
            DialogPlus.newDialog(this).setContentHolder(ViewHolder(R.layout.dialog_device_operation))
                .setGravity(Gravity.BOTTOM).setContentWidth(LinearLayout.LayoutParams.MATCH_PARENT)
                .setContentHeight(LinearLayout.LayoutParams.WRAP_CONTENT)
                // DialogPlus shows one dialog at a time: the unbind tip or the name input opens once this sheet is gone
                .setOnDismissListener { next?.invoke() }
                .setContentBackgroundResource(R.color.transparent).create()
        dialog.findViewById<TextView>(R.id.tv_name)?.text = data.devicename
        dialog.findViewById<TextView>(R.id.tv_url)?.text = data.extranet_url
        dialog.findViewById<ConstraintLayout>(R.id.cl_user)?.setOnClickListener {
            showToast("目前设备都自动打开外网访问")
            dialog.dismiss()
        }
        dialog.findViewById<ConstraintLayout>(R.id.cl_unbind)?.setOnClickListener {
            next = { showUnbindTip(data) }
            dialog.dismiss()
        }
        dialog.findViewById<ConstraintLayout>(R.id.cl_rename)?.setOnClickListener {
            next = { renameDeviceRaid(data) }
            dialog.dismiss()
        }
        // Unlike unbind and rename, settings opens its screen directly before dismissing, and only
        // for a running device.
        dialog.findViewById<ConstraintLayout>(R.id.cl_setting)?.setOnClickListener {
            if (deviceIsRun(data)) {
                DeviceDetailNoChangeDeviceActivity.startActivity(this, data)
            }
            dialog.dismiss()
        }
        // The network switch is always drawn as on; tapping it only shows a toast and closes the
        // sheet.
        dialog.findViewById<ImageView>(R.id.iv_network_switch)?.isSelected = true
        dialog.findViewById<ImageView>(R.id.iv_network_switch)?.setOnClickListener {
            showToast("外网是默认打开,暂时无法关闭")
            dialog.dismiss()
        }
        dialog.findViewById<ImageView>(R.id.iv_copy)?.setOnClickListener {
            // Looks up the clipboard service once and keeps it in the shared field for later
            // copies.
            if (mClipboardManager == null) {
                mClipboardManager = getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
            }
            val clip = ClipData.newPlainText("text", data.extranet_url)
            mClipboardManager?.apply {
                setPrimaryClip(clip)
            }

            // The copy action leaves the sheet open.
            showToast("复制成功")
        }
        dialog.show()
    }


    /**
     * Clears and rebinds before fetching so stale rows are gone while the new list loads.
     */
    override fun firstData() {
        super.firstData()
        mDatas.clear()
        mAdapter?.notifyDataSetChanged()
        mDeviceViewModel.doDeviceListDataNoChangeDevice(mCurrentPage)
    }

    /**
     * Inside apply, the inner showEmpty() call resolves to the status view's own method, not this
     * one, so it does not recurse. It first binds the help link on the empty view.
     */
    fun showEmpty() {
        mLayoutStatusView?.apply {
            mEmptyView?.findViewById<TextView>(R.id.tv_help)?.setOnClickListener {
                WebviewCommonActivity.startActivity(
                    this@DeviceManagerNoChangeDeviceActivity,
                    "绑定存储硬件设备",
                    "https://docs.example/fileupload/help/bondedDevices.html"
                )
            }

            showEmpty()
        }
    }

    override fun onDestroy() {
        // Removes the poll before the base teardown, so no tick can fire against a destroyed
        // activity.
        handler.removeCallbacks(runnable)
        super.onDestroy()
    }

    /**
     * Dispatches on the tag set by the row callbacks. "item" opens details only for a running
     * device, and an unknown or null tag does nothing.
     */
    fun gotoActivity(deviceBean: DeviceBean) {
        when {
            deviceBean.oprationType == "item" -> {
                if (deviceIsRun(deviceBean)) {
                    DeviceDetailNoChangeDeviceActivity.startActivity(this, deviceBean)
                }
            }

            deviceBean.oprationType == "manager" -> {
                showDeviceDialog(deviceBean)
            }

            deviceBean.oprationType == "rename" -> {
                renameDeviceRaid(deviceBean)
            }

            deviceBean.oprationType == "delete" -> {
                showUnbindTip(deviceBean)
            }
        }
    }

    /**
     * The entered value goes with the bean to doRenameDeviceRaid; the outcome is handled in the
     * mRenameDeviceRaid observer, which updates raid_space_name.
     */
    private fun renameDeviceRaid(deviceBean: DeviceBean) {
        DialogTipUtil.showTipInputDialog(this, "修改设备名称", "请输入设备名称", 20, "取消", "确定",
            object : TipInterface {
                override fun sureClick(value: String) {
                    mRaidViewModel.doRenameDeviceRaid(value, deviceBean)
                }

                override fun cancelClick() {

                }

            }, false
        )
    }

    private fun loginNas(deviceBean: DeviceBean) {
        // Warns when there is no public URL but still continues with the login steps below.
        if (TextUtils.isEmpty(deviceBean.nas_public_url)) {
            showToast("${deviceBean.raid_space_name ?: ""}设备没有公网地址")
        }
        // The fast path needs both a login status of 1 and a tokenIsExpire result other than 3;
        // otherwise the device is logged into again.
        val tokenIsExpire = TimeUtils.tokenIsExpire(deviceBean.space_token_expire)
        if (deviceBean.space_token_login_status == 1 && tokenIsExpire != 3) {
            gotoActivity(deviceBean)
        } else {
            // Encodes the current user's phone and password; a missing user yields empty strings
            // rather than a failure.
            val encryPassword_Base64 = Base64Utils.loginNasString(
                EncryPasswordToNAS(
                    UrlConstant.user.value?.phone ?: "",
                    UrlConstant.user.value?.passWord ?: ""
                )
            )
            // The login starts only after a successful ping; on success the mLoginDevice observer
            // calls gotoActivity with the returned bean.
            mPingViewModel.doPing(
                this,deviceBean
            ) { isSuccess ->
                if (isSuccess) {
                    mDeviceViewModel.doLoginDevice(encryPassword_Base64, deviceBean)
                }
            }

        }

    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Reloads the current page after any returning activity, whatever the request or result
        // code.
        mDeviceViewModel.doDeviceListDataNoChangeDevice(mCurrentPage)
    }
}

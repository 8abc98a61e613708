/*
 * Shows the devices bound to this account and keeps that list in step with the server through
 * DeviceViewModel. The device-list and unbind LiveData streams drive the refresh indicator, the
 * status view and the adapter over mDatas. mDatas is merged in place rather than replaced. While
 * the screen is resumed, a handler fetches the list again every five seconds, and pausing stops
 * it. Delete and manage taps from the adapter first need a password check through PingViewModel,
 * which then opens either the unbind choice dialog or the device center screen.
 */
package com.zh.thinnas.ui.activity

import android.content.Intent
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.RecyclerView
import com.badoo.mobile.util.WeakHandler
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.zh.thinnas.R
import com.zh.thinnas.base.BaseActivity
import com.zh.thinnas.constant.UrlConstant
import com.zh.thinnas.extension.coroutineHandData
import com.zh.thinnas.extension.showToast
import com.zh.thinnas.model.DeviceBean
import com.zh.thinnas.model.UnBindDeviceStatus
import com.zh.thinnas.mvp.model.bean.LoadingStyle
import com.zh.thinnas.mvvm.VmState
import com.zh.thinnas.ui.adapter.DeviceManagerAdapter
import com.zh.thinnas.ui.viewmodel.DeviceViewModel
import com.zh.thinnas.ui.viewmodel.PingViewModel
import com.zh.thinnas.utils.DialogTipUtil
import com.zh.thinnas.utils.TipInterface
import com.zh.thinnas.view.MultipleStatusView
import com.zh.thinnas.view.recyclerview.WrapContentLinearLayoutManager
import java.util.Collections

class DeviceManagerActivity : BaseActivity() {
    private lateinit var iv_back: ImageView
    private lateinit var tv_header_title: TextView
    private lateinit var mRecyclerView_device: RecyclerView
    private lateinit var multipleStatusView: MultipleStatusView
    private lateinit var mRefreshLayout: SmartRefreshLayout
    private lateinit var iv_add: ImageView
    var mAdapter: DeviceManagerAdapter? = null
    /**
     * Scratch position shared by the merge loop and the unbind handler, where -1 means no matching
     * entry.
     */
    var indexOf = -1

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

        tv_header_title.text = "家庭私有云"

        // Assigned to inherited fields so the base class helpers and the showContent/showEmpty
        // calls below act on this screen's views.
        mLayoutStatusView = multipleStatusView
        mSmartRefreshLayout = mRefreshLayout
        mAdapter = DeviceManagerAdapter(this, mDatas).also {
            it.setOnItemClickListener(object :
                DeviceManagerAdapter.ItemClickListener {
                override fun onDeleteClick(data: DeviceBean, position: Int) {
                    // The pending operation is stored on the bean itself, because showCheckOperate
                    // reads it in the password callback to decide whether to unbind or open
                    // management.
                    data.oprationType = "delete"
                    showCheckOperate(data)
                }

                override fun onManagerClick(
                    data: DeviceBean,
                    position: Int,
                    isDevOnline: Boolean
                ) {
                    // Management is only offered when the adapter reports the device online;
                    // offline taps just show a toast.
                    if (isDevOnline) {
                        data.oprationType = "manager"
                        showCheckOperate(data)
                    } else {
                        showToast("设备不在线,请检查设备")
                    }
                }

                override fun onRenameDeviceClick(data: DeviceBean, position: Int) {
                }


            })
        }
        mRefreshLayout.setOnRefreshListener {
            // The indicator is closed at once, and firstData empties the list before asking for a
            // fresh one.
            finishRefresh()
            firstData()
        }
        mRecyclerView_device.adapter = mAdapter
        mRecyclerView_device.layoutManager = WrapContentLinearLayoutManager(this, RecyclerView.VERTICAL, false)
        mRecyclerView_device.itemAnimator = DefaultItemAnimator()
        (mRecyclerView_device.itemAnimator as? DefaultItemAnimator)?.supportsChangeAnimations = false

        iv_add.setOnClickListener {
            startActivity(Intent(this@DeviceManagerActivity, ScanActivity::class.java))
        }
        viewModelObserver()
    }

    private fun viewModelObserver() {
        mDeviceViewModel.mDevicesList.observe(this, {
            it.runCatching {
                when (this) {
                    is VmState.Loading -> {
                        showLoading(loadingStyle = LoadingStyle.SmartRefreshStyle)
                    }
                    is VmState.Success -> {
                        val devicesList = this.data
                        coroutineHandData(this@DeviceManagerActivity, {
                            devicesList.item?.let { itemList ->
                                //去重 去除本地存在网络上没有的数据
                                mDatas.removeAll(mDatas.subtract(itemList))
                                for (item in itemList) {
                                    indexOf = mDatas.indexOf(item)
                                    if (indexOf < 0) {
                                        mDatas.add(item)
                                    } else {
                                        // Copies the changeable fields onto the existing entry
                                        // instead of swapping the object, so each surviving device
                                        // keeps its position in the list.
                                        mDatas[indexOf].run {
                                            devicename = item.devicename
                                            raid_status = item.raid_status
                                            raid_progress = item.raid_progress
                                            raid_status = item.raid_status
                                            floatTotal = item.floatTotal
                                            floatAvailable = item.floatAvailable
                                            is_online = item.is_online
                                        }
                                    }
                                }
                            } ?: let {
                                // A null item list from the server is treated as no devices at
                                // all.
                                mDatas.clear()
                            }

                        }, {
                            // An empty result shows the empty view, whose help link is wired in
                            // showEmpty.
                            if (mDatas.size > 0) {
                                mLayoutStatusView?.showContent()
                            } else {
                                showEmpty()
                            }
                            mAdapter?.notifyDataSetChanged()
                        })
                        dismissLoading()
                    }
                    is VmState.Error -> {
                        showToast(this.error.errorMsg)
                        dismissLoading()
                    }
                }
            }
        })

        mDeviceViewModel.mUnBindDevice.observe(this, {
            it.runCatching {
                when (this) {
                    is VmState.Loading -> {
                        showLoading(loadingStyle = LoadingStyle.DialogStyle)
                    }
                    is VmState.Success -> {
                        val unBindDeviceBean = this.data
                        // Publishes the unbind result on the shared deviceChange LiveData before
                        // the local list is touched, so its observers see every successful unbind.
                        UrlConstant.deviceChange.value = UnBindDeviceStatus(unBindDeviceBean)
                        // A null result bean yields -1, and the removal below is skipped.
                        indexOf = unBindDeviceBean?.run { mDatas.indexOf(unBindDeviceBean) } ?: -1
                        if (indexOf > -1) {
                            mDatas.removeAt(indexOf)
                            mAdapter?.notifyItemRemoved(indexOf)
                            // Rebinds every row after the removed one with the "refresh" payload.
                            // For example, removing index 1 from five items leaves four, so rows 1
                            // to 3 (count 3) are refreshed.
                            mAdapter?.notifyItemRangeChanged(
                                indexOf,
                                mDatas.size - indexOf,
                                "refresh"
                            )
                        }

                        dismissLoading()
                    }
                    is VmState.Error -> {
                        showToast(this.error.errorMsg)
                        dismissLoading()
                    }
                }
            }
        })
    }

    /**
     * Synchronized because the merge runs inside coroutineHandData while the adapter reads the
     * same list.
     */
    var mDatas = Collections.synchronizedList(mutableListOf<DeviceBean>())
    override fun getLayoutId() = R.layout.activity_device_manager

    override fun firstData() {
        super.firstData()
        // Clearing and notifying before the request removes stale rows while the new list loads.
        mDatas.clear()
        mAdapter?.notifyDataSetChanged()
        mDeviceViewModel.doDeviceListData()
    }

    val mHandler = WeakHandler()
    override fun onResume() {
        super.onResume()
        // The first resume only sets the flag. Later resumes, such as after returning from
        // ScanActivity or DeviceCenterActivity, fetch the list immediately.
        if (flagResume) {
            mDeviceViewModel.doDeviceListData()
        } else {
            flagResume = true
        }
        // Starts the five-second polling chain; onPause removes it, so each resume starts exactly
        // one chain.
        mHandler.postDelayed(runnable, 5000L)
    }

    private var flagResume = false
    /**
     * Lazy so that the same Runnable instance is posted here and removed in onPause and onDestroy,
     * since removeCallbacks matches by identity.
     */
    private val runnable by lazy {
        object : Runnable {
            override fun run() {
                mDeviceViewModel.doDeviceListData()
                // Reschedules itself, so polling continues until the callbacks are removed.
                mHandler.postDelayed(this, 5000L)
            }
        }
    }

    /**
     * Scoped to this activity through ViewModelProvider, so both observers in viewModelObserver
     * watch the same instance.
     */
    private val mDeviceViewModel by lazy {
        ViewModelProvider(this).get(DeviceViewModel::class.java)
    }

    private val mPingViewModel by lazy {
        ViewModelProvider(this).get(PingViewModel::class.java)
    }

    override fun onPause() {
        super.onPause()
        mHandler.removeCallbacks(runnable)
    }


    /**
     * Asks for the account password and hands it to PingViewModel for verification. Only a true
     * result continues to the action recorded in oprationType; any other result shows the returned
     * error.
     */
    private fun showCheckOperate(deviceBean: DeviceBean) {
        DialogTipUtil.showTipInputDialog(
            this,
            "验证密码",
            "请输入密码验证",
            20,
            "取消",
            "确定",
            object : TipInterface {
                override fun sureClick(value: String) {
                    mPingViewModel.doCheckOperateDevice(this@DeviceManagerActivity, value) { result, error ->
                        if (result) {
                            if (deviceBean.oprationType == "delete") {
                                showUnbindTip(deviceBean)
                            } else if (deviceBean.oprationType == "manager") {
                                DeviceCenterActivity.startActivity(this@DeviceManagerActivity, deviceBean)
                            }
                        } else {
                            this@DeviceManagerActivity.showToast(error)
                        }
                    }
                }

                override fun cancelClick() {
                }

            },
            checkHasSpace = false,
            isPassword = true
        )
    }


    fun showUnbindTip(data: DeviceBean) {
        DialogTipUtil.showChoiceTip(this, "解绑设备", "仅删除设备不删除数据", "删除设备和设备里的数据", "取消", "确定", object : TipInterface {
            override fun sureClick(value: String) {
                // The choice dialog reports the selected option as one of these two keys; any
                // other value does nothing.
                if (value == "CATEGORY_DELETE_ONLY") {
                    mDeviceViewModel.doUnBindDevice(data, false)
                } else if (value == "CATEGORY_DELETE_ALL") {
                    mDeviceViewModel.doUnBindDevice(data, true)
                }
            }

            override fun cancelClick() {
            }

        })
    }

    fun showEmpty() {
        mLayoutStatusView?.let {
            // The help click is attached each time the empty view is shown and opens the
            // bound-devices help page in the in-app web view.
            it.getmEmptyView()?.findViewById<TextView>(R.id.tv_help)?.setOnClickListener {
                WebviewCommonActivity.startActivity(
                    this,
                    "绑定存储硬件设备",
                    "https://help.vendor.example/fileupload/help/bondedDevices.html"
                )
            }
            it.showEmpty()
        }
    }

    override fun onDestroy() {
        // Removing the callbacks again makes sure no fetch is posted after the activity is gone,
        // even if onPause was skipped.
        mHandler.removeCallbacks(runnable)
        super.onDestroy()
    }
}

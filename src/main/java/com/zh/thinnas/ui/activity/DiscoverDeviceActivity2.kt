/*
 * Lists devices found on the local network, using two scans at once: mDNS discovery of
 * "_http._tcp." services through NsdHelper, and a ping sweep of the 256 addresses that share the
 * phone's first three Wi-Fi IP octets. Both scans add deduplicated ScanDeviceBean entries to the
 * synchronized mDatas list, which backs the RecyclerView adapter. Tapping an unbound entry starts
 * a chain through the view models: device info, a reachability ping, device details, then binding,
 * after which the home and device-manager screens are opened. refreshFlag and scanTimerToken
 * control when a new scan may clear the list. A 30-second timer ends each scan. Wi-Fi state
 * changes, whether from EventBus, onResume or a returned "DATA" extra, can also restart scanning.
 */
package com.zh.thinnas.ui.activity

import android.content.Context
import android.content.Intent
import android.net.wifi.WifiManager
import android.widget.ImageView
import android.widget.TextView

import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.alibaba.fastjson.JSON
import com.badoo.mobile.util.WeakHandler
import com.blankj.utilcode.util.NetworkUtils
import com.daldetro.nsdhelper.NsdHelper
import com.daldetro.nsdhelper.NsdListener
import com.daldetro.nsdhelper.NsdService
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.thanosfisherman.wifiutils.WifiUtils
import com.zh.thinnas.MyApplication
import com.zh.thinnas.R
import com.zh.thinnas.base.BaseActivity
import com.zh.thinnas.constant.AppConstant
import com.zh.thinnas.constant.UrlConstant
import com.zh.thinnas.db.bean.ScanDeviceBean
import com.zh.thinnas.extension.coroutineHandData
import com.zh.thinnas.extension.coroutineHandDataDelay
import com.zh.thinnas.extension.coroutineHandDataIo
import com.zh.thinnas.extension.coroutineHandDataMain
import com.zh.thinnas.extension.coroutineHandPing
import com.zh.thinnas.extension.showToast
import com.zh.thinnas.model.BindSpaceOrUnBindSpaceStatus
import com.zh.thinnas.model.DeviceBeanQrcodeInfo
import com.zh.thinnas.model.NetWorkEventBusBean
import com.zh.thinnas.mvp.model.bean.LoadingStyle
import com.zh.thinnas.mvvm.vmObserver
import com.zh.thinnas.ui.activity.nochandevice.DeviceManagerNoChangeDeviceActivity
import com.zh.thinnas.ui.adapter.ChoiceDeviceAdapter2
import com.zh.thinnas.ui.viewmodel.DeviceViewModel
import com.zh.thinnas.ui.viewmodel.PingViewModel
import com.zh.thinnas.utils.DeviceNameCheck
import com.zh.thinnas.utils.DialogTipUtil
import com.zh.thinnas.utils.LoggerUtils
import com.zh.thinnas.utils.PingUtils
import com.zh.thinnas.utils.TipInterface
import com.zh.thinnas.view.MultipleStatusView
import com.zh.thinnas.view.recyclerview.WrapContentLinearLayoutManager

import java.util.Collections

import kotlinx.coroutines.channels.Channel

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * Must be registered for EventBus in initData before netWorkSubscribe can run, and unregistered in
 * onDestroy.
 */
class DiscoverDeviceActivity2 : BaseActivity() {

    private lateinit var iv_back: ImageView
    private lateinit var tv_header_title: TextView
    private lateinit var mRecyclerView_device: RecyclerView
    private lateinit var multipleStatusView: MultipleStatusView
    private lateinit var mRefreshLayout: SmartRefreshLayout
    private lateinit var tv_setting: TextView
    private lateinit var iv_progress: ImageView
    var mAdapter: ChoiceDeviceAdapter2? = null

    /**
     * Shared by the NSD callback, concurrent ping callbacks and the adapter, so each
     * check-then-add is wrapped in synchronized(mDatas) to make it atomic.
     */
    val mDatas = Collections.synchronizedList(mutableListOf<ScanDeviceBean>())
    /**
     * Gates firstData: while false, calls only restart the 30-second timer and do not clear the
     * list or start a scan. It is set false when a scan starts and set true again by the timer,
     * the Wi-Fi enable callback, or a "DATA" extra of true.
     */
    private var refreshFlag = true
    /**
     * Incremented on every firstData call so that only the most recently scheduled 30-second timer
     * takes effect.
     */
    private var scanTimerToken = 0

    override fun getLayoutId(): Int = R.layout.activity_discover_device2
    val channelPing = Channel<String>(255)

    /**
     * Every message sent to this handler retries connectWifi, and returning true marks the message
     * as handled; connectWifi's 5-second retry uses it. Runnables posted with postDelayed bypass
     * this callback.
     */
    private val handlerUI = WeakHandler {
        connectWifi()
        true
    }

    /**
     * Same handling as onActivityResult: a "DATA" extra of true forces a fresh scan by re-arming
     * refreshFlag before calling firstData.
     */
    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        if (intent != null) {
            val isFlag = intent.getBooleanExtra("DATA", false)
            LoggerUtils.d("选择wifi 收到 返回值 $isFlag}")
            if (isFlag) {
                refreshFlag = true
                firstData()
            }
        }
    }

    override fun initData() {
        iv_back = findViewById(R.id.iv_back)
        tv_header_title = findViewById(R.id.tv_header_title)
        mRecyclerView_device = findViewById(R.id.mRecyclerView_device)
        multipleStatusView = findViewById(R.id.multipleStatusView)
        mRefreshLayout = findViewById(R.id.mRefreshLayout)
        tv_setting = findViewById(R.id.tv_setting)
        iv_progress = findViewById(R.id.iv_progress)

        iv_back.setOnClickListener { finish() }
        tv_header_title.text = "发现局域网设备"
        EventBus.getDefault().register(this)
        mLayoutStatusView = multipleStatusView
        mSmartRefreshLayout = mRefreshLayout

        mAdapter = ChoiceDeviceAdapter2(this, mDatas)
        mAdapter?.setDevicePresenter(mDeviceViewModel)
        mAdapter?.setOnItemClickListener(object : ChoiceDeviceAdapter2.ItemClickListener {
            override fun onItemClick(data: ScanDeviceBean, position: Int) {
                // Values -2 and -1 only prompt a network check, 0 asks to confirm binding, and 1
                // reports the device as already bound; any other value does nothing.
                when (data.isBind) {
                    -2, -1 -> {
                        showToast("请检查设备是否连接网络")
                    }
                    0 -> {
                        DialogTipUtil.showTipMessageDialog(this@DiscoverDeviceActivity2,
                            "绑定设备",
                            "您确定要绑定选中的设备吗?",
                            "取消",
                            "确定",
                            object : TipInterface {
                                override fun sureClick(value: String) {
                                    // Starts the bind chain; the result arrives in the mDeviceInfo
                                    // observer registered in viewModelObserver.
                                    mDeviceViewModel.doDeviceInfo(data.ip)
                                }

                                override fun cancelClick() {
                                }
                            })
                    }
                    1 -> {
                        showToast("设备已绑定")
                    }
                }
            }

        })
        mLayoutStatusView?.showLoading()
        //创建默认的线性LayoutManager
        mRecyclerView_device.adapter = mAdapter
        mRecyclerView_device.layoutManager = linearLayoutManager
        mRecyclerView_device.itemAnimator = DefaultItemAnimator()
        (mRecyclerView_device.itemAnimator as? DefaultItemAnimator)?.supportsChangeAnimations = false
        iv_progress.setOnClickListener {
            firstData()
        }
        tv_setting.setOnClickListener {
            startActivity(Intent(this, ChoiceNetworkActivity2::class.java))
        }
        wifiManager =
            MyApplication.context.applicationContext.getSystemService(Context.WIFI_SERVICE) as? WifiManager
        // Of these callbacks, only onNsdServiceResolved changes state; the others just log.
        mNsdHelper = NsdHelper(this, object : NsdListener {
            override fun onNsdRegistered(registeredService: NsdService) {
                LoggerUtils.d("nsd服务:onNsdRegistered")
            }

            override fun onNsdDiscoveryFinished() {
                LoggerUtils.d("nsd服务:onNsdDiscoveryFinished")
            }

            override fun onNsdServiceFound(foundService: NsdService?) {
                LoggerUtils.d("nsd服务:onNsdServiceFound ${foundService?.name}")
            }

            override fun onNsdServiceResolved(resolvedService: NsdService?) {
                LoggerUtils.d("nsd服务:onNsdServiceResolved ${resolvedService?.name}   ${resolvedService?.hostIp}")
                // Adding resolved item to list
                if (resolvedService != null) {
                    // A local flag, separate from the field of the same name, which is left
                    // untouched. The first block sets it only when this resolution added a new
                    // entry, and the second block reads it to decide whether to refresh the UI.
                    var refreshFlag = false
                    this@DiscoverDeviceActivity2.coroutineHandData({
                        val list = resolvedService.hostIp.split(".")
                        if (list.size == 4) {
                            val scanDeviceBean = ScanDeviceBean()
                            scanDeviceBean.ip = resolvedService.hostIp
                            scanDeviceBean.name = scanDeviceBean.ip
                            scanDeviceBean.hostName = scanDeviceBean.ip
                            // The contains check relies on ScanDeviceBean's equality, so a device
                            // found by both NSD and the ping sweep is listed once only if the two
                            // beans compare equal.
                            if (synchronized(mDatas) { !mDatas.contains(scanDeviceBean) && mDatas.add(scanDeviceBean) }) {
                                refreshFlag = true
                            }
                        }
                    }, {
                        if (refreshFlag){
                            mSmartRefreshLayout?.finishRefresh()
                            // The switch to content is skipped when the view status is already 0.
                            if (mLayoutStatusView?.viewStatus != 0) {
                                mLayoutStatusView?.showContent()
                            }
                            mAdapter?.notifyDataSetChanged()
                        }
                    })
                }
            }

            override fun onNsdServiceLost(lostService: NsdService?) {
                LoggerUtils.d("nsd服务:onNsdServiceLost ${lostService?.name}")
            }

            override fun onNsdError(
                errorMessage: String,
                errorCode: Int,
                errorSource: String
            ) {
                LoggerUtils.d("nsd服务:onNsdError ${errorMessage}")
            }

            override fun onDiscoveryStarted(p0: String) {
                LoggerUtils.d("nsd服务:onDiscoveryStarted")
            }

            override fun onDiscoveryStopped(p0: String) {
                LoggerUtils.d("nsd服务:onDiscoveryStopped")
            }

        })
        mRefreshLayout.setOnRefreshListener {
            firstData()

        }
        viewModelObserver()

    }

    //发现设备
    private fun viewModelObserver() {
        // Step two of binding: the info from doDeviceInfo is passed to bindDevice, which pings the
        // device before continuing.
        mDeviceViewModel.mDeviceInfo.vmObserver(this, loadingStyle = LoadingStyle.DialogStyle) {
            it.connectWifiFlag = false
            bindDevice(it)
        }

        //绑定设备
        mDeviceViewModel.mBindDevice.vmObserver(this, loadingStyle = LoadingStyle.DialogStyle) {
            showToast("绑定成功")
            // startActivities stacks the intents in array order, so HomeActivity (index 0) sits
            // beneath DeviceManagerNoChangeDeviceActivity (index 1), and going back from the
            // device manager lands on the home screen.
            val listIntent = arrayOfNulls<Intent>(2)
            listIntent[1] = Intent(this, DeviceManagerNoChangeDeviceActivity::class.java)
            listIntent[0] = Intent(this, HomeActivity::class.java)
            startActivities(listIntent)
            UrlConstant.deviceSpaceChange.value = BindSpaceOrUnBindSpaceStatus(AppConstant.SPACE_BIND)
            finish()
        }

        // Step three: the device details carry fileBean.ct, which is serialized to JSON with
        // fastjson and sent with the device IP to doBindDevice, whose result reaches the
        // mBindDevice observer.
        mDeviceViewModel.mDevice.vmObserver(this, loadingStyle = LoadingStyle.DialogStyle) {
            val ctBean = JSON.toJSON(it.fileBean.ct).toString()
            mDeviceViewModel.doBindDevice(ctBean, it.ip)
        }
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, so returning to this screen re-checks the current SSID.
        checkTrueWifi()
    }

    //确保是真实wifi 再添加
    private fun checkTrueWifi() {
        if (wifiManager == null) {
            wifiManager =
                applicationContext.getSystemService(Context.WIFI_SERVICE) as? WifiManager
        }
        wifiManager?.let {
            val ssidString = it.connectionInfo.ssid
            val connectWifiStatus = DeviceNameCheck.checkPhoneConnectNasWifi(ssidString)
            LoggerUtils.d("切换真实wifi 之前的WiFi是$ssidString  $connectWifiStatus")
            // When the SSID matches, Wi-Fi is disabled and re-enabled through connectWifi after
            // one second. connectWifi's enable callback then rescans.
            if (connectWifiStatus) {
                WifiUtils.withContext(applicationContext).disableWifi()
                handlerUI.postDelayed({
                    connectWifi()
                }, 1000)
            }
        }
    }

    override fun onDestroy() {
        // Clearing the handler stops both the 5-second connectWifi retry loop and any pending
        // delayed connectWifi from checkTrueWifi.
        handlerUI.removeCallbacksAndMessages(null)
        EventBus.getDefault().unregister(this)
        mNsdHelper?.stopDiscovery()
        dismissLoading()
        super.onDestroy()
    }

    fun bindDevice(data: DeviceBeanQrcodeInfo) {
        // If the ping fails, the bind chain silently stops here.
        mPingViewModel.doPing(this,data){
            if (it){
                mDeviceViewModel.doDevice(data.device_id,data.current_url)
            }
        }
    }

    private val linearLayoutManager: WrapContentLinearLayoutManager by lazy {
        WrapContentLinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
    }
    private var wifiManager: WifiManager? = null

    private val mDeviceViewModel: DeviceViewModel by lazy {
        ViewModelProvider(this).get(DeviceViewModel::class.java)
    }

    private val mPingViewModel: PingViewModel by lazy {
        ViewModelProvider(this).get(PingViewModel::class.java)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun netWorkSubscribe(event: NetWorkEventBusBean) {
        // Any networkType other than 1, 0 or -1 is ignored.
        when (event.networkType) {
            1 -> {//wifi
                connectWifi()
            }
            0 -> {//4G
                showToast("4G网络")
            }
            -1 -> {//没有网络
                showToast("没有网络")
            }
        }
    }

    private fun connectWifi() {
        // The enable callback always forces a new scan by re-arming refreshFlag, whatever status
        // it reports.
        WifiUtils.withContext(applicationContext)
            .enableWifi { status: Boolean ->
                LoggerUtils.d("DiscoverDeviceActivity 订阅WIFI:状态 $status")
                refreshFlag = true
                firstData()
            }
        // If Wi-Fi is still not connected, a message goes to handlerUI, which calls connectWifi
        // again after 5 seconds. This repeats until Wi-Fi connects or onDestroy clears the
        // handler.
        if (!WifiUtils.withContext(applicationContext).isWifiConnected) {
            //wifi 没有重连的情况下 5秒过去了 再次扫描
            handlerUI.sendEmptyMessageDelayed(0, 5000)
        }
    }

    private var mNsdHelper: NsdHelper? = null

    //重新扫描
    override fun firstData() {
        super.firstData()
        // runCatching swallows any exception thrown while setting up the timer or scan, so a
        // failure leaves the screen unchanged instead of crashing.
        kotlin.runCatching {
            iv_progress.setImageResource(R.drawable.icon_bluetooth_logining)
            // This timer is scheduled on every call, even when no new scan starts. After 30 s,
            // unless a later call has scheduled another, it restores the refresh icon, stops NSD
            // discovery and re-arms refreshFlag.
            val timerToken = ++scanTimerToken
            // For example, calls at 0 s and 10 s get tokens 1 and 2. At 30 s the first timer sees
            // 1 ≠ 2 and does nothing, and at 40 s the second timer ends the scan.
            this@DiscoverDeviceActivity2.coroutineHandDataDelay({
                //30秒后停止刷新
                if (timerToken == scanTimerToken) {
                    // Restores the refresh icon that replaced the scanning icon set at the start
                    // of this call.
                    iv_progress.setImageResource(R.mipmap.icon_bluetooth_refresh)
                    mSmartRefreshLayout?.finishRefresh()
                    mNsdHelper?.stopDiscovery()
                    refreshFlag = true
                }
            }, 30 * 1000L)
            //开始搜索
            if (refreshFlag) {
                showToast("请保证手机和设备在同一网络下")
                refreshFlag = false
                // Earlier results are dropped only when a new scan actually starts, not on
                // timer-only calls.
                mDatas.clear()
                mAdapter?.notifyDataSetChanged()
                this@DiscoverDeviceActivity2.coroutineHandDataIo({
                    // NSD discovery starts before the IP lookup, so it runs even when the phone's
                    // Wi-Fi address is missing or not four-part.
                    mNsdHelper?.startDiscovery("_http._tcp.")
                    val ipAddressByWifi = NetworkUtils.getIpAddressByWifi()
                    val list = ipAddressByWifi?.split(".")
                    LoggerUtils.d("手机IP：${ipAddressByWifi}")
                    if (list != null) {
                        if (list.size == 4) {
                            this@DiscoverDeviceActivity2.coroutineHandDataIo({
                                pingRange(0, 255, list[2])
                            })
                        }
                    }
                })
            }
        }
    }

    fun pingRange(first: Int, last: Int, port: String) {
        val phoneIpParts = NetworkUtils.getIpAddressByWifi()?.split(".")
        // Takes the first two octets of the phone's current Wi-Fi address, with a trailing dot.
        // "192.168." is used when the address is missing or does not split into four parts.
        val defaultSubnet = if (phoneIpParts != null && phoneIpParts.size == 4) "${phoneIpParts[0]}.${phoneIpParts[1]}." else "192.168."
        for (i in first..last) {
            val ip = i
            // The system property "thinnas.scanSubnet", when set, replaces the first two octets
            // for every address. It is read again on each iteration.
            val subnet = System.getProperty("thinnas.scanSubnet", defaultSubnet)
            this@DiscoverDeviceActivity2.coroutineHandPing("$subnet$port.$i", {
                PingUtils.ping(ip = "$subnet$port.$ip") { success ->
                    if (success) {
                        val scanDeviceBean = ScanDeviceBean()
                        scanDeviceBean.ip = "$subnet$port.$ip"
                        scanDeviceBean.name = scanDeviceBean.ip
                        scanDeviceBean.hostName = scanDeviceBean.ip
                        // Unlike the NSD path, this block runs the UI refresh only after an entry
                        // was actually added, and it switches to the main thread through
                        // coroutineHandDataMain.
                        if (synchronized(mDatas) { !mDatas.contains(scanDeviceBean) && mDatas.add(scanDeviceBean) }) {
                            this@DiscoverDeviceActivity2.coroutineHandDataMain({
                                mSmartRefreshLayout?.finishRefresh()
                                if (mLayoutStatusView?.viewStatus != 0) {
                                    mLayoutStatusView?.showContent()
                                }
                                mAdapter?.notifyDataSetChanged()
                            })
                        }

                    }
                }
            })

        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A "DATA" extra of true forces a rescan even while refreshFlag is false; a missing extra
        // counts as false.
        if (data != null) {
            val isFlag = data.getBooleanExtra("DATA", false)
            LoggerUtils.d("选择wifi 收到 返回值 $isFlag}")
            if (isFlag) {
                refreshFlag = true
                firstData()
            }
        }
    }
}

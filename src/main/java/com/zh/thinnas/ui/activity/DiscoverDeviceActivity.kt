/*
 * Scans the local Wi-Fi network for NAS devices over mDNS and lets the user bind one of them.
 * firstData holds a multicast lock, creates a new JmDNS instance on the phone's Wi-Fi address and
 * listens for services of `type`. Resolved services that pass DeviceNameCheck.checkIsNas become
 * ScanDeviceBean rows in the shared mDatas list, which ChoiceDeviceAdapter displays. Tapping an
 * unbound row asks for confirmation and then starts a chain: doDeviceInfo, a ping, doDevice, then
 * doBindDevice, with each step started by the observer of the previous LiveData. When the activity
 * resumes on the NAS's own Wi-Fi, it turns Wi-Fi off and back on, retries every five seconds until
 * connected, and rescans from the enable callback.
 */
package com.zh.thinnas.ui.activity

import android.content.Context
import android.content.Intent
import android.net.wifi.WifiManager
import android.widget.ImageView
import android.widget.TextView

import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.RecyclerView

import com.alibaba.fastjson.JSON
import com.badoo.mobile.util.WeakHandler
import com.blankj.utilcode.util.NetworkUtils
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.tencent.bugly.crashreport.CrashReport
import com.thanosfisherman.wifiutils.WifiUtils
import com.zh.thinnas.MyApplication
import com.zh.thinnas.R
import com.zh.thinnas.base.BaseActivity
import com.zh.thinnas.constant.AppConstant
import com.zh.thinnas.constant.UrlConstant
import com.zh.thinnas.db.bean.ScanDeviceBean
import com.zh.thinnas.extension.coroutineHandDataIo
import com.zh.thinnas.extension.coroutineHandDataMain
import com.zh.thinnas.extension.showToast
import com.zh.thinnas.model.BindSpaceOrUnBindSpaceStatus
import com.zh.thinnas.model.DeviceBeanQrcodeInfo
import com.zh.thinnas.model.NetWorkEventBusBean
import com.zh.thinnas.mvp.model.bean.LoadingStyle
import com.zh.thinnas.mvvm.VmState
import com.zh.thinnas.ui.activity.nochandevice.DeviceManagerNoChangeDeviceActivity
import com.zh.thinnas.ui.adapter.ChoiceDeviceAdapter
import com.zh.thinnas.ui.viewmodel.DeviceViewModel
import com.zh.thinnas.ui.viewmodel.PingViewModel
import com.zh.thinnas.utils.DeviceNameCheck
import com.zh.thinnas.utils.DialogTipUtil
import com.zh.thinnas.utils.LoggerUtils
import com.zh.thinnas.utils.TipInterface
import com.zh.thinnas.view.MultipleStatusView
import com.zh.thinnas.view.recyclerview.WrapContentLinearLayoutManager

import java.net.InetAddress
import java.util.Collections

import javax.jmdns.JmDNS
import javax.jmdns.ServiceEvent
import javax.jmdns.ServiceListener

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class DiscoverDeviceActivity : BaseActivity() {

    /**
     * The current JmDNS listener is stored so it can be removed from the old instance before a
     * rescan replaces it, and again in onDestroy.
     */
    private var listener: ServiceListener? = null
    private lateinit var multipleStatusView: MultipleStatusView
    internal lateinit var mRefreshLayout: SmartRefreshLayout
    internal lateinit var tv_text: TextView
    private lateinit var mRecyclerView_device: RecyclerView
    private lateinit var tv_header_title: TextView

    // mDNS 扫描的服务类型
    internal val type = "_http._tcp.local."
    /**
     * The list is synchronized because JmDNS callbacks call indexOf on a background thread, while
     * main-thread code adds, removes and clears entries.
     */
    internal val mDatas: MutableList<ScanDeviceBean> =
        Collections.synchronizedList(mutableListOf<ScanDeviceBean>())
    /**
     * The adapter is built over mDatas itself, so every change to the list is followed by
     * notifyDataSetChanged.
     */
    internal var adapter: ChoiceDeviceAdapter? = null
    private lateinit var iv_back: ImageView
    /**
     * The multicast lock is created in initData, acquired in firstData, and released in onDestroy
     * only if it is held.
     */
    private var lock: WifiManager.MulticastLock? = null
    /**
     * A new instance replaces this on each scan; it is null before the first scan and after
     * onDestroy.
     */
    internal var jmDNS: JmDNS? = null

    private lateinit var tv_setting: TextView

    private var wifiManager: WifiManager? = null

    /**
     * An intent delivered again with a true "DATA" extra starts a fresh scan, the same rule as
     * onActivityResult; a missing extra defaults to false and does nothing.
     */
    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        intent?.apply {
            val data = intent.getBooleanExtra("DATA", false)
            LoggerUtils.d("选择wifi 收到 返回值 $data}")
            if (data) {
                firstData()
            }
        }
    }

    override fun getLayoutId() = R.layout.activity_discover_device
    /**
     * Binds the views, registers for EventBus (onDestroy unregisters it), hands the status view
     * and refresh layout to the base class, and wires the adapter and click handling.
     */
    override fun initData() {
        iv_back = findViewById(R.id.iv_back)
        tv_header_title = findViewById(R.id.tv_header_title)
        mRecyclerView_device = findViewById(R.id.mRecyclerView_device)
        multipleStatusView = findViewById(R.id.multipleStatusView)
        mRefreshLayout = findViewById(R.id.mRefreshLayout)
        tv_setting = findViewById(R.id.tv_setting)
        tv_text = findViewById(R.id.tv_text)
        iv_back.setOnClickListener {
            finish()
        }
        tv_header_title.text = "发现局域网设备"
        EventBus.getDefault().register(this)
        // 布局相关
        mLayoutStatusView = multipleStatusView
        mSmartRefreshLayout = mRefreshLayout
        adapter = ChoiceDeviceAdapter(this, mDatas)
        adapter?.setDevicePresenter(mDeviceViewModel)
        adapter?.setOnItemClickListener(object : ChoiceDeviceAdapter.ItemClickListener {
            override fun onItemClick(data: ScanDeviceBean, position: Int) {
                // The value of isBind chooses the action: -2 and -1 show a network hint, 0 asks
                // for confirmation and binds by the row's IP, and 1 reports that the device is
                // already bound. Any other value is ignored.
                when (data.isBind) {
                    -2, -1 -> {
                        showToast("请检查设备是否连接网络")
                    }

                    0 -> {
                        DialogTipUtil.showTipMessageDialog(
                            this@DiscoverDeviceActivity, "绑定设备",
                            "您确定要绑定选中的设备吗?", "取消", "确定", object :
                                TipInterface {
                                override fun sureClick(value: String) {
                                    // This is the first step of the bind chain; its result arrives
                                    // in the mDeviceInfo observer.
                                    mDeviceViewModel.doDeviceInfo(data.ip)
                                }

                                override fun cancelClick() {}
                            })
                    }

                    1 -> {
                        showToast("设备已绑定")
                    }
                }
            }
        })
        // The loading view stays until the first resolved NAS calls showContent.
        mLayoutStatusView?.showLoading()
        mRecyclerView_device.adapter = adapter
        mRecyclerView_device.layoutManager = linearLayoutManager
        mRecyclerView_device.itemAnimator = DefaultItemAnimator()
        // 去抖动
        (mRecyclerView_device.itemAnimator as? DefaultItemAnimator)?.supportsChangeAnimations = false

        tv_setting.setOnClickListener {
            startActivity(Intent(this@DiscoverDeviceActivity, ChoiceNetworkActivity2::class.java))
        }
        // 多播必要操作
        wifiManager =
            MyApplication.context.applicationContext.getSystemService(Context.WIFI_SERVICE) as? WifiManager
        // The lock is created here but not acquired; firstData acquires it just before JmDNS
        // starts.
        lock = wifiManager?.createMulticastLock(javaClass.simpleName)
        // With reference counting, each acquire needs its own release. firstData acquires only
        // when the lock is not held, so the single release in onDestroy balances the one
        // outstanding count.
        lock?.setReferenceCounted(true)

        mRefreshLayout.setOnRefreshListener {
            finishRefresh(5000)
            // Pull-to-refresh discards the current list and rebuilds JmDNS from scratch.
            firstData()
        }
        viewModelObserver()
    }

    /**
     * Three LiveData sources are chained. mDeviceInfo feeds bindDevice, which pings the device and
     * calls doDevice. The result of mDevice is serialized and passed to doBindDevice. mBindDevice
     * reports the final outcome. Each observer body is wrapped in runCatching, so an exception
     * inside one is swallowed instead of crashing the activity.
     */
    private fun viewModelObserver() {
        mDeviceViewModel.mDeviceInfo.observe(this, Observer { state ->
            runCatching {
                when (state) {
                    is VmState.Loading -> showLoading(loadingStyle = LoadingStyle.DialogStyle)
                    is VmState.Success -> {
                        val data = state.data
                        data.connectWifiFlag = false
                        bindDevice(data)
                        dismissLoading()
                    }
                    is VmState.Error -> {
                        showToast(state.error.errorMsg)
                        dismissLoading()
                    }
                }
            }
        })
        mDeviceViewModel.mBindDevice.observe(this, Observer { state ->
            runCatching {
                when (state) {
                    is VmState.Loading -> showLoading(loadingStyle = LoadingStyle.DialogStyle)
                    is VmState.Success -> {
                        showToast("绑定成功")
                        val intentNoChangeDevice =
                            Intent(this@DiscoverDeviceActivity, DeviceManagerNoChangeDeviceActivity::class.java)
                        val intentHomeActivity = Intent(this@DiscoverDeviceActivity, HomeActivity::class.java)
                        // Both activities are started as one stack with the device manager on top
                        // of home, so leaving the device manager lands on home.
                        startActivities(arrayOf(intentHomeActivity, intentNoChangeDevice))
                        // 绑定设备时刷新空间信息
                        UrlConstant.deviceSpaceChange.value = BindSpaceOrUnBindSpaceStatus(AppConstant.SPACE_BIND)
                        // The activity finishes so that back navigation does not return to
                        // discovery after a successful bind.
                        finish()
                        dismissLoading()
                    }
                    is VmState.Error -> {
                        showToast(state.error.errorMsg)
                        dismissLoading()
                    }
                }
            }
        })
        mDeviceViewModel.mDevice.observe(this, Observer { state ->
            runCatching {
                when (state) {
                    is VmState.Loading -> showLoading(loadingStyle = LoadingStyle.DialogStyle)
                    is VmState.Success -> {
                        val data = state.data
                        // fastjson serializes the device's ct into a JSON string; doBindDevice
                        // takes that string together with the device IP.
                        val ct = JSON.toJSON(data.fileBean.ct).toString()
                        mDeviceViewModel.doBindDevice(ct, data.ip)
                        dismissLoading()
                    }
                    is VmState.Error -> {
                        showToast(state.error.errorMsg)
                        dismissLoading()
                    }
                }
            }
        })
    }

    override fun onResume() {
        super.onResume()
        // 切换真实wifi
        checkTrueWifi()
    }

    /**
     * If DeviceNameCheck recognizes the current SSID as the NAS's own Wi-Fi, Wi-Fi is disabled
     * and, one second later, connectWifi enables it again and rescans. For any other SSID nothing
     * happens.
     */
    private fun checkTrueWifi() {
        // wifiManager is normally set in initData; this covers the case where the cast there
        // produced null.
        if (wifiManager == null) {
            wifiManager =
                applicationContext!!.getSystemService(Context.WIFI_SERVICE) as? WifiManager
        }
        wifiManager?.let {
            val ssid = wifiManager!!.connectionInfo.ssid
            val checkPhoneConnectNasWifi = DeviceNameCheck.checkPhoneConnectNasWifi(ssid)
            LoggerUtils.d("切换真实wifi 之前的WiFi是${ssid}  $checkPhoneConnectNasWifi")
            if (checkPhoneConnectNasWifi) {
                WifiUtils.withContext(applicationContext).disableWifi()
                handlerUI.postDelayed(Runnable {
                    connectWifi()
                }, 1000)
            }
        }
    }

    override fun onDestroy() {
        // Pending retries are dropped first so that no delayed connectWifi runs after destruction.
        // After that, EventBus is unregistered, the listener and JmDNS are shut down, and the lock
        // is released last.
        handlerUI.removeCallbacksAndMessages(null)
        EventBus.getDefault().unregister(this)
        dismissLoading()
        if (jmDNS != null) {
            listener?.let { jmDNS?.removeServiceListener(type, it) }
            listener = null
            jmDNS?.unregisterAllServices()
            try {
                jmDNS?.close()
            } catch (e: Exception) {
                // A failure in close is reported to Bugly and otherwise ignored, so teardown still
                // reaches the lock release.
                CrashReport.postCatchedException(e)
                e.printStackTrace()
            }
            jmDNS = null
        }
        lock?.let {
            // 未获取过的锁释放会抛异常
            if (it.isHeld) {
                it.release()
            }
        }
        super.onDestroy()
    }

    /**
     * The device is pinged first, and only a true result continues to doDevice with its id and
     * URL; that outcome arrives in the mDevice observer. A false result ends the bind flow here
     * without a message.
     */
    internal fun bindDevice(data: DeviceBeanQrcodeInfo) {
        mPingViewModel.doPing(this, data) { it ->
            if (it) {
                mDeviceViewModel.doDevice(data.device_id, data.current_url)
            }
        }
    }

    private val linearLayoutManager by lazy {
        WrapContentLinearLayoutManager(this, RecyclerView.VERTICAL, false)
    }

    /**
     * The view model is created lazily on first use in initData, when the activity already exists
     * for ViewModelProvider.
     */
    internal val mDeviceViewModel by lazy {
        ViewModelProvider(this).get(DeviceViewModel::class.java)
    }

    private val mPingViewModel by lazy {
        ViewModelProvider(this).get(PingViewModel::class.java)
    }

    /**
     * Any NetWorkEventBusBean posted to EventBus, whatever its contents, runs connectWifi on the
     * main thread.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun netWorkSubscribe(netWorkEventBusBean: NetWorkEventBusBean) {
        connectWifi()
    }

    /**
     * Every message, whatever its what, retries connectWifi. connectWifi posts message 0 with a
     * five-second delay while Wi-Fi is not connected, which forms the retry loop.
     */
    private val handlerUI = WeakHandler { msg ->
        connectWifi()
        true
    }


    /**
     * The call asks for Wi-Fi to be enabled and rescans from the callback, whatever state is
     * reported. Separately, if Wi-Fi is not connected at call time, a retry is scheduled five
     * seconds later.
     */
    private fun connectWifi() {
        // 检查连结wifi
        WifiUtils.withContext(applicationContext).enableWifi { wifiState ->
            LoggerUtils.d("DiscoverDevicekActivity 订阅WIFI:状态 $wifiState")
            firstData()
        }
        if (!WifiUtils.withContext(applicationContext).isWifiConnected) {
            handlerUI.sendEmptyMessageDelayed(0, 5000)
        }
    }

    /**
     * The list is cleared, and then an IO coroutine builds a JmDNS instance bound to the phone's
     * Wi-Fi IP and listens for `type`. Any previous instance is detached and closed first, so only
     * one listener feeds mDatas at a time. Failures are reported to Bugly and leave the list
     * empty.
     */
    override fun firstData() {
        super.firstData()
        mDatas.clear()
        adapter?.notifyDataSetChanged()
        coroutineHandDataIo(this, this) {
            try {
                val ipAddressByWifi = NetworkUtils.getIpAddressByWifi()
                // The lock is acquired before JmDNS starts so Wi-Fi delivers multicast packets;
                // it is acquired only when not already held.
                if (lock?.isHeld == false) {
                    lock?.acquire()
                }
                // The old instance is detached and then closed. A failed close is ignored by
                // runCatching, so the new scan still starts.
                jmDNS?.let { old ->
                    listener?.let { old.removeServiceListener(type, it) }
                    runCatching { old.close() }
                }
                jmDNS = JmDNS.create(InetAddress.getByName(ipAddressByWifi))
                listener = object : ServiceListener {
                    override fun serviceAdded(event: ServiceEvent) {
                        // An added event carries only the service name. Requesting the service
                        // info makes JmDNS resolve it and then call serviceResolved.
                        jmDNS?.requestServiceInfo(event.type, event.name, 5353)
                    }

                    override fun serviceRemoved(event: ServiceEvent) {
                        // 减掉删除的
                        val ip = event.info.address?.hostAddress ?: return
                        val scanDeviceBean = ScanDeviceBean()
                        scanDeviceBean.ip = ip
                        coroutineHandDataMain(
                            this@DiscoverDeviceActivity,
                            this@DiscoverDeviceActivity
                        ) {
                            if (mDatas.remove(scanDeviceBean)) {
                                adapter?.notifyDataSetChanged()
                            }
                        }
                    }

                    override fun serviceResolved(event: ServiceEvent) {
                        val name = event.name
                        val hostName = event.info.address.hostName
                        val hostAddress = event.info.address.hostAddress
                        val port = event.info.port
                        // Only services whose name and host name pass checkIsNas are listed; all
                        // others are dropped.
                        if (DeviceNameCheck.checkIsNas(name, hostName)) {
                            val scanDeviceBean = ScanDeviceBean()
                            scanDeviceBean.ip = hostAddress
                            scanDeviceBean.name = name
                            scanDeviceBean.hostName = hostName
                            scanDeviceBean.type = type
                            scanDeviceBean.port = port
                            // The index is looked up on the callback thread. The add on the main
                            // thread repeats the contains check, because two resolutions of the
                            // same device can both see -1 before either add runs.
                            val indexOf = mDatas.indexOf(scanDeviceBean)
                            if (indexOf < 0) {
                                // Listener callbacks run off the main thread, so list, view and
                                // adapter updates are posted to the main thread.
                                coroutineHandDataMain(
                                    this@DiscoverDeviceActivity,
                                    this@DiscoverDeviceActivity
                                ) {
                                    if (!mDatas.contains(scanDeviceBean)) {
                                        mDatas.add(scanDeviceBean)
                                    }
                                    LoggerUtils.d("DNS list $mDatas")
                                    mRefreshLayout.finishRefresh()
                                    // The debug text view shows the whole current list as a
                                    // string.
                                    tv_text.text = mDatas.toString()
                                    mLayoutStatusView?.showContent()
                                    adapter?.notifyDataSetChanged()
                                }
                            } else {
                                // When an already listed device resolves again, it is marked to be
                                // pinged again and the list is redrawn; no duplicate is added.
                                val bean = mDatas[indexOf]
                                coroutineHandDataMain(
                                    this@DiscoverDeviceActivity,
                                    this@DiscoverDeviceActivity
                                ) {
                                    bean.needPing = true
                                    adapter?.notifyDataSetChanged()
                                }
                            }
                        }
                    }
                }
                // The listener is registered last, after it has been stored, so both the next scan
                // and onDestroy can remove it.
                listener?.let { jmDNS?.addServiceListener(type, it) }
            } catch (e: Exception) {
                CrashReport.postCatchedException(e)
                e.printStackTrace()
            }
        }
    }

    /**
     * Rescans when the returning screen sets "DATA" to true; a missing extra defaults to false and
     * does nothing.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        data?.apply {
            val data = getBooleanExtra("DATA", false)
            LoggerUtils.d("选择wifi 收到 返回值 $data}")
            if (data) {
                firstData()
            }
        }
    }
}

/*
 * Finds NAS devices on the local Wi-Fi by browsing mDNS "_http._tcp.local." services with JmDNS,
 * lists those that DeviceNameCheck.checkIsNas accepts, and binds the one the user confirms.
 * firstData starts a fresh JmDNS on the phone's Wi-Fi address under a multicast lock; serviceAdded
 * asks for resolution, and serviceResolved adds or flags entries in mDatas. Binding is a chain of
 * presenter calls: doDeviceInfo leads to setDeviceInfo, which pings every address; the first
 * reachable one goes to doDevice, then setDevice, doBindDevice and setBindDevice. Wi-Fi is
 * re-enabled from onResume, EventBus events and a 5 s handler retry, and each re-enable restarts
 * discovery.
 */
package com.zh.thinnas.ui.activity

import android.content.Context
import android.content.Intent
import android.net.wifi.WifiInfo
import android.net.wifi.WifiManager
import android.os.Handler
import android.os.Message

import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.RecyclerView

import com.alibaba.fastjson.JSON
import com.orhanobut.logger.Logger
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.listener.OnRefreshListener
import com.thanosfisherman.wifiutils.WifiUtils
import com.thanosfisherman.wifiutils.wifiState.WifiStateListener
import com.zh.thinnas.MyApplication
import com.zh.thinnas.R
import com.zh.thinnas.base.BaseActivity
import com.zh.thinnas.constant.AppConstant
import com.zh.thinnas.db.bean.ScanDeviceBean
import com.zh.thinnas.extension.showToast
import com.zh.thinnas.model.BindSpaceOrUnBindSpaceStatus
import com.zh.thinnas.model.DeviceBeanQrcodeInfo
import com.zh.thinnas.model.NetWorkEventBusBean
import com.zh.thinnas.model.PingNetBean
import com.zh.thinnas.mvp.model.bean.BindDeviceEntity
import com.zh.thinnas.mvp.model.bean.DeviceEncryTion
import com.zh.thinnas.net.BaseResponse
import com.zh.thinnas.net.RetrofitManager
import com.zh.thinnas.net.exception.ExceptionHandle
import com.zh.thinnas.scheduler.SchedulerUtils
import com.zh.thinnas.ui.adapter.ChoiceDeviceAdapter
import com.zh.thinnas.utils.DeviceNameCheck
import com.zh.thinnas.utils.DialogTipUtil
import com.zh.thinnas.utils.JsonPrint
import com.zh.thinnas.utils.TipInterface
import com.zh.thinnas.view.recyclerview.WrapContentLinearLayoutManager

import io.reactivex.functions.Consumer

import java.io.IOException
import java.net.InetAddress
import java.net.UnknownHostException
import java.util.ArrayList
import java.util.Locale

import javax.jmdns.JmDNS
import javax.jmdns.ServiceEvent
import javax.jmdns.ServiceListener

import kotlinx.android.synthetic.main.activity_discover_device.*

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class DiscoverDevicekActivity : BaseActivity() {


    /**
     * Runs during construction, before initData, so presenter results such as setDeviceInfo,
     * setDevice and setBindDevice are delivered to this activity.
     */
    init {
        mPresenter.attachView(this)
    }

    /**
     * Replaced on every firstData call, with the previous instance closed first, and torn down in
     * onDestroy.
     */
    var jmDNS: JmDNS? = null

    /**
     * Browsed service type, also stored on each ScanDeviceBean and used to remove the listener.
     */
    val type = "_http._tcp.local."
    var listener: ServiceListener? = null
    /**
     * Acquired in firstData only when not already held, so the reference count stays at one and
     * the single release in onDestroy balances it.
     */
    var lock: WifiManager.MulticastLock? = null
    private var wifiManager: WifiManager? = null


    /**
     * Backs the adapter and is changed inside the JmDNS listener callbacks; duplicate detection
     * uses indexOf, so it follows ScanDeviceBean's equality.
     */
    var mDatas = ArrayList<ScanDeviceBean>()
    var adapter: ChoiceDeviceAdapter? = null
    override fun layoutId(): Int {
        return R.layout.activity_discover_device
    }

    /**
     * A relaunch restarts discovery only when the boolean extra "DATA" is true; a missing extra
     * counts as false.
     */
    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        intent?.let {
            val textString = it.getBooleanExtra("DATA", false)
            Logger.d("选择wifi 收到 返回值 $textString}")
            if (textString) {
                firstData()
            }


        }

    }

    override fun initData() {
        iv_back.setOnClickListener {

            finish()
        }
        tv_header_title.text = "发现局域网设备"

        // Must stay paired with the unregister in onDestroy.
        EventBus.getDefault().register(this)
        mLayoutStatusView = multipleStatusView
        mSmartRefreshLayout = mRefreshLayout
        mIsShowErrorLayout = false

        adapter = ChoiceDeviceAdapter(this, mDatas)
        adapter?.setPresenter(mPresenter)
        adapter?.setOnItemClickListener(object : ChoiceDeviceAdapter.ItemClickListener {
            override fun onItemClick(data: ScanDeviceBean, position: Int) {

                // Only the confirm button starts binding; the device details requested for data.ip
                // come back through setDeviceInfo.
                DialogTipUtil.showTipMessageDialog(this@DiscoverDevicekActivity, "绑定设备", "您确定要绑定选中的设备吗?", "取消", "确定", object : TipInterface {
                    override fun sureClick(value: String) {
                        mPresenter.doDeviceInfo(data.ip)
                    }

                    override fun cancelClick() {

                    }
                })


            }

        })


        // Stays in the loading state until the first accepted device is resolved and
        // serviceResolved calls showContent.
        mLayoutStatusView?.showLoading()
        mRecyclerView_device.adapter = adapter
        mRecyclerView_device.layoutManager = linearLayoutManager
        mRecyclerView_device.itemAnimator = DefaultItemAnimator()


        tv_setting.setOnClickListener {
            startActivity(Intent(this, ChoiceNetworkActivity2::class.java))
        }


        /**
         * 获取 WifiManager 并创建多播锁
         */
        val manager = MyApplication.context.applicationContext
                .getSystemService(Context.WIFI_SERVICE)
        // A null manager leaves lock null too, so the later lock calls are skipped.
        wifiManager = if (manager is WifiManager) manager else null
        lock = wifiManager?.createMulticastLock(javaClass.simpleName)
        lock?.setReferenceCounted(true)

        mRefreshLayout?.setOnRefreshListener(object : OnRefreshListener {
            override fun onRefresh(it: RefreshLayout) {
                // Caps the refresh indicator at 5 s; serviceResolved may end it sooner.
                finishRefresh(5000)

                firstData()
            }
        })
        firstData()

    }

    override fun onResume() {
        super.onResume()
        // Checked on every return to the foreground, not just on the first start.
        checkTrueWifi()
    }

    /**
     * 判断手机是否连接在设备的wifi上，是则断开并重新连接wifi
     */
    private fun checkTrueWifi() {
        if (wifiManager == null) {
            wifiManager = applicationContext
                    .getSystemService(Context.WIFI_SERVICE).let {
                        if (it is WifiManager) it else null
                    }
        }
        wifiManager?.let {
            var mWifiInfo: WifiInfo = it.connectionInfo
            val wifiSSID = mWifiInfo.ssid

            var b = DeviceNameCheck.checkPhoneConnectNasWifi(wifiSSID)

            Logger.d("切换真实wifi 之前的WiFi是$wifiSSID  $b")
            // When the current SSID is accepted by checkPhoneConnectNasWifi, Wi-Fi is switched off
            // and re-enabled after 1 s through connectWifi.
            if (b) {
                WifiUtils.withContext(applicationContext).disableWifi()
                handlerUI.postDelayed({
                    connectWifi()
                }, 1000)
            }
        }

    }

    override fun onDestroy() {
        // Removing pending callbacks first stops a delayed connectWifi from running after the
        // activity is gone.
        handlerUI.removeCallbacksAndMessages(null)//释放 Handler 避免内存泄露
        EventBus.getDefault().unregister(this)
        super.onDestroy()
        dismissLoading()
        if (null != jmDNS) {
            if (null != listener) {
                // The listener is removed before the instance is closed, and the instance is then
                // nulled so it is not closed twice.
                jmDNS?.removeServiceListener(type, listener)
                listener = null
            }
            jmDNS?.unregisterAllServices()

            try {
                jmDNS?.close()
            } catch (e: IOException) {
                e.printStackTrace()
            }
            jmDNS = null
        }
        lock?.release()

    }


    override fun setDeviceInfo(data: DeviceBeanQrcodeInfo) {
        super.setDeviceInfo(data)
        // Cleared here and set back to true only by the first address that answers a ping.
        data.connectWifiFlag = false

        bindDevice(data)
    }

    private fun bindDevice(data: DeviceBeanQrcodeInfo) {
        pingCoreConcurrent(data, data.ips)


    }


    override fun setDevice(data: DeviceEncryTion, ip: String) {
        // Serializes data.ct with fastjson and sends the bind request to the same IP.
        var json = JSON.toJSON(data.ct)
        mPresenter.doBindDevice(json.toString(), ip)

    }

    override fun setBindDevice(data: BindDeviceEntity, ip: String) {
        showToast(this, "绑定成功")
        // The two intents put HomeActivity under DeviceManagerActivity, so back from the manager
        // lands on Home.
        startActivities(arrayOf(Intent(this, HomeActivity::class.java), Intent(this, DeviceManagerActivity::class.java)))
        AppConstant.FIRST_REFRESH = true
        AppConstant.SPACE_STATUS = BindSpaceOrUnBindSpaceStatus(true)
        finish()
    }

    /**
     * Created while the activity is initialized, so it is tied to the main thread's looper. Any
     * message triggers connectWifi, which turns it into a 5 s retry loop.
     */
    private val handlerUI: Handler = object : Handler() {
        override fun handleMessage(msg: Message) {

            connectWifi()

        }
    }


    private fun pingwifi(url: String, callback: ((Boolean) -> Unit)) {
        var urlPing = url + "/api/v1/ping"
        val pingNetBean = PingNetBean(urlPing)
        showLoading()
        val disposable = RetrofitManager.service.doPing(pingNetBean.url)
                .compose(SchedulerUtils.ioToMain())
                .subscribe(object : Consumer<BaseResponse<Any>> {
                    override fun accept(data: BaseResponse<Any>) {
                        pingNetBean.isResult = true
                        Logger.d("pingwifi" + JsonPrint.toJsonString(data))

                        callback(pingNetBean.isResult)
                    }
                }, object : Consumer<Throwable> {
                    override fun accept(e: Throwable) {
                        pingNetBean.isResult = false

                        e.printStackTrace()
                        dismissLoading()
                        showError(ExceptionHandle.handleException(e), ExceptionHandle.errorCode)

                        callback(pingNetBean.isResult)

                    }
                })
        // Registered with the presenter so it can be disposed together with its other requests.
        mPresenter.addSubscription(disposable)
    }

    /**
     * Fires every ping at once. Results arrive on the main thread, so count and result are updated
     * one at a time. The first success sets result to false, and later answers are then ignored.
     * The toast appears only when every address fails. For example, with three addresses where two
     * fail and the third succeeds, count reaches 2 and doDevice gets data.ips[2]. An empty list
     * does nothing.
     */
    private fun pingCoreConcurrent(data: DeviceBeanQrcodeInfo, urlList: List<String>,
                                   isShowToast: Boolean = true) {
        var count = 0
        var result = true
        urlList.forEachIndexed { index, url ->
            pingwifi(url) {
                if (result) {
                    if (it) {
                        result = false
                        data.connectWifiFlag = true
                        // Indexes data.ips, which matches urlList only because bindDevice passes
                        // data.ips.
                        mPresenter.doDevice(data.device_id, data.ips[index])
                    } else {
                        count++
                        if (count == urlList.size && isShowToast) {
                            showToast(this@DiscoverDevicekActivity, "请检查手机网络是否和访问空间在同一wifi下,或者访问空间是否支持外网访问")
                        }
                    }
                }
            }

        }
    }


    /**
     * Created on first access, when initData assigns it to the RecyclerView.
     */
    private val linearLayoutManager: WrapContentLinearLayoutManager by lazy {
        WrapContentLinearLayoutManager(this, RecyclerView.VERTICAL, false)

    }

    /**
     * Any network event posted on EventBus re-enables Wi-Fi on the main thread.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun netWorkSubscribe(event: NetWorkEventBusBean) {
        connectWifi()


    }

    private fun connectWifi() {
        WifiUtils.withContext(applicationContext)
                .enableWifi(object : WifiStateListener {
                    // The success flag is only logged; discovery restarts either way.
                    override fun isSuccess(p0: Boolean) {
                        Logger.d("DiscoverDevicekActivity 订阅WIFI:状态 $p0")

                        firstData()

                    }
                })


        // Checked right after the enable request; while it stays disconnected, the delayed message
        // calls connectWifi again every 5 s until it connects or onDestroy clears the handler.
        if (!WifiUtils.withContext(applicationContext).isWifiConnected) {
            handlerUI.sendEmptyMessageDelayed(0, 5000)
        }

    }

    /**
     * Runs inside coroutineHandDataIo. It acquires the lock, replaces the JmDNS instance, and
     * registers a new listener for type. An IOException is only logged, which leaves no active
     * listener.
     */
    private fun firstData() {
        coroutineHandDataIo {
            val jmdns: JmDNS?
            try {
                val inetAddress = getLocalIpAddress()
                inetAddress?.hostName
                //设置多播锁
                if (lock?.isHeld == false) lock?.acquire()
                jmDNS?.close()
                jmdns = JmDNS.create(inetAddress)
                jmDNS = jmdns
                listener = object : ServiceListener {
                    override fun serviceAdded(event: ServiceEvent) {
                        //请求解析服务信息，结果在 serviceResolved 中回调
                        jmDNS?.requestServiceInfo(event.type, event.name, 5353)
                        Logger.d("DNS type： ${event.type} dns：${event.dns}")
                    }

                    override fun serviceRemoved(event: ServiceEvent) {
                        Logger.d("DNS Service removed： ${event.name} ${event.info.qualifiedName} ${event.info.port}")
                        // Events without an address return early. Removal compares against a bean
                        // that holds only the IP, so whether anything is removed depends on
                        // ScanDeviceBean equality.
                        val ip = event.info.address?.hostAddress ?: return
                        var deviceBean = ScanDeviceBean()
                        deviceBean.ip = ip
                        mDatas?.let {
                            it -= deviceBean
                        }


                    }

                    override fun serviceResolved(event: ServiceEvent) {
                        mRefreshLayout?.finishRefresh()
                        Logger.d(
                                ("DNS  IP地址"
                                        + event.info.address.hostName
                                        + "    端口号" + event.info.port
                                        + "    名称" + event.name
                                        + "   服务类型  " + event.type
                                        + "  ip:" + event.info.address.hostAddress)
                        )
                        val ip = event.info.address.hostAddress
                        val hostName = event.info.address.hostName
                        // Services that fail the NAS check are ignored and never reach the list.
                        if (DeviceNameCheck.checkIsNas(event.name, hostName)) {
                            var deviceBean = ScanDeviceBean()
                            deviceBean.ip = ip
                            deviceBean.name = event.name
                            deviceBean.hostName = hostName
                            deviceBean.type = type
                            deviceBean.port = event.info.port
                            val indexOf = mDatas?.indexOf(deviceBean)
                            // -0 equals 0, so this branch runs only when indexOf returns -1,
                            // meaning the device is new.
                            if (indexOf!! < -0) {


                                mDatas.add(deviceBean)
                                Logger.d("DNS list " + mDatas?.toString())


                                // The list changes here, but the view updates are posted to the UI
                                // thread.
                                runOnUiThread {
                                    tv_text.text = mDatas?.toString()

                                    mLayoutStatusView?.showContent()
                                    adapter?.notifyDataSetChanged()

                                }
                            } else {
                                // A device found again is flagged needPing, and only its row is
                                // refreshed.
                                mDatas?.get(indexOf)?.needPing = true

                                runOnUiThread { adapter?.notifyItemChanged(indexOf) }
                            }


                        }
                    }
                }
                // Reached only when create returned normally; create failures go to the catch
                // below.
                if (null == jmdns) return@coroutineHandDataIo
                jmdns.addServiceListener(type, listener)
            } catch (e: IOException) {
                e.printStackTrace()
            }
        }
    }

    fun getLocalIpAddress(): InetAddress? {
        val wifi_info = wifiManager?.connectionInfo
        wifi_info?.let {
            val ipAddress = it.ipAddress
            if (ipAddress != null) {
                try {
                    return InetAddress.getByName(
                            String.format(Locale.ENGLISH, "%d.%d.%d.%d",
                                    ipAddress and 0xff,
                                    ipAddress shr 8 and 0xff,
                                    ipAddress shr 16 and 0xff,
                                    ipAddress shr 24 and 0xff)
                    )
                } catch (e: UnknownHostException) {
                    e.printStackTrace()
                }

            }
        }


        return null


    }

    /**
     * Same rule as onNewIntent: discovery restarts only when a result carries "DATA" = true.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        data?.let {
            val textString = it.getBooleanExtra("DATA", false)
            Logger.d("选择wifi 收到 返回值 $textString}")
            if (textString) {
                firstData()
            }
        }
    }

    /**
     * Left empty; discovery is started from initData and the Wi-Fi callbacks.
     */
    override fun start() {

    }
}

/*
 * Runs a camera QR scanner, and also decodes QR codes from gallery images, then routes each
 * decoded string by the keys it contains to one action: adding a user to a device space, sending a
 * route to a TV, binding a device, handling a web page QR code, or opening a URL. CaptureHelper is
 * built only from the permission grant path and is then driven by the activity lifecycle
 * callbacks. After every parse, decoding restarts after a 3 second delay. For device and space
 * codes, a UDP broadcast is sent, and a background loop listens on a second port for replies whose
 * device_id matches the scanned one. It feeds their IPs to the device or space view model until
 * onDestroy clears isStartListener and closes the socket.
 */
package com.zh.thinnas.ui.activity

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.provider.MediaStore
import android.text.TextUtils
import android.view.MotionEvent
import android.view.SurfaceView
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.lifecycle.ViewModelProvider
import com.alibaba.fastjson.JSONObject
import com.gyf.immersionbar.BarHide
import com.gyf.immersionbar.ImmersionBar
import com.king.zxing.CaptureHelper
import com.king.zxing.DecodeFormatManager
import com.king.zxing.OnCaptureCallback
import com.king.zxing.ViewfinderView
import com.king.zxing.camera.FrontLightMode
import com.king.zxing.util.CodeUtils
import com.tencent.bugly.crashreport.CrashReport
import com.zh.thinnas.R
import com.zh.thinnas.base.BaseActivity
import com.zh.thinnas.db.bean.DeviceQrcodeInfo
import com.zh.thinnas.extension.coroutineHandData
import com.zh.thinnas.extension.coroutineHandDataDelay
import com.zh.thinnas.extension.coroutineHandDataIoNoCheckIsMain
import com.zh.thinnas.extension.coroutineHandDataMain
import com.zh.thinnas.extension.showToast
import com.zh.thinnas.model.DeviceBeanQrcodeInfo
import com.zh.thinnas.mvp.model.bean.Ips
import com.zh.thinnas.mvp.model.bean.LoadingStyle
import com.zh.thinnas.ui.activity.nochandevice.DeviceManagerNoChangeDeviceActivity
import com.zh.thinnas.ui.viewmodel.DeviceSpaceViewModel
import com.zh.thinnas.ui.viewmodel.DeviceViewModel
import com.zh.thinnas.ui.viewmodel.HtmlViewModel
import com.zh.thinnas.ui.viewmodel.PingViewModel
import com.zh.thinnas.ui.viewmodel.TvViewModel
import com.zh.thinnas.utils.LoggerUtils
import com.zh.thinnas.utils.NetworkUtils
import com.zh.thinnas.utils.PermissionUtil
import com.zh.thinnas.utils.UriUtils
import com.zh.thinnas.mvvm.vmObserver
import java.net.DatagramPacket
import java.net.DatagramSocket
import java.net.InetAddress

/**
 * 扫一扫
 * 扫描设备，扫描空间
 *
 */
class ScanActivity : BaseActivity(), OnCaptureCallback {

    /**
     * Stays null until redirectTo runs, so every lifecycle call goes through ?. and does nothing
     * before permission is granted.
     */
    private var mCaptureHelper: CaptureHelper? = null
    private lateinit var iv_light: ImageView
    private lateinit var img_icon: ImageView
    private lateinit var viewfinderView: ViewfinderView
    private lateinit var btn_no_deviceid: Button
    private lateinit var fl_container: FrameLayout

    //左侧返回布局
    private lateinit var left_icon: ImageView

    /**
     * Public flags that are set to true right before each doDevice or doSpaceAddUser request.
     */
    var mDeviceShowToast: Boolean = true
    var mSpaceAddUser: Boolean = true
    /**
     * Resolved lazily from this activity's ViewModelProvider, so each access returns the same
     * activity-scoped instance.
     */
    internal val mDeviceViewModel by lazy { ViewModelProvider(this).get(DeviceViewModel::class.java) }
    private val mDeviceSpaceViewModel by lazy {
        ViewModelProvider(this).get(
            DeviceSpaceViewModel::class.java
        )
    }
    private val mPingViewModel by lazy { ViewModelProvider(this).get(PingViewModel::class.java) }
    private val mTvViewModel by lazy { ViewModelProvider(this).get(TvViewModel::class.java) }
    private val mHtmlViewModel by lazy { ViewModelProvider(this).get(HtmlViewModel::class.java) }

    override fun statusBar() {
        ImmersionBar.with(this)
            .hideBar(BarHide.FLAG_HIDE_STATUS_BAR).init()
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_scan
    }

    /**
     * Binds the views and asks for permissions, then registers the observers whatever the
     * permission outcome; the scanner itself is only created in redirectTo.
     */
    override fun initData() {
        left_icon = findViewById(R.id.left_icon)
        fl_container = findViewById(R.id.fl_container)
        viewfinderView = findViewById(R.id.viewfinderView)
        btn_no_deviceid = findViewById(R.id.btn_no_deviceid)
        iv_light = findViewById(R.id.iv_light)
        img_icon = findViewById(R.id.img_icon)
        left_icon.setOnClickListener {
            finish()
        }

        // redirectTo is the grant callback here, and onPermissionsGranted also calls it for
        // request code 0, so the scanner can be set up from either path.
        PermissionUtil.checkFileAndCameraPermission(this) {
            redirectTo()
        }

        viewModelObserver()
    }

    /**
     * Each LiveData gets a vmObserver with a loading style and two flags; only mDeviceBeanDetail
     * uses NoStyle, while the broadcast flow shows its own dialog through showLoading.
     */
    private fun viewModelObserver() {
        mDeviceSpaceViewModel.mSpaceAddUser.observe(this, vmObserver(mDeviceSpaceViewModel.mSpaceAddUser, this, LoadingStyle.DialogStyle, true, false))
        mDeviceViewModel.mDevice.observe(this, vmObserver(mDeviceViewModel.mDevice, this, LoadingStyle.DialogStyle, false, false))
        mDeviceViewModel.mBindDevice.observe(this, vmObserver(mDeviceViewModel.mBindDevice, this, LoadingStyle.DialogStyle, true, true))
        mTvViewModel.mSendUseToTV.observe(this, vmObserver(mTvViewModel.mSendUseToTV, this, LoadingStyle.DialogStyle, true, true))
        mHtmlViewModel.mHtmlQrCode.observe(this, vmObserver(mHtmlViewModel.mHtmlQrCode, this, LoadingStyle.DialogStyle, true, true))
        mDeviceViewModel.mDeviceBeanDetail.observe(this, vmObserver(mDeviceViewModel.mDeviceBeanDetail, this, LoadingStyle.NoStyle, true, true))
    }

    /**
     * Any earlier preview is removed first, so reaching this method from both permission paths
     * leaves a single SurfaceView in the container.
     */
    private fun redirectTo() {
        if (fl_container.childCount > 0) {
            fl_container.removeAllViews()
        }
        val surfaceView = SurfaceView(this)
        // -1 for width and height is MATCH_PARENT, so the preview fills fl_container.
        fl_container.addView(surfaceView, FrameLayout.LayoutParams(-1, -1))

        // The helper ties together the preview surface, the viewfinder overlay and the torch
        // toggle view.
        mCaptureHelper = CaptureHelper(
            this,
            surfaceView,
            viewfinderView,
            iv_light//闪光灯（手电筒）控件
        )
        mCaptureHelper?.apply {

            playBeep(false)//声音

            vibrate(true)//震动

            //只识别二维码
            decodeFormats(DecodeFormatManager.QR_CODE_FORMATS)

            fullScreenScan(true)//是否全屏识别

            supportVerticalCode(true)//是否支持扫描垂直条码

            frontLightMode(FrontLightMode.AUTO)//正面光源模式

            // With FrontLightMode.AUTO these two lux values set when the scene counts as too dark
            // (45) and when it counts as bright enough (100).
            tooDarkLux(45f)//环境光强度

            brightEnoughLux(100f)//亮度足够的光强

            //支持亮度反转扫描
            supportLuminanceInvert(true)

            supportAutoZoom(true)//过小二维码自动放大识别

            // With continuous scan off, decoding pauses after each result; startDelaySpot restarts
            // it once parseData has finished.
            continuousScan(false)//连拍模式
        }


        mCaptureHelper?.setOnCaptureCallback(this)
        mCaptureHelper?.onCreate()

        img_icon.setOnClickListener {
            PermissionUtil.checkFilePermission(this) {
                //本地图片解析扫码结果
                val intent = Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI)
                intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*")
                // Request code 0x0100 (256) is the value that onActivityResult checks to pick up
                // the chosen image.
                startActivityForResult(intent, 0x0100)
            }
        }
        btn_no_deviceid.setOnClickListener {
            startActivity(Intent(this, DiscoverDeviceActivity2::class.java))
        }
    }

    override fun onResume() {
        super.onResume()
        mCaptureHelper?.onResume()
    }

    override fun onPause() {
        super.onPause()
        mCaptureHelper?.onPause()
    }

    /**
     * Each touch goes to the helper first, but the return value comes from the default handling.
     */
    override fun onTouchEvent(event: MotionEvent): Boolean {
        mCaptureHelper?.onTouchEvent(event)
        return super.onTouchEvent(event)
    }

    /**
     * The UDP socket is closed before the camera is released; closing it ends the blocking receive
     * loop.
     */
    override fun onDestroy() {
        closeDatagramSocket()
        mCaptureHelper?.onDestroy()
        super.onDestroy()
    }

    /**
     * 二维码扫描的返回结果
     *
     * @param result 扫描内容
     * @return true 自己处理扫描结果
     */
    override fun onResultCallback(result: String?): Boolean {
        // Returning true tells the helper that this activity handles the result through parseData.
        showToast("扫描成功,内容解析中...")
        parseData(result)
        return true
    }

    //解析二维码内容，处理完后重新开启扫描
    fun parseData(result: String?) {
        LoggerUtils.d("二维码中的数据：$result")
        try {
            // isNullOrEmpty smart-casts result to a non-null String for every branch below.
            if (!result.isNullOrEmpty() && !TextUtils.isEmpty(result)) {
                if (result.indexOf("FLAG_ADD_USER") >= 0) {//判断字符串中是否包含指定字符子集  不包含 -1
                    /**老用户绑定引导页面*/
                    val `object` = JSONObject.parseObject(result)
                    val deviceId = `object`.getString("device_id")
                    val spaceId = `object`.getString("spaceId")
                    val nas_url = `object`.getString("nas_url")
                    val nas_public_url = `object`.getString("nas_public_url")

                    //循环遍历最适合的IP地址
                    if (TextUtils.isEmpty(nas_url) && TextUtils.isEmpty(nas_public_url)) {
                        runOnUiThread { showToast("二维码中地址为空") }
                    } else {
                        // When both addresses are present, nas_url is added before nas_public_url,
                        // giving the LAN address first place in the list handed to doPing.
                        val ipsList: MutableList<String> = mutableListOf()
                        val mIps = Ips(ipsList)
                        if (!TextUtils.isEmpty(nas_url)) {
                            ipsList.add(nas_url)
                        }

                        if (!TextUtils.isEmpty(nas_public_url)) {
                            ipsList.add(nas_public_url)
                        }

                        // Only on a successful ping does the callback read mIps.current_url as the
                        // address for the add-user request.
                        mPingViewModel.doPing(this, mIps) { pingSuccess ->
                            if (pingSuccess) {
                                // 添加设备空间用户
                                mDeviceSpaceViewModel.doSpaceAddUser(deviceId, spaceId, mIps.current_url)
                            }
                        }
                    }
                } else if (result.indexOf("FlagToTV") >= 0) {
                    /**发送指令给电视*/
                    val `object` = JSONObject.parseObject(result)
                    val route = `object`.getString("route")

                    mTvViewModel.doSendUseToTV(route)

                } else if ((result.indexOf("device_id") >= 0 &&
                            result.indexOf("ips") >= 0) &&
                    result.indexOf("is_bound") >= 0 &&
                    result.indexOf("raids") >= 0
                ) {
                    /**设备绑定引导页面*/
                    val bean = com.alibaba.fastjson.JSON.parseObject(
                        result, DeviceBeanQrcodeInfo::class.java
                    )
                    LoggerUtils.d("二维码中bean  $bean")
                    // For an already bound device, startActivities puts HomeActivity under the
                    // device manager screen in the back stack, then the scanner closes.
                    if (bean.is_bound) {
                        //设备是已绑定过
                        runOnUiThread { showToast("设备已绑定过用户") }

                        /**跳转到首页，然后再跳转到设备管理页面*/
                        startActivities(
                            arrayOf(
                                Intent(this, HomeActivity::class.java),
                                Intent(this, DeviceManagerNoChangeDeviceActivity::class.java)
                            )
                        )
                        finish()
                    } else {
                        if (bean.ips == null || bean.ips.isEmpty()) {
                            runOnUiThread { showToast("二维码中地址为空") }
                        } else {
                            //循环遍历最适合的IP地址
                            mPingViewModel.doPing(this, bean) { pingSuccess ->
                                if (pingSuccess) {
                                    mDeviceShowToast = true
                                    mDeviceViewModel.doDevice(bean.device_id, bean.current_url)
                                }
                            }
                        }
                    }
                } else if ((result.indexOf("device_id") >= 0 &&
                            result.indexOf("space_id") >= 0) &&
                    result.indexOf("type") >= 0
                ) {
                    /**设备空间二维码*/
                    val deviceInfo = com.alibaba.fastjson.JSON.parseObject(
                        result,
                        DeviceQrcodeInfo::class.java
                    )
                    // The type must equal "space" exactly; any other value only shows a toast.
                    if (deviceInfo.type == "space") {
                        operateDeviceOrSpace(deviceInfo)
                    } else {
                        showToast("空间标识不正确")
                    }

                } else if ((result.indexOf("device_id") >= 0) &&
                    result.indexOf("type") >= 0
                ) {
                    /**设备二维码*/
                    val deviceInfo = com.alibaba.fastjson.JSON.parseObject(
                        result,
                        DeviceQrcodeInfo::class.java
                    )
                    if (deviceInfo.type == "device") {
                        operateDeviceOrSpace(deviceInfo)
                    } else {
                        showToast("设备标识不正确")
                    }

                } else if ((result.indexOf("uuid") >= 0)
                ) {
                    // A payload containing uuid is treated as a web page QR code, and its uuid and
                    // route go to doHtmlQrCode.
                    val `object` = JSONObject.parseObject(result)
                    val uuid = `object`.getString("uuid")
                    val route = `object`.getString("route")
                    mHtmlViewModel.doHtmlQrCode(uuid, route)
                } else if ((result.indexOf("url") >= 0) && result.indexOf("password") >= 0) {
                    val `object` = JSONObject.parseObject(result)
                    val url = `object`.getString("url")
                    // Only http or https URLs are opened in an external viewer through
                    // ACTION_VIEW, after which the scanner closes; other schemes only get a toast.
                    if (url.startsWith("http://") || url.startsWith("https://")) {
                        val intent = Intent()
                        intent.data = Uri.parse(url)
                        intent.action = Intent.ACTION_VIEW
                        startActivity(intent)
                        finish()
                    } else {
                        runOnUiThread { showToast("二维码中路径不正确") }
                    }
                } else if (result.startsWith("http://") || result.startsWith("https://")) {
                    // A bare web link opens in the in-app webview with a fixed title.
                    WebviewCommonActivity.startActivity(this, "口袋视频存储", result)
                } else {
                    // Text that matches no branch is shown as a toast as it stands.
                    runOnUiThread { showToast(result) }
                }
            } else {
                runOnUiThread { showToast("二维码数据为空") }
            }
        } catch (e: Exception) {
            // Any exception in the branches, such as a JSON parse error, is reported through Bugly
            // and shown to the user as a format error.
            CrashReport.postCatchedException(e)
            e.printStackTrace()
            runOnUiThread { showToast("二维码格式不正确") }
        }
        // Runs after every branch, including errors and branches that call finish(), and schedules
        // the restart 3 seconds later.
        startDelaySpot()
    }


    //扫描 设备或者 空间 二维码的操作
    private fun operateDeviceOrSpace(deviceInfo: DeviceQrcodeInfo) {
        // Requires Wi-Fi or mobile data as reported by NetworkUtils; without either it shows a
        // toast on the main thread and stops.
        if (!NetworkUtils.isWifiConnected() && !NetworkUtils.is4G()) {
            coroutineHandDataMain(this, this) {
                showToast("请检查手机是否有网络")
            }
            return
        }

        val deviceId = deviceInfo.device_id
        //udp 广播发送获取数据设备，设备获得自己广播的数据，设备型号等信息，存入数据对象中
        startBoardCast(deviceId, deviceInfo.space_id)
        mDeviceViewModel.doDeviceDetail(deviceInfo.device_id, deviceInfo.space_id)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // A cancelled picker or any other non-OK result is ignored.
        if (resultCode != Activity.RESULT_OK) {
            return
        }

        if (requestCode == 0x0100) {
            try {
                if (data != null) {
                    // The picked Uri is resolved to a file path; an empty path ends with a "not
                    // found" toast.
                    val realPathFromUri = UriUtils.getImagePath(this, data)
                    LoggerUtils.d("相册返回的照片真实地址地址：$realPathFromUri")
                    if (TextUtils.isEmpty(realPathFromUri)) {
                        showToast("找不到图片")
                        return
                    }
                    parseCode(realPathFromUri)
                } else {
                    showToast("没有返回图片数据")
                }
            } catch (e: Exception) {
                CrashReport.postCatchedException(e)
                e.printStackTrace()
                showToast("图片损坏")
            }
        }
    }

    /**
     * Paths containing "Screenshots" are decoded with the QR-only parseQRCode, and all others with
     * parseCode. Decoding runs inside coroutineHandData, and parseData is posted back with
     * runOnUiThread because it shows toasts and starts activities.
     */
    private fun parseCode(realPathFromUri: String) {
        if (realPathFromUri.contains("Screenshots")) {
            coroutineHandData(this, this) {
                val result = CodeUtils.parseQRCode(realPathFromUri)
                runOnUiThread { parseData(result) }
            }
        } else {
            coroutineHandData(this, this) {
                val result = CodeUtils.parseCode(realPathFromUri)
                runOnUiThread { parseData(result) }
            }
        }
    }

    private fun startDelaySpot() { //重新开启扫描
        // Posting on the viewfinder runs the restart on the main thread after 3000 ms; if the
        // helper is null it does nothing.
        viewfinderView.postDelayed({
            mCaptureHelper?.restartPreviewAndDecode()
        }, 3000)
    }

    //定义UDP协议的字段
    private var isStartListener = false
    /**
     * The ports come from system properties and default to 30000 for sending and 31000 for
     * listening; Integer.getInteger falls back to the default when the property is missing or not
     * a number.
     */
    private val BroadCast_Port = Integer.getInteger("thinnas.udpBroadcastPort", 30000)   //广播的目的地端口
    private val Receive_Port = Integer.getInteger("thinnas.udpReceivePort", 31000)     //接收数据的地端口,在接收方用来监听
    private val SENDSTR = "示例公司&示例市" //发送广播数据
    /**
     * One 256-byte buffer is reused for every receive, so only the first 256 bytes of a reply are
     * read.
     */
    private val bytes = ByteArray(256)   //接收数据的缓冲区
    private var receiveDatagramSocket: DatagramSocket? = null
    private val receiveDatagramPacket = DatagramPacket(bytes, bytes.size)
    /**
     * Volatile because these are written on the calling thread and read by the receive loop on an
     * IO coroutine, so a later scan's ids are seen by the loop that is already running.
     */
    @Volatile
    private var listenDeviceId: String = ""
    @Volatile
    private var listenSpaceId: String? = null

    /**
     * The listener is set up first. The request packet is then sent from a background coroutine
     * through a one-off socket that use closes, and 15 s (15 * 1000 ms) later the loading dialog
     * is dismissed whether or not a reply arrived.
     */
    private fun startBoardCast(deviceId: String, spaceId: String?) {
        listenerBoardCast(deviceId, spaceId) //接收数据的地端口,在接收方用来监听
        //发送端启动UDP数据包发送
        coroutineHandData(this, this) {
            DatagramSocket().use { socket ->
            //发送的数据包
            val datagramPacket = DatagramPacket(SENDSTR.toByteArray(charset("UTF-8")), SENDSTR.toByteArray().size)
            datagramPacket.port = BroadCast_Port  //设置广播的目的地端口
            // The destination address comes from a system property and defaults to the limited
            // broadcast address 255.255.255.255.
            datagramPacket.address = InetAddress.getByName(System.getProperty("thinnas.udpBroadcastAddress", "255.255.255.255")) //设置广播地址
            socket.send(datagramPacket)
            LoggerUtils.d("udp广播--发送消息")
            }
        }
        coroutineHandDataDelay(
            this, this,
            {
                dismissLoading()
            }, 15 * 1000L
        )
    }

    /**
     * Every call retargets the ids, but only the first call, while isStartListener is false, shows
     * the loading dialog and starts the receive loop; later scans reuse that same loop.
     */
    private fun listenerBoardCast(
        deviceId: String, spaceId: String?
    ) {
        listenDeviceId = deviceId
        listenSpaceId = spaceId
        if (!isStartListener) {
            isStartListener = true
            coroutineHandDataMain(this, this) {
                //主线程显示loading
                showLoading(loadingStyle = LoadingStyle.DialogStyle)
            }
            LoggerUtils.d("udp广播--是否监听$isStartListener")
            //子线程做UDP请求
            coroutineHandDataIoNoCheckIsMain(this, this) {
                // The receive socket is created once, bound to Receive_Port, and kept across scans
                // until closeDatagramSocket clears it.
                if (receiveDatagramSocket == null) {
                    receiveDatagramSocket = DatagramSocket(Receive_Port)  //接受端启动监听端口
                }
                //启动消息接收循环
                receiveDatagramSocket?.apply {
                    while (isStartListener) {
                        try {
                            // Blocks until a datagram arrives; the packet's length is set to the
                            // received size, so the string below covers bytes 0 to length.
                            receive(receiveDatagramPacket)   //接收数据 阻塞
                            LoggerUtils.d("udp广播接收数据:${String(receiveDatagramPacket.data, 0, receiveDatagramPacket.length)}")
                            val bean = com.alibaba.fastjson.JSON.parseObject(
                                String(
                                    receiveDatagramPacket.data, 0, receiveDatagramPacket.length
                                ), DeviceBeanQrcodeInfo::class.java
                            )

                            LoggerUtils.d("udp广播--是否得到对应设备的数据${bean.device_id == listenDeviceId} 获得数据 ->>>> $bean")
                            // Every reply is passed on, and operateDeviceInfo drops the ones whose
                            // device_id differs. A malformed reply is caught below and the loop
                            // keeps waiting.
                            operateDeviceInfo(bean, listenDeviceId, listenSpaceId)
                        } catch (e: Exception) {
                            CrashReport.postCatchedException(e)
                            e.printStackTrace()
                        }
                    }
                }
            }
        }
    }

    /**
     * Called from the IO receive loop, so all UI work goes through runOnUiThread. With no spaceId
     * (device QR), an unbound device gets one doDevice call per IP. With a spaceId, each IP gets a
     * doSpaceAddUser call; for example, a reply with two ips and spaceId "s1" issues two requests.
     * Loading is dismissed here only in the toast branches.
     */
    fun operateDeviceInfo(
        deviceBeanInfo: DeviceBeanQrcodeInfo, deviceId: String, spaceId: String?
    ) {
        if (deviceBeanInfo.device_id == deviceId) {
            // A null or empty ips list ends the flow with a toast and dismisses the loading
            // dialog.
            if (deviceBeanInfo.ips == null || (deviceBeanInfo.ips != null && deviceBeanInfo.ips.isEmpty())) {
                runOnUiThread {
                    showToast("ip地址为空")
                    dismissLoading()
                }
                return
            } else {
                if (spaceId == null) {
                    if (deviceBeanInfo.is_bound) {
                        runOnUiThread {
                            showToast("设备已经绑定")
                            dismissLoading()
                        }
                        return
                    } else {
                        deviceBeanInfo.ips.forEach {
                            LoggerUtils.d("ip地址为：$it")
                            mDeviceShowToast = true
                            mDeviceViewModel.doDevice(deviceBeanInfo.device_id, it)
                        }
                    }
                } else {
                    deviceBeanInfo.ips.forEach {
                        LoggerUtils.d("ip地址为：$it")
                        mSpaceAddUser = true
                        mDeviceSpaceViewModel.doSpaceAddUser(deviceBeanInfo.device_id, spaceId, it)
                    }
                }
            }
        }
    }


    private fun closeDatagramSocket() {
        // The flag is cleared before closing, so the exception thrown out of the blocked receive
        // lets the loop exit; nulling the socket lets a later listener bind a new one.
        isStartListener = false
        receiveDatagramSocket?.close()
        receiveDatagramSocket = null
    }

    override fun onPermissionsGranted(requestCode: Int, perms: MutableList<String>) {
        // The scanner is created only for request code 0 when the granted list holds storage read,
        // storage write and camera together.
        if (requestCode == 0 && perms.isNotEmpty() && (perms.contains(Manifest.permission.READ_EXTERNAL_STORAGE)
                    && perms.contains(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    && perms.contains(Manifest.permission.CAMERA))
        ) {
            redirectTo()
        }
    }


}

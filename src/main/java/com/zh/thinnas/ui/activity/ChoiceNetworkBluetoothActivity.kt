/*
 * Sets up a connected Bluetooth device's wifi over a Bluetooth link, sending plain-text commands
 * and showing the networks the device reports. initData reads the device from the intent, builds
 * the list adapter, gets the Connection and registers as observer. A pull-to-refresh calls
 * firstData to send the list command. Replies reach onRead, collect in mStringBuffer and are
 * turned into list or status updates by paraseData, with mNetWorkType allowing one command at a
 * time. Tapping a network opens the password screen, whose result goes through onActivityResult to
 * connectDeviceWifi, and onDestroy undoes the observer and connection setup.
 */
package com.zh.thinnas.ui.activity

import com.zh.thinnas.utils.findViewById
import android.app.Activity
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.content.Context
import android.content.Intent
import android.text.InputType
import android.text.TextUtils
import android.view.Gravity
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.OrientationHelper
import androidx.recyclerview.widget.RecyclerView
import com.alibaba.fastjson.JSON
import com.badoo.mobile.util.WeakHandler
import com.orhanobut.dialogplus.DialogPlus
import com.orhanobut.dialogplus.ViewHolder
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.scwang.smart.refresh.layout.listener.OnRefreshListener
import com.tencent.bugly.crashreport.CrashReport
import com.zh.thinnas.R
import com.zh.thinnas.base.BaseActivity
import com.zh.thinnas.bluetooth.BTManager
import com.zh.thinnas.bluetooth.Connection
import com.zh.thinnas.bluetooth.EventObserver
import com.zh.thinnas.db.bean.DeviceWifi
import com.zh.thinnas.db.bean.DeviceWifiStatus
import com.zh.thinnas.extension.coroutineHandData
import com.zh.thinnas.extension.coroutineHandDataDelay
import com.zh.thinnas.extension.coroutineHandDataMain
import com.zh.thinnas.extension.showToast
import com.zh.thinnas.mvp.model.bean.DeviceWifiEntity
import com.zh.thinnas.mvp.model.bean.LoadingStyle
import com.zh.thinnas.ui.adapter.ChoiceDeviceWifiAdapter
import com.zh.thinnas.utils.LoggerUtils
import com.zh.thinnas.view.MultipleStatusView
import com.zh.thinnas.view.recyclerview.WrapContentLinearLayoutManager
import java.util.Collections

class ChoiceNetworkBluetoothActivity : BaseActivity(), EventObserver {

    /**
     * The same list object is handed to the adapter in initData, so paraseData changes it in place
     * (clear, addAll, flag updates) and then calls notifyDataSetChanged rather than giving the
     * adapter a new list.
     */
    private val mDatas = Collections.synchronizedList(mutableListOf<DeviceWifi>())

    private var adapter: ChoiceDeviceWifiAdapter? = null

    companion object {
        /**
         * The BluetoothDevice is Parcelable and goes under the "DATA" key, which initData reads
         * back with getParcelableExtra; without it the screen sets up no connection.
         */
        fun startActivity(context: Context, device: BluetoothDevice) {
            val intent = Intent(context, ChoiceNetworkBluetoothActivity::class.java)
            intent.putExtra("DATA", device)
            context.startActivity(intent)
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_choice_network_bluetooth
    }

    private lateinit var iv_back: ImageView
    private lateinit var mRecyclerView_network: RecyclerView
    private lateinit var tv_header_title: TextView
    private lateinit var multipleStatusView: MultipleStatusView
    private lateinit var mRefreshLayout: SmartRefreshLayout
    private var bluetoothDevice: BluetoothDevice? = null
    private val handler = WeakHandler()
    private var connection: Connection? = null
    /**
     * The codes 0 to 4 record which command's reply is awaited; onRead and paraseData branch on
     * them to decide how to treat incoming bytes.
     */
    private var NETWORKTYPE_DEFAULT: Int = 0//默认无操作
    private val NETWORKTYPE_STATUS: Int = 1//获取wifi连接状态
    private val NETWORKTYPE_DISCONNECT: Int = 2//Wifi断开
    private val NETWORKTYPE_CONNECT: Int = 3//Wifi连接
    private val NETWORKTYPE_LIST: Int = 4//wifi列表
    /**
     * mNetWorkType works as a one-command-at-a-time gate. A command is only sent while it is
     * NETWORKTYPE_DEFAULT, and it goes back to default only in paraseData, after a parse, a
     * parse failure or a list timer that found no data.
     */
    private var mNetWorkType: Int = NETWORKTYPE_DEFAULT
    //接受指令延迟
    private var mDelayTime = 5000L
    //数据缓冲区
    private val mStringBuffer = StringBuffer()
    /**
     * Set when a list row is tapped, so onActivityResult knows which network the returned password
     * belongs to.
     */
    private var mCurrentData: DeviceWifi? = null

    override fun initData() {

        iv_back = findViewById(R.id.iv_back)
        tv_header_title = findViewById(R.id.tv_header_title)
        mRecyclerView_network = findViewById(R.id.mRecyclerView_network)
        multipleStatusView = findViewById(R.id.multipleStatusView)
        mRefreshLayout = findViewById(R.id.mRefreshLayout)

        iv_back.setOnClickListener {
            finish()
        }

        tv_header_title.setText("WiFi设置")

        intent?.apply {
            bluetoothDevice = getParcelableExtra("DATA")
        }
        // Without a device, initData returns before the adapter, the Bluetooth connection, the
        // refresh listener and the 15-second timeout are set up.
        if (bluetoothDevice == null) {
            return
        }
        // Hands the views to the base class fields; paraseData closes the refresh spinner through
        // mSmartRefreshLayout, so both must be set before any reply is parsed.
        mLayoutStatusView = multipleStatusView
        mSmartRefreshLayout = mRefreshLayout

        adapter = ChoiceDeviceWifiAdapter(this@ChoiceNetworkBluetoothActivity, mDatas)
        adapter?.apply {
            setOnItemClickListener(object : ChoiceDeviceWifiAdapter.ItemClickListener {
                override fun onItemClick(data: DeviceWifi, position: Int) {
                    mCurrentData = data
                    // Request code 1 must match the check in onActivityResult, or the returned
                    // password is ignored.
                    startActivityForResult(
                        Intent(
                            this@ChoiceNetworkBluetoothActivity,
                            ChoiceNetworkBluetoothPasswordActivity::class.java
                        ), 1
                    )
                }

            })

        }
        mLayoutStatusView?.showLoading()
        mRecyclerView_network.adapter = adapter
        mRecyclerView_network.layoutManager = linearLayoutManager
        mRecyclerView_network.itemAnimator = DefaultItemAnimator()
        if (bluetoothDevice != null) {
            bluetoothDevice?.also {
                // Registering the observer routes onRead, onConnectionStateChanged and
                // onBluetoothAdapterStateChanged to this activity; onDestroy unregisters it and
                // disconnects the same device.
                connection = BTManager.getInstance().getConnection(it)
                BTManager.getInstance().registerObserver(this)
            }
        } else {
            showToast("数据异常")
            finish()
        }

        mRefreshLayout.setOnRefreshListener(OnRefreshListener {
            // firstData only sends the list command while mNetWorkType is default; during another
            // command it shows a wait toast and the list is not reloaded.
            finishRefresh(5000)
            firstData()
        })

        // 15000 ms watchdog, three times the 5000 ms list timer: if no network has been listed by
        // then, the screen reports failure and closes.
        coroutineHandDataDelay(this, this, {
            if (mDatas.isEmpty()) {
                showToast("获取数据失败")
                finish()
            }
        }, 15000)

    }

    override fun firstData() {
        super.firstData()
        deviceSearchWifi()
    }

    /**
     * 检测蓝牙是否连接
     */
    private fun checkIsConnect(): Boolean {
        // A null connection counts as not connected, so every command path falls into the toast.
        val isConnect = connection?.isConnected() ?: false
        if (!isConnect) {
            showToast("连接已失效...")
        }
        return isConnect
    }

    private fun showConnectStatus() {

        // Here and in deviceSearchWifi a lost connection closes the screen; connectDeviceWifi and
        // disconnectDeviceWifi only show the toast.
        if (checkIsConnect()) {

            if (mNetWorkType == NETWORKTYPE_DEFAULT) {
                // Clearing first keeps leftover bytes from an earlier reply out of this one, which
                // would otherwise stop the buffer from ever forming a valid JSON object in onRead.
                mStringBuffer.setLength(0)
                mNetWorkType = NETWORKTYPE_STATUS
                showLoading(msg = "正在获取wifi状态...", loadingStyle = LoadingStyle.DialogStyle)
                // Each command is one newline-terminated text line written as bytes.
                connection?.write(null, "wifi status\n".toByteArray(), null)
                LoggerUtils.d("蓝牙发送指令：wifi status\n")
            } else {
                showToast("请稍等...")
            }

        } else {
            finish()
        }

    }

    /**
     * 获取wifi列表
     */
    private fun deviceSearchWifi() {
        if (checkIsConnect()) {

            if (mNetWorkType == NETWORKTYPE_DEFAULT) {
                mStringBuffer.setLength(0)
                mNetWorkType = NETWORKTYPE_LIST
                showLoading(loadingStyle = LoadingStyle.DialogStyle)
                connection?.write(null, "list wifi ap\n".toByteArray(), null)
                LoggerUtils.d("蓝牙发送指令：list wifi ap\n")

                // Waits mDelayTime (5000 ms) for all list chunks to collect before parsing them.
                // The state is back at default afterwards, so list data arriving later is
                // dropped by onRead.
                coroutineHandDataDelay(this, this, {
                    paraseData()
                }, mDelayTime)

            } else {
                showToast("请稍等...")
            }

        } else {
            finish()
        }

    }

    /**
     * 设备连接wifi
     * @param data DeviceWifi
     */
    private fun connectDeviceWifi(data: DeviceWifi, password: String) {
        if (checkIsConnect()) {

            if (mNetWorkType == NETWORKTYPE_DEFAULT) {
                mStringBuffer.setLength(0)
                mNetWorkType = NETWORKTYPE_CONNECT
                showLoading(
                    msg = "设备正在连接${data.getSsid()}...",
                    loadingStyle = LoadingStyle.DialogStyle
                )
                // The SSID and password are sent in one line, joined by the literal separator
                // shown; the log line below masks the password.
                connection?.write(
                    null,
                    "connect wifi ${data.getSsid()}<158047>${password}\n".toByteArray(),
                    null
                )
                LoggerUtils.d("蓝牙发送指令：connect wifi ${data.getSsid()}<158047>******\n")
            } else {
                showToast("请稍等...")
            }
        }
    }

    /**
     * 断开wifi连接
     */
    private fun disConnectDeviceWifi() {
        if (checkIsConnect()) {

            if (mNetWorkType == NETWORKTYPE_DEFAULT) {
                mStringBuffer.setLength(0)
                mNetWorkType = NETWORKTYPE_DISCONNECT
                showLoading(msg = "设备断开中...", loadingStyle = LoadingStyle.DialogStyle)
                connection?.write(null, "disconnect wifi\n".toByteArray(), null)
                LoggerUtils.d("蓝牙发送指令：disconnect wifi\n")
            } else {
                showToast("请稍等...")
            }
        }
    }

    /**
     * 输入密码
     * @param data DeviceWifi
     */
    private fun showTipDialog(data: DeviceWifi) {
        val mDialog: DialogPlus = DialogPlus.newDialog(this@ChoiceNetworkBluetoothActivity)
            .setContentHolder(ViewHolder(R.layout.tip_wireless_intput)).setGravity(Gravity.CENTER)
            .setCancelable(false).setContentWidth(ViewGroup.LayoutParams.MATCH_PARENT)
            .setContentHeight(ViewGroup.LayoutParams.WRAP_CONTENT)
            .setContentBackgroundResource(R.color.transparent).create()

        mDialog?.findViewById<TextView>(R.id.title)?.apply {
            text = "连接wifi${data.getSsid()}"
        }
        val mEditTextPassword = mDialog?.findViewById<EditText>(R.id.et_password_number)

        val mCancel = mDialog?.findViewById<TextView>(R.id.cancel)
        val mImgViewIcEllipse = mDialog?.findViewById<ImageView>(R.id.iv_ecllipse)
        mImgViewIcEllipse?.apply {
            setSelected(false)
            setOnClickListener {
                // Each tap flips the selected state and switches the field between visible and
                // hidden password input, with the icon matching.
                setSelected(!isSelected())
                if (isSelected()) {
                    setImageResource(R.mipmap.icon_wire_selected)
                    mEditTextPassword?.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD or InputType.TYPE_CLASS_TEXT)
                } else {
                    setImageResource(R.mipmap.icon_wire_unselect)
                    mEditTextPassword?.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD or InputType.TYPE_CLASS_TEXT)
                }
                // Puts the cursor back at the end of the typed text after the input type changes.
                mEditTextPassword?.setSelection(mEditTextPassword?.text.toString().length)
            }
        }
        mCancel?.setOnClickListener {
            mDialog.dismiss()
        }

        mDialog?.findViewById<TextView>(R.id.sure)?.setOnClickListener {
            val mPassword = mEditTextPassword?.text.toString()
            // An empty password keeps the dialog open with a toast; otherwise the connect command
            // is sent and the dialog closes.
            if (TextUtils.isEmpty(mPassword)) {
                showToast("请输入密码")
            } else {
                connectDeviceWifi(data, mPassword)
                mDialog.dismiss()
            }
        }
        mDialog?.show()

    }

    override fun onDestroy() {
        super.onDestroy()
        // The observer is removed before the connection is torn down, so no reply or state
        // callback reaches the finishing activity; pending handler messages are cleared last.
        BTManager.getInstance().unregisterObserver(this)
        bluetoothDevice?.also {
            BTManager.getInstance().disconnectConnection(it)
        }
        connection?.release()
        handler?.removeCallbacksAndMessages(null)
    }

    /**
     * List replies can arrive in several chunks, so they are only buffered here and parsed once
     * the timer from deviceSearchWifi fires. Status, connect and disconnect replies are parsed
     * once the chunks so far make a complete JSON object.
     */
    override fun onRead(device: BluetoothDevice, value: ByteArray) {
        LoggerUtils.d("蓝牙读取到的返回数据 ${String(value)}")
        when (mNetWorkType) {
            // Example: chunks {"wifiInfo":{"sta and tus":"connected"}} arrive; after the first the
            // buffer is not a valid object and nothing happens, after the second it is, and
            // paraseData runs.
            NETWORKTYPE_DISCONNECT, NETWORKTYPE_CONNECT, NETWORKTYPE_STATUS -> {//WIFI连接或断开，获取WIFI状态
                mStringBuffer.append(String(value))
                if (JSON.isValidObject(mStringBuffer.toString())) paraseData()
            }
            NETWORKTYPE_LIST -> {//Wifi列表
                mStringBuffer.append(String(value))
            }
            else -> {

            }
        }
    }

    /**
     * With an empty buffer, nothing is parsed and mNetWorkType keeps its value, except after a list
     * command, which goes back to default. The loading dialog and the refresh spinner are still
     * closed either way.
     */
    private fun paraseData() {

        try {
            if (!TextUtils.isEmpty(mStringBuffer)) {
                when (mNetWorkType) {
                    NETWORKTYPE_DISCONNECT, NETWORKTYPE_CONNECT, NETWORKTYPE_STATUS -> {
                        // Reset before parsing so that, parsed or not, the next command is
                        // allowed; the catch block resets it as well.
                        mNetWorkType = NETWORKTYPE_DEFAULT
                        val mData = JSON.parseObject(
                            mStringBuffer.toString(),
                            DeviceWifiStatus::class.java
                        )
                        // A reply without wifiInfo throws here and ends in the parse-failure
                        // toast; a status other than "disconnected" or "connected" shows nothing.
                        if (mData.wifiInfo.status == "disconnected") {
                            showToast("wifi连接失败")
                        } else if (mData.wifiInfo.status == "connected") {
                            showToast("设备当前连接wifi：${mData.wifiInfo.ssid}")
                            // The first block marks only rows whose SSID equals the reported one
                            // as connected and clears the rest; the second block refreshes the
                            // list afterwards.
                            coroutineHandData(this, this, {
                                mDatas.forEach {
                                    it.setConnect(it.getSsid() == mData.wifiInfo.ssid)
                                }

                            }, {
                                adapter?.notifyDataSetChanged()
                            })

                        }
                    }
                    NETWORKTYPE_LIST -> {
                        // Going back to default before showConnectStatus at the end of this branch
                        // is needed, or the status command would be refused with the wait toast.
                        mNetWorkType = NETWORKTYPE_DEFAULT
                        LoggerUtils.d("解码蓝牙返回的数据json ：$mStringBuffer")
                        val entity = JSON.parseObject(
                            mStringBuffer.toString(),
                            DeviceWifiEntity::class.java
                        )
                        // Clearing first makes each refresh replace the list; a null entity or
                        // null items leaves it empty and the empty view is shown.
                        mDatas.clear()
                        entity?.items?.also {
                            mDatas.addAll(it)
                        }
                        if (mDatas.isEmpty()) {
                            mLayoutStatusView?.showEmpty()
                        } else {
                            mLayoutStatusView?.showContent()
                            adapter?.notifyDataSetChanged()
                        }
                        //默认加载一次当前连接信息
                        showConnectStatus()

                    }
                    else -> {

                    }
                }
            } else if (mNetWorkType == NETWORKTYPE_LIST) {
                mNetWorkType = NETWORKTYPE_DEFAULT
            }
        } catch (e: Exception) {
            // The exception is reported and printed, then the gate is reopened so the user can
            // retry.
            CrashReport.postCatchedException(e)
            e.printStackTrace()
            mNetWorkType = NETWORKTYPE_DEFAULT
            showToast("数据解析失败")
        }

        // Runs on every path, including empty buffer and parse failure, so the loading dialog and
        // refresh spinner never stay open after a parse attempt.
        dismissLoading()
        mSmartRefreshLayout?.finishRefresh()

    }

    override fun onBluetoothAdapterStateChanged(state: Int) {
        super.onBluetoothAdapterStateChanged(state)
        // Turning the Bluetooth adapter off ends the screen, since no command can reach the device
        // any more.
        if (state == BluetoothAdapter.STATE_OFF) {
            showToast("权限已关闭")
            finish()
        }
    }

    override fun onConnectionStateChanged(device: BluetoothDevice, state: Int) {
        //断开提示
        coroutineHandDataMain(this, this, {
            // Any connection state other than 4 is treated as a lost link and closes the screen,
            // on the main-thread block of coroutineHandDataMain.
            if (state != 4) {
                showToast("连接已断开")
                finish()
            }

        })

    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // runCatching swallows any exception thrown while handling the result, so a failure here
        // leaves the screen as it was.
        runCatching {
            if (requestCode == 1) {
                if (resultCode == Activity.RESULT_OK) {
                    data?.also {
                        // The password screen returns the password as the "RESULT" string extra;
                        // it is paired with mCurrentData from the tapped row.
                        val result = it.getStringExtra("RESULT")

                        if (TextUtils.isEmpty(result)) {
                            showToast("密码为空")
                        } else {
                            result?.also {
                                mCurrentData?.also {
                                    connectDeviceWifi(it, result)
                                }

                            }

                        }
                    }


                }
            }
        }

    }


    /**
     * Created on first access, which is the layoutManager assignment in initData.
     */
    private val linearLayoutManager: WrapContentLinearLayoutManager by lazy {
        WrapContentLinearLayoutManager(this, OrientationHelper.VERTICAL, false)
    }


}

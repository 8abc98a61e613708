/*
 * Lets the user scan for Bluetooth devices, pick one, connect to it, and then hands the connected
 * device to ChoiceNetworkBluetoothActivity. firstData starts the chain: it checks that GPS
 * location is on, sending the user to location settings if needed, and then runs the Bluetooth
 * permission check. After that it clears both lists, starts a discovery scan that is stopped 60
 * seconds later, and loads the bonded devices. Named devices found by the scan arrive through
 * discoveryListener into mDatas, bonded devices go into mPairedDatas, and each list backs its own
 * RecyclerView adapter. A tap on either list calls connectDevice, and the activity, registered
 * with BTManager as an EventObserver, turns connection state callbacks into loading dialogs.
 */
package com.zh.thinnas.ui.activity

import android.Manifest
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.content.Context
import android.content.Intent
import android.location.LocationManager
import android.provider.Settings
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView

import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.RecyclerView

import com.badoo.mobile.util.WeakHandler
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.zh.thinnas.R
import com.zh.thinnas.base.BaseActivity
import com.zh.thinnas.bluetooth.BTManager
import com.zh.thinnas.bluetooth.Connection
import com.zh.thinnas.bluetooth.DiscoveryListener
import com.zh.thinnas.bluetooth.EventObserver
import com.zh.thinnas.extension.coroutineHandDataDelay
import com.zh.thinnas.extension.coroutineHandDataMain
import com.zh.thinnas.extension.showToast
import com.zh.thinnas.mvp.model.bean.LoadingStyle
import com.zh.thinnas.ui.adapter.BlueToothAdapter
import com.zh.thinnas.ui.adapter.PairedToothAdapter
import com.zh.thinnas.utils.LoggerUtils
import com.zh.thinnas.utils.PermissionUtil
import com.zh.thinnas.view.MultipleStatusView
import com.zh.thinnas.view.recyclerview.WrapContentLinearLayoutManager

import java.util.Collections

class BluetoothActivity : BaseActivity(), EventObserver {
    var mBlueToothAdapter: BlueToothAdapter? = null
    var mPairedAdapter: PairedToothAdapter? = null
    /**
     * Devices found by the current scan, backing mBlueToothAdapter; the synchronized wrapper
     * serializes each single add, clear or contains call, and the list is emptied at the start of
     * every scan.
     */
    var mDatas: MutableList<BluetoothDevice> = Collections.synchronizedList(mutableListOf())
    /**
     * Bonded devices shown in the paired list; the collapse toggle trims this list in place and
     * later refills it from BTManager.bondDevices, so it does not always hold every bonded device.
     */
    var mPairedDatas: MutableList<BluetoothDevice> = Collections.synchronizedList(mutableListOf())
    private val handler = WeakHandler()
    /**
     * Last connection chosen or created by connectDevice, kept so a later tap on the same device
     * can reuse it.
     */
    private var connection: Connection? = null

    private lateinit var iv_back: ImageView
    private lateinit var tv_header_title: TextView
    private lateinit var mRecyclerView_can_use: RecyclerView
    private lateinit var mRecyclerView_paired: RecyclerView
    private lateinit var multipleStatusView: MultipleStatusView
    private lateinit var mRefreshLayout: SmartRefreshLayout
    private lateinit var iv_collipse: ImageView
    private lateinit var iv_refresh: ImageView
    lateinit var progress: ProgressBar
    lateinit var tv_search: TextView

    override fun getLayoutId(): Int {
        return R.layout.activity_bluetooth
    }

    override fun initData() {
        iv_back = findViewById(R.id.iv_back)
        tv_header_title = findViewById(R.id.tv_header_title)
        mRecyclerView_can_use = findViewById(R.id.mRecyclerView_can_use)
        mRecyclerView_paired = findViewById(R.id.mRecyclerView_paired)
        multipleStatusView = findViewById(R.id.multipleStatusView)
        mRefreshLayout = findViewById(R.id.mRefreshLayout)
        iv_collipse = findViewById(R.id.iv_collipse)
        iv_refresh = findViewById(R.id.iv_refresh)
        progress = findViewById(R.id.progress)
        tv_search = findViewById(R.id.tv_search)

        iv_back.setOnClickListener {
            finish()
        }

        tv_header_title.text = "WIFI配置"
        mLayoutStatusView = multipleStatusView
        mSmartRefreshLayout = mRefreshLayout
        mBlueToothAdapter = BlueToothAdapter(this, mDatas).apply {
            setOnItemClickListener(object : BlueToothAdapter.ItemClickListener {
                override fun onItemClick(data: BluetoothDevice, position: Int) {
                    connectDevice(data)
                }
            })
        }
        mRecyclerView_can_use.adapter = mBlueToothAdapter
        mRecyclerView_can_use.layoutManager = WrapContentLinearLayoutManager(this, RecyclerView.VERTICAL, false)
        mRecyclerView_can_use.itemAnimator = DefaultItemAnimator()

        mPairedAdapter = PairedToothAdapter(this, mPairedDatas).apply {
            setOnItemClickListener(object : PairedToothAdapter.ItemClickListener {
                override fun onItemClick(data: BluetoothDevice, position: Int) {
                    connectDevice(data)
                }

                override fun onRemoveClick(data: BluetoothDevice, position: Int) {
                    // The row is removed only when BTManager reports the bond as removed; on
                    // failure the list is left unchanged and a toast is shown.
                    if (BTManager.getInstance().removeBond(data.address)) {
                        mPairedAdapter?.removeAt(position)
                    } else {
                        showToast("移除配对失败")
                    }
                }
            })
        }
        mRecyclerView_paired.adapter = mPairedAdapter
        mRecyclerView_paired.layoutManager = WrapContentLinearLayoutManager(this, RecyclerView.VERTICAL, false)
        mRecyclerView_paired.itemAnimator = DefaultItemAnimator()
        iv_collipse.isSelected = false
        // Selected means collapsed: with more than 3 paired devices the list is cut to the first 3
        // (for example, 5 devices leave 3), and with 3 or fewer it is emptied. Unselecting reloads
        // every bonded device from BTManager. runCatching swallows any exception thrown along the
        // way.
        iv_collipse.setOnClickListener {
            kotlin.runCatching {
                iv_collipse.isSelected = !iv_collipse.isSelected
                if (iv_collipse.isSelected) {
                    if (mPairedDatas.size > 3) {
                        val subList = mPairedDatas.take(3)
                        mPairedDatas.clear()
                        mPairedDatas.addAll(subList)
                    } else {
                        mPairedDatas.clear()
                    }
                    mPairedAdapter?.notifyDataSetChanged()
                    iv_collipse.setImageResource(R.mipmap.icon_pull_up)
                } else {
                    mPairedDatas.clear()
                    mPairedDatas.addAll(BTManager.getInstance().bondDevices)
                    iv_collipse.setImageResource(R.mipmap.icon_pull_down)
                    mPairedAdapter?.notifyDataSetChanged()
                }
            }
        }

        // Refresh does nothing until BTManager is initialized; with Bluetooth off it asks the
        // system to enable it instead of scanning, and onBluetoothAdapterStateChanged starts a
        // scan when it is told STATE_ON.
        iv_refresh.setOnClickListener {
            if (BTManager.getInstance().isInitialized) {
                if (BTManager.getInstance().isBluetoothOn) {
                    firstData()
                } else {
                    startActivity(Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE))
                }
            }
        }

        // The observer is unregistered in onDestroy; the discovery listener feeds mDatas while the
        // screen is open.
        BTManager.getInstance().registerObserver(this)
        BTManager.getInstance().addDiscoveryListener(discoveryListener)
    }

    /**
     * Shows the busy icon for 1.5 seconds as feedback only; the icon change does not wait for the
     * scan itself.
     */
    private fun loadingDelay() {
        iv_refresh.setImageResource(R.drawable.icon_bluetooth_logining)
        coroutineHandDataDelay(this, {
            iv_refresh.setImageResource(R.mipmap.icon_bluetooth_refresh)
        }, 1500)
    }

    /**
     * Blue discovery listener.
     */
    private val discoveryListener: DiscoveryListener = object : DiscoveryListener {
        // Both start and stop only invalidate the options menu so it is rebuilt for the new scan
        // state.
        override fun onDiscoveryStart() {
            this@BluetoothActivity.invalidateOptionsMenu()
        }

        override fun onDiscoveryStop() {
            this@BluetoothActivity.invalidateOptionsMenu()
        }

        override fun onDiscoveryError(errorCode: Int, errorMsg: String) {
            // Only error code 2 is shown to the user; every other code is ignored silently.
            if (errorCode == 2) {
                showToast("搜索出错：$errorCode")
            }
        }

        override fun onDeviceFound(device: BluetoothDevice, rssi: Int) {
            // Devices with an empty or null name are skipped, and contains uses BluetoothDevice
            // equality, which compares addresses, so a device reported twice is listed once.
            if (!TextUtils.isEmpty(device.name) && !mDatas.contains(device)) {
                mDatas.add(device)
                mBlueToothAdapter?.notifyDataSetChanged()
            }
        }
    }

    @Synchronized
    private fun connectDevice(data: BluetoothDevice) {
        connection = BTManager.getInstance().getConnection(data)
        if (connection != null) {
            // 4: already connected, reuse the existing connection
            if (connection != null && connection?.state != 4) {
                connection = BTManager.getInstance().createConnection(data, this)
            }
        } else {
            connection = BTManager.getInstance().createConnection(data, this)
        }
        if (connection == null) {
            showToast("蓝牙启动失败")
            return
        }
        showLoading("开始连接蓝牙", LoadingStyle.DialogStyle)
        connection?.connect(null, null)
    }

    /**
     * Resets the refresh icon and starts the location service and permission check.
     */
    override fun firstData() {
        loadingDelay()
        localService()
    }

    /**
     * Everything runs inside the callback handed to PermissionUtil.checkBluetoothPermission, after
     * a 2 second delay. With Bluetooth on it rebuilds both lists and scans; with Bluetooth off it
     * calls bluetoothOpen instead and does not scan.
     */
    private fun checkBluetoothPermission() {
        PermissionUtil.checkBluetoothPermission(this) {
            coroutineHandDataDelay(this, {
                if (BTManager.getInstance().isBluetoothOn) {
                    // The found list is emptied before startDiscovery so results of the new scan
                    // do not mix with old ones, and the paired list is reset to every bonded
                    // device even if the collapse toggle is selected.
                    mDatas.clear()
                    mPairedDatas.clear()
                    mBlueToothAdapter?.notifyDataSetChanged()
                    BTManager.getInstance().startDiscovery()
                    mPairedDatas.addAll(BTManager.getInstance().bondDevices)
                    mPairedAdapter?.notifyDataSetChanged()
                    progress.visibility = View.VISIBLE
                    tv_search.text = "正在搜索…"
                    // Ends the scan 60 seconds later and marks the search done; if the user leaves
                    // first, onPause also stops discovery.
                    coroutineHandDataDelay(this, {
                        if (BTManager.getInstance().isInitialized) {
                            BTManager.getInstance().stopDiscovery()
                        }
                        progress.visibility = View.GONE
                        tv_search.text = "搜索完成"
                    }, 60000)
                } else {
                    BTManager.getInstance().bluetoothOpen()
                }
            }, 2000)
        }
    }

    /**
     * 手机是否开启位置服务，如果没有开启那么所有app将不能使用定位功能
     */
    private fun localService() {
        // Only the GPS provider is checked. When it is off and a settings screen can handle the
        // intent, the answer returns to onActivityResult with request code 2; when nothing can
        // handle it, the permission check runs anyway.
        val locationManager = getSystemService(Context.LOCATION_SERVICE) as LocationManager
        val ok = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
        if (ok) {
            checkBluetoothPermission()
        } else {
            val intent = Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS)
            val componentName = intent.resolveActivity(packageManager)
            if (componentName != null) {
                startActivityForResult(intent, 2)
            } else {
                checkBluetoothPermission()
            }
        }
    }

    override fun onPause() {
        super.onPause()
        // The isInitialized guard keeps stopDiscovery from being called on a manager that is not
        // ready; leaving the screen ends any running scan.
        if (BTManager.getInstance().isInitialized) {
            BTManager.getInstance().stopDiscovery()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Request code 2 is the location settings screen opened by localService; GPS is checked
        // again because the user may come back without turning it on.
        when (requestCode) {
            2 -> {
                val locationManager = getSystemService(Context.LOCATION_SERVICE) as LocationManager
                val ok = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                if (ok) {
                    checkBluetoothPermission()
                } else {
                    showToast("请先打开定位服务")
                }
            }
            else -> {
            }
        }
    }

    override fun onPermissionsGranted(requestCode: Int, perms: MutableList<String>) {
        // A scan starts only for request code 0 when the granted list holds both location
        // permissions and BLUETOOTH_ADMIN; any other grant shows a toast instead.
        if (requestCode == 0 && perms.isNotEmpty()
            && perms.contains(Manifest.permission.ACCESS_COARSE_LOCATION)
            && perms.contains(Manifest.permission.ACCESS_FINE_LOCATION)
            && perms.contains(Manifest.permission.BLUETOOTH_ADMIN)
        ) {
            firstData()
        } else {
            showToast("请先开启权限")
        }
    }

    /**
     * STATE_ON reruns the whole firstData chain, so a scan follows the adapter being switched on;
     * STATE_OFF only shows a toast.
     */
    override fun onBluetoothAdapterStateChanged(state: Int) {
        super.onBluetoothAdapterStateChanged(state)
        when (state) {
            BluetoothAdapter.STATE_ON -> {
                showToast("权限已开启")
                firstData()
            }
            BluetoothAdapter.STATE_OFF -> {
                showToast("权限已关闭")
            }
            else -> {
            }
        }
    }

    /**
     * Guards against opening the network selection screen more than once per successful connection.
     */
    var flag = true
    /**
     * The body is passed to coroutineHandDataMain. Every state except 4 resets flag, so after a
     * drop or a new attempt the next state 4 opens ChoiceNetworkBluetoothActivity again, while
     * repeated 4s in a row open it only once.
     */
    override fun onConnectionStateChanged(device: BluetoothDevice, state: Int) {
        coroutineHandDataMain(this) {
            when (state) {
                0 -> {
                    flag = true
                    LoggerUtils.d("蓝牙连接状态:连接断开")
                    // showLoading followed at once by dismissLoading sets the dialog text and then
                    // closes the dialog, so end states leave no dialog open.
                    showLoading("连接断开", LoadingStyle.DialogStyle)
                    dismissLoading()
                }
                1 -> {
                    flag = true
                    LoggerUtils.d("蓝牙连接状态:连接中")
                    showLoading("连接中", LoadingStyle.DialogStyle)
                }
                2 -> {
                    flag = true
                    LoggerUtils.d("蓝牙连接状态:配对中")
                    showLoading("配对中", LoadingStyle.DialogStyle)
                }
                3 -> {
                    flag = true
                    LoggerUtils.d("蓝牙连接状态:配对成功")
                    showLoading("配对成功", LoadingStyle.DialogStyle)
                }
                4 -> {
                    LoggerUtils.d("蓝牙连接状态:连接成功")
                    showLoading("连接成功", LoadingStyle.DialogStyle)
                    dismissLoading()
                    if (flag) {
                        flag = false
                        ChoiceNetworkBluetoothActivity.startActivity(this@BluetoothActivity, device)
                    }
                }
                5 -> {
                    flag = true
                    LoggerUtils.d("蓝牙连接状态:连接已销毁")
                    showLoading("连接已销毁", LoadingStyle.DialogStyle)
                    dismissLoading()
                }
                else -> {
                    flag = true
                    LoggerUtils.d("蓝牙连接状态:$state")
                    dismissLoading()
                }
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Clears anything pending on the handler, then stops observing BTManager before calling
        // destroy on the shared instance.
        handler.removeCallbacksAndMessages(null)
        BTManager.getInstance().unregisterObserver(this)
        BTManager.getInstance().destroy()
    }
}

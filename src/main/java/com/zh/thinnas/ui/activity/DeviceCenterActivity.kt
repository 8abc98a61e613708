/*
 * Shows management rows for a single NAS device passed in through the intent. The flow is: read
 * the DeviceBean, then log in to the NAS or reuse its session, then fetch disk info. The result is
 * stored in the shared UrlConstant.deviceDiskInfo LiveData, and its observer fills the name,
 * combination, disk, U disk and firmware rows. Row clicks open sub-screens and post sticky
 * EventBus events carrying the raid list or a filtered disk list. Shutdown and restart first
 * verify a password through PingViewModel and only then call DeviceViewModel.
 */
package com.zh.thinnas.ui.activity

import android.content.Context
import android.content.Intent
import android.text.TextUtils
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.ViewModelProvider
import com.zh.thinnas.R
import com.zh.thinnas.base.BaseActivity
import com.zh.thinnas.constant.UrlConstant
import com.zh.thinnas.db.bean.RaidInfoBusBean
import com.zh.thinnas.extension.showToast
import com.zh.thinnas.model.DeviceBean
import com.zh.thinnas.model.DeviceDiskBusBean
import com.zh.thinnas.mvp.model.bean.EncryPasswordToNAS
import com.zh.thinnas.mvp.model.bean.LoadingStyle
import com.zh.thinnas.mvvm.VmState
import com.zh.thinnas.ui.viewmodel.DeviceViewModel
import com.zh.thinnas.ui.viewmodel.DiskViewModel
import com.zh.thinnas.ui.viewmodel.PingViewModel
import com.zh.thinnas.utils.Base64Utils
import com.zh.thinnas.utils.DialogTipUtil
import com.zh.thinnas.utils.TimeUtils
import com.zh.thinnas.utils.TipInterface
import com.zh.thinnas.view.MultipleStatusView
import org.greenrobot.eventbus.EventBus

/**
 * 设备管理
 */
class DeviceCenterActivity : BaseActivity() {
    private lateinit var iv_back: ImageView
    private lateinit var iv_network_switch: ImageView
    private lateinit var tv_header_title: TextView
    private lateinit var tv_device_name_des: TextView
    private lateinit var tv_combination_des: TextView
    private lateinit var tv_disk_array_des: TextView
    private lateinit var tv_u_disk_des: TextView
    private lateinit var tv_firmware_des: TextView
    private lateinit var multipleStatusView: MultipleStatusView
    private lateinit var cl_device_name: ConstraintLayout
    private lateinit var cl_combination: ConstraintLayout//组合管理
    private lateinit var cl_disk_array: ConstraintLayout//盘阵
    private lateinit var cl_u_disk: ConstraintLayout//U盘
    private lateinit var cl_turn_off: ConstraintLayout//关机
    private lateinit var cl_restart: ConstraintLayout//重启
    private lateinit var cl_firmware: ConstraintLayout//固件版本

    private var mDeviceBean: DeviceBean? = null
    /**
     * Disks whose serial equals this marker are counted as U disks, and every other disk counts as
     * part of the disk array. The row counts and both disk-list clicks split the list the same
     * way.
     */
    private val USB_DISK = "USBDISK"


    /**
     * The view models are created lazily on first access and scoped to this activity through
     * ViewModelProvider, so each one is shared by all observers registered here.
     */
    private val mDeviceViewModel: DeviceViewModel by lazy {
        ViewModelProvider(this).get(DeviceViewModel::class.java)
    }
    private val mDiskViewModel: DiskViewModel by lazy {
        ViewModelProvider(this).get(DiskViewModel::class.java)
    }
    private val mPingViewModel: PingViewModel by lazy {
        ViewModelProvider(this).get(PingViewModel::class.java)
    }

    companion object {
        /**
         * The device travels as a parcelable extra under the key "DATA". initData reads it back
         * with the same key, so both places must change together.
         */
        fun startActivity(context: Context, deviceBean: DeviceBean) {
            val intent = Intent(context, DeviceCenterActivity::class.java)
            intent.putExtra("DATA", deviceBean)
            context.startActivity(intent)
        }
    }

    override fun getLayoutId(): Int = R.layout.activity_device_center

    override fun initData() {
        iv_back = findViewById(R.id.iv_back)
        tv_header_title = findViewById(R.id.tv_header_title)
        multipleStatusView = findViewById(R.id.multipleStatusView)
        cl_device_name = findViewById(R.id.cl_device_name)
        cl_combination = findViewById(R.id.cl_combination)
        cl_disk_array = findViewById(R.id.cl_disk_array)
        cl_u_disk = findViewById(R.id.cl_u_disk)
        cl_turn_off = findViewById(R.id.cl_turn_off)
        cl_restart = findViewById(R.id.cl_restart)
        iv_network_switch = findViewById(R.id.iv_network_switch)
        cl_firmware = findViewById(R.id.cl_firmware)
        tv_device_name_des = findViewById(R.id.tv_device_name_des)
        tv_combination_des = findViewById(R.id.tv_combination_des)
        tv_disk_array_des = findViewById(R.id.tv_disk_array_des)
        tv_u_disk_des = findViewById(R.id.tv_u_disk_des)
        tv_firmware_des = findViewById(R.id.tv_firmware_des)
        // All views are looked up before the null check below. firstData later calls
        // multipleStatusView even when the extra is missing, so the lookups must stay ahead of
        // that early return.
        val mIntent = intent
        iv_back.setOnClickListener {
            finish()
        }
        tv_header_title.text = "设备管理"
        mLayoutStatusView = multipleStatusView
        // If the extra is absent, the method shows a toast and returns, so no click listeners or
        // LiveData observers are registered. firstData then skips login because mDeviceBean stays
        // null.
        mDeviceBean = mIntent?.getParcelableExtra("DATA")
        if (mDeviceBean == null) {
            showToast("出现错误")
            return
        }
        cl_device_name.setOnClickListener {
            //改名称
            renameDevice()
        }

        cl_combination.setOnClickListener {
            //组合管理
            startActivity(Intent(this, RaidListActivity::class.java))
            // The event is posted as sticky after the screen starts, so the new activity still
            // receives it when it subscribes later. Nothing is posted if disk info has not loaded
            // yet.
            UrlConstant.deviceDiskInfo.value?.let {
                EventBus.getDefault().postSticky(RaidInfoBusBean(it.raid))
            }
        }
        cl_disk_array.setOnClickListener {
            //盘阵管理
            DiskListActivity.startActivity(this, 1)
            // Only non-USB disks are passed to the list opened in mode 1.
            UrlConstant.deviceDiskInfo.value?.let {
                EventBus.getDefault().postSticky(
                    DeviceDiskBusBean(
                        it.disks.filter { disk -> disk.serial != USB_DISK },
                    ),
                )
            }
        }
        cl_u_disk.setOnClickListener {
            //U盘
            DiskListActivity.startActivity(this, 2)
            // The opposite filter from the disk-array click: only disks marked USBDISK are passed
            // to the list opened in mode 2.
            UrlConstant.deviceDiskInfo.value?.let {
                EventBus.getDefault().postSticky(
                    DeviceDiskBusBean(
                        it.disks.filter { disk -> disk.serial == USB_DISK },
                    ),
                )
            }
        }
        cl_turn_off.setOnClickListener {
            //关机
            mDeviceBean?.let {
                // The operation type is written into the shared mDeviceBean and read back in
                // showCheckOperate's callback to decide which command to send.
                it.oprationType = "turn_off"
                showCheckOperate(it)
            }
        }
        cl_restart.setOnClickListener {
            //重启
            mDeviceBean?.let {
                it.oprationType = "restart"
                showCheckOperate(it)
            }
        }
        // The switch is always shown as selected, and tapping it only shows a toast without
        // changing any state.
        iv_network_switch.isSelected = true
        iv_network_switch.setOnClickListener {
            showToast("外网是默认打开,暂时无法关闭")
        }

        cl_firmware.setOnClickListener {
            //固件版本
            UrlConstant.deviceDiskInfo.value?.let {
                val deviceBean = it.deviceBean
                if (deviceBean == null) {
                    showToast("数据出错")
                    return@setOnClickListener
                }
                FirmwareActivity.startActivity(this, deviceBean)
            }
        }
        // A null value switches to the empty state. Otherwise the rows are filled from the value.
        // For example, 5 disks of which 2 are USBDISK show 3 array disks and 2 U disks. An empty
        // raid list shows "未设置" instead of 0.
        UrlConstant.deviceDiskInfo.observe(this) {
            if (it == null) {
                multipleStatusView.showEmpty()
                return@observe
            }
            tv_device_name_des.text = it.dev_name.toString()
            tv_combination_des.text = if (it.raid.size == 0) "未设置" else it.raid.size.toString()
            tv_disk_array_des.text = (it.disks.size - it.disks.filter { disk -> disk.serial == USB_DISK }.size).toString()
            tv_u_disk_des.text = (it.disks.filter { disk -> disk.serial == USB_DISK }.size).toString()
            tv_firmware_des.text = it.local_version.toString()
            multipleStatusView.showContent()
        }
        viewModelObserver()
    }

    private fun viewModelObserver() {
        // On success, the new name is written into the existing deviceDiskInfo value in place
        // rather than by setting a new value. Because the observer above does not run, the name
        // row is updated directly here.
        mDeviceViewModel.mRenameDevice.observe(this) {
            // runCatching swallows any exception thrown while handling a state, so a failure here
            // does not crash the screen.
            runCatching {
                when (it) {
                    is VmState.Loading -> {
                        showLoading(loadingStyle = LoadingStyle.DialogStyle)
                    }
                    is VmState.Success -> {
                        val data = it.data
                        UrlConstant.deviceDiskInfo.value?.let { mValue ->
                            mValue.dev_name = data
                            tv_device_name_des.text = mValue.dev_name.toString()
                        }
                        dismissLoading()
                    }
                    is VmState.Error -> {
                        showToast(it.error.errorMsg)
                        dismissLoading()
                    }
                }
            }
        }
        mDiskViewModel.mDeviceDiskInfo.observe(this) {
            runCatching {
                when (it) {
                    is VmState.Loading -> {
                        showLoading(loadingStyle = LoadingStyle.DialogStyle)
                    }
                    is VmState.Success -> {
                        val data = it.data
                        // The fetched data is tagged with this screen's device and its name before
                        // publishing. Assigning the LiveData value then triggers the row observer,
                        // which shows the content.
                        data.deviceBean = mDeviceBean
                        data.dev_name = mDeviceBean?.devicename
                        UrlConstant.deviceDiskInfo.value = data
                        dismissLoading()
                    }
                    is VmState.Error -> {
                        showToast(it.error.errorMsg)
                        dismissLoading()
                    }
                }
            }
        }
        mDeviceViewModel.mLoginDevice.observe(this) {
            runCatching {
                when (it) {
                    is VmState.Loading -> {
                        showLoading(loadingStyle = LoadingStyle.DialogStyle)
                    }

                    is VmState.Success -> {
                        val data = it.data
                        // Status 0 means login succeeded, and disk info is then fetched for the
                        // device returned with the login result. Any other status only shows the
                        // message, and the loading dialog is dismissed in both cases.
                        if (data.status == 0) {
                            mDiskViewModel.doDeviceDiskInfo(data.deviceBean)
                        } else showToast(data.msg.toString())
                        dismissLoading()
                    }

                    is VmState.Error -> {
                        showToast(it.error.errorMsg)
                        dismissLoading()
                    }
                }
            }
        }

    }

    /**
     * 检查设备关机或重启
     */
    private fun showCheckOperate(deviceBean: DeviceBean) {
        // Opens a password-masked input dialog with space checking turned off. The entered text is
        // verified before any power command is sent.
        DialogTipUtil.showTipInputDialog(
            this,
            "验证密码",
            "请输入密码验证",
            20,
            "取消",
            "确定",
            object : TipInterface {
                override fun sureClick(value: String) {
                    // When verification succeeds, only the two known operation types send a
                    // command, and any other value does nothing. When it fails, a toast appears
                    // only if an error message was supplied.
                    mPingViewModel.doCheckOperateDevice(this@DeviceCenterActivity, value) { result, error ->
                        if (result) {
                            if (deviceBean.oprationType == "turn_off") {//关机
                                mDeviceViewModel.doDeviceTurnOff()
                            } else if (deviceBean.oprationType == "restart") {//重启
                                mDeviceViewModel.doDeviceRestart()
                            }
                        } else {
                            if (error != null) {
                                this@DeviceCenterActivity.showToast(error)
                            }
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

    private fun renameDevice() {
        DialogTipUtil.showTipInputDialog(
            this,
            "修改设备名称",
            "请输入设备名称",
            20,
            "取消",
            "确定",
            object : TipInterface {
                override fun sureClick(value: String) {
                    //设备名称
                    mDeviceBean?.let {
                        // The rename is sent only if a device is present. Its outcome arrives
                        // through the mRenameDevice observer.
                        mDeviceViewModel.doRenameDevice(value, it)
                    }
                }

                override fun cancelClick() {
                }
            }
        )
    }

    /**
     * The empty state stays visible until disk info is published for the device.
     */
    override fun firstData() {
        super.firstData()
        multipleStatusView.showEmpty()
        mDeviceBean?.let { loginNas(it) }
    }

    /**
     * 登录NAS
     */
    private fun loginNas(deviceBean: DeviceBean) {
        // A missing public address only shows a warning, and the login attempt still continues.
        if (TextUtils.isEmpty(deviceBean.nas_public_url)) {
            showToast("${deviceBean.raid_space_name ?: ""}设备没有公网地址")
        }
        // The stored session is reused only when the login status is 1 and the expiry check does
        // not return 3. Otherwise the app logs in again with a ping first.
        val tokenIsExpire = TimeUtils.tokenIsExpire(deviceBean.space_token_expire)
        //token过期了,或者为登录,重新登录
        if (deviceBean.space_token_login_status == 1 && tokenIsExpire != 3) {
            //已经登录过, 去获取硬盘信息
            mDiskViewModel.doDeviceDiskInfo(deviceBean)
        } else {
            // The credentials come from the current user, and an empty string is used when the
            // user or a field is null. They are encoded with Base64Utils before being sent.
            val encryPasswordToNAS = EncryPasswordToNAS(UrlConstant.user.value?.phone ?: "", UrlConstant.user.value?.passWord ?: "")
            val loginNasString = Base64Utils.loginNasString(encryPasswordToNAS)
            // Login is attempted only after a successful ping. If the ping fails, nothing else
            // happens and the screen stays empty.
            mPingViewModel.doPing(this, deviceBean) {
                if (it) {
                    mDeviceViewModel.doLoginDevice(loginNasString, deviceBean)
                }
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
    }
}

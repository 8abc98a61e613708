/*
 * Shows a device management screen whose summary rows come from the shared
 * UrlConstant.deviceDiskInfo LiveData. firstData asks DiskViewModel for the disk info, and
 * viewModelObserver writes the result into that LiveData. Its observer then fills the rows and
 * switches the status view between content and empty. Each row click opens a detail screen and
 * posts a sticky EventBus event holding the matching slice of the cached info. Renaming goes
 * through an input dialog, then a ping, then DeviceViewModel, and its success edits the cached
 * object in place.
 */
package com.zh.thinnas.ui.activity.nochandevice

import android.content.Intent
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import com.zh.thinnas.R
import com.zh.thinnas.base.BaseActivity
import com.zh.thinnas.constant.UrlConstant
import com.zh.thinnas.db.bean.RaidInfoBusBean
import com.zh.thinnas.model.DeviceDiskBusBean
import com.zh.thinnas.mvp.model.bean.LoadingStyle
import com.zh.thinnas.mvvm.vmObserver
import com.zh.thinnas.ui.viewmodel.DeviceViewModel
import com.zh.thinnas.ui.viewmodel.DiskViewModel
import com.zh.thinnas.ui.viewmodel.PingViewModel
import com.zh.thinnas.utils.DialogTipUtil
import com.zh.thinnas.utils.TipInterface
import com.zh.thinnas.view.MultipleStatusView
import org.greenrobot.eventbus.EventBus

class DeviceCenterNoChangeDeviceActivity : BaseActivity() {

    private lateinit var iv_back: ImageView
    private lateinit var tv_header_title: TextView
    private lateinit var multipleStatusView: MultipleStatusView
    private lateinit var cl_device_name: ConstraintLayout
    private lateinit var cl_firmware: ConstraintLayout
    private lateinit var cl_u_disk: ConstraintLayout
    private lateinit var cl_disk_array: ConstraintLayout
    private lateinit var cl_combination: ConstraintLayout

    private lateinit var tv_device_name_des: TextView
    private lateinit var tv_combination_des: TextView
    private lateinit var tv_disk_array_des: TextView
    private lateinit var tv_u_disk_des: TextView
    private lateinit var tv_firmware_des: TextView

    /**
     * Serial that marks a disk as USB storage; the disk-array and USB rows split the disk list on
     * exact equality with this value.
     */
    private val USB_DISK = "USBDISK"

    /**
     * Each ViewModel is scoped to this activity and is only created on first access.
     */
    private val mDeviceViewModel by lazy {
        ViewModelProvider(this).get(DeviceViewModel::class.java)
    }

    private val mDiskViewModel by lazy {
        ViewModelProvider(this).get(DiskViewModel::class.java)
    }
    private val mPingViewModel by lazy {
        ViewModelProvider(this).get(PingViewModel::class.java)
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_device_center_nochangedevice
    }

    override fun initData() {
        iv_back = findViewById(R.id.iv_back)
        tv_header_title = findViewById(R.id.tv_header_title)
        multipleStatusView = findViewById(R.id.multipleStatusView)
        cl_device_name = findViewById(R.id.cl_device_name)
        cl_combination = findViewById(R.id.cl_combination)
        cl_disk_array = findViewById(R.id.cl_disk_array)
        cl_u_disk = findViewById(R.id.cl_u_disk)
        cl_firmware = findViewById(R.id.cl_firmware)
        tv_device_name_des = findViewById(R.id.tv_device_name_des)
        tv_combination_des = findViewById(R.id.tv_combination_des)
        tv_disk_array_des = findViewById(R.id.tv_disk_array_des)
        tv_u_disk_des = findViewById(R.id.tv_u_disk_des)
        tv_firmware_des = findViewById(R.id.tv_firmware_des)

        iv_back.setOnClickListener {
            finish()
        }
        tv_header_title.text = "设备管理"

        mLayoutStatusView = multipleStatusView

        cl_device_name.setOnClickListener {
            renameDevice()
        }
        cl_combination.setOnClickListener {
            startActivity(Intent(this, RaidListNoChangeDeviceActivity::class.java))
            // The event is posted after startActivity but is sticky, so a subscriber that
            // registers later still receives the raid list; when the cache is null nothing is
            // posted.
            UrlConstant.deviceDiskInfo.value?.let { deviceDiskInfo ->
                EventBus.getDefault().postSticky(RaidInfoBusBean(deviceDiskInfo.raid))
            }
        }

        cl_disk_array.setOnClickListener {
            DiskListNoChangeDeviceActivity.startActivity(this, 1)
            // Type 1 gets only the non-USB disks, e.g. serials [A, USBDISK, B] post [A, B].
            UrlConstant.deviceDiskInfo.value?.let { deviceDiskInfo ->
                EventBus.getDefault().postSticky(
                    DeviceDiskBusBean(
                        deviceDiskInfo.disks.filter { it.serial != USB_DISK }
                    )
                )
            }
        }

        cl_u_disk.setOnClickListener {
            // Type 2 is the complement of the disk-array click, so the two lists together cover
            // every cached disk.
            DiskListNoChangeDeviceActivity.startActivity(this, 2)
            UrlConstant.deviceDiskInfo.value?.let { deviceDiskInfo ->
                EventBus.getDefault().postSticky(
                    DeviceDiskBusBean(
                        deviceDiskInfo.disks.filter { it.serial == USB_DISK }
                    )
                )
            }
        }

        cl_firmware.setOnClickListener {
            startActivity(Intent(this, FirmwareNoChangeDeviceActivity::class.java))
        }

        // Runs on every assignment to the shared LiveData, including the one made in
        // viewModelObserver, so the rows always match the latest cached info.
        UrlConstant.deviceDiskInfo.observe(this, Observer {
            if (it != null) {
                tv_device_name_des.text = "${it.dev_name}"
                // An empty raid list shows the placeholder text; otherwise the count is shown,
                // e.g. two raids shows 2.
                tv_combination_des.text = "${if (it.raid.size == 0) "未设置" else it.raid.size}"
                // Subtracts the USB count from the total, e.g. three disks with one USBDISK shows
                // 2 here and 1 on the USB row.
                tv_disk_array_des.text = "${it.disks.size - it.disks.count { disk -> disk.serial == USB_DISK }}"
                tv_u_disk_des.text = "${it.disks.count { disk -> disk.serial == USB_DISK }}"
                tv_firmware_des.text = "${it.local_version}"

                multipleStatusView.showContent()
            } else {
                multipleStatusView.showEmpty()
            }
        })
        viewModelObserver()
    }

    private fun viewModelObserver() {
        // The new name is written into the existing cached object instead of assigning a new
        // value, so the LiveData observer does not fire and the name text is set directly here.
        mDeviceViewModel.mRenameDevice.vmObserver(this, LoadingStyle.DialogStyle, onSuccess = { data ->
            UrlConstant.deviceDiskInfo.value?.let { deviceDiskInfo ->
                deviceDiskInfo.dev_name = data
                tv_device_name_des.text = "${deviceDiskInfo.dev_name}"
            }
        })

        // Assigning the value triggers the observer in initData, which refreshes every row and
        // shows the content.
        mDiskViewModel.mDeviceDiskInfo.vmObserver(this, LoadingStyle.DialogStyle, onSuccess = { data ->
            UrlConstant.deviceDiskInfo.value = data
        })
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
                    // The rename request is sent only when deviceSpaceNas holds a value and the
                    // ping callback reports true; otherwise the entered name is dropped without
                    // feedback.
                    UrlConstant.deviceSpaceNas.value?.let { space ->
                        mPingViewModel.doPing(this@DeviceCenterNoChangeDeviceActivity, space) {
                            if (it) {
                                mDeviceViewModel.doRenameDeviceNoChangeDevice(value)
                            }
                        }
                    }
                }

                // Cancelling leaves the device name and cache untouched.
                override fun cancelClick() {
                }
            })
    }

    override fun firstData() {
        super.firstData()
        // The empty state shows until the request started on the next line succeeds and the
        // observer switches to content.
        multipleStatusView.showEmpty()
        mDiskViewModel.doDeviceDiskInfoNoChangeDevice()
    }

}

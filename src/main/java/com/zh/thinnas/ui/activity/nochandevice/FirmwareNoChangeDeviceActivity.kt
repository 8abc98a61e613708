/*
 * Shows a device's firmware upgrade screen, driven by the device info held in the shared holder
 * UrlConstant.deviceDiskInfo. When nothing is cached there, firstData fetches the info through
 * DiskViewModel, and its observer stores the result and re-renders through showConent. showConent
 * compares the local and cloud versions to enable or disable the upgrade button; if an upgrade is
 * already running, it starts polling instead. A successful upgrade request marks the info as
 * upgrading and starts the same polling loop, which asks FirmViewModel for progress every five
 * seconds until it reports 100%.
 */
package com.zh.thinnas.ui.activity.nochandevice

import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import com.badoo.mobile.util.WeakHandler
import com.zh.thinnas.R
import com.zh.thinnas.base.BaseActivity
import com.zh.thinnas.constant.UrlConstant
import com.zh.thinnas.extension.showToast
import com.zh.thinnas.mvp.model.bean.LoadingStyle
import com.zh.thinnas.mvvm.vmObserver
import com.zh.thinnas.ui.viewmodel.DiskViewModel
import com.zh.thinnas.ui.viewmodel.FirmViewModel
import com.zh.thinnas.view.CircularProgressView
import com.zh.thinnas.view.MultipleStatusView

class FirmwareNoChangeDeviceActivity : BaseActivity() {
    private val mFirmViewModel: FirmViewModel by lazy {
        ViewModelProvider(this).get(FirmViewModel::class.java)
    }

    private val mDiskViewModel: DiskViewModel by lazy {
        ViewModelProvider(this).get(DiskViewModel::class.java)
    }

    /**
     * These views are bound in initData, so reading them before that throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var tv_header_title: TextView
    private lateinit var tv_next: TextView
    private lateinit var iv_back: ImageView
    private lateinit var tv_des: TextView
    private lateinit var multipleStatusView: MultipleStatusView
    private lateinit var tv_version: TextView
    private lateinit var progress: CircularProgressView
    private lateinit var tv_nas_name: TextView

    override fun initData() {
        iv_back = findViewById(R.id.iv_back)
        tv_header_title = findViewById(R.id.tv_header_title)
        multipleStatusView = findViewById(R.id.multipleStatusView)
        tv_des = findViewById(R.id.tv_des)
        tv_next = findViewById(R.id.tv_next)
        tv_version = findViewById(R.id.tv_version)
        progress = findViewById(R.id.progress)
        tv_nas_name = findViewById(R.id.tv_nas_name)

        iv_back.setOnClickListener {
            finish()
        }
        tv_header_title.setText("固件升级")

        tv_next.setOnClickListener {
            mFirmViewModel.doFirmWareUpgrade()
        }
        // This renders at once from any info already cached by another screen; when the holder is
        // empty, it changes nothing.
        showConent()
        viewModelObserver()
    }

    private fun viewModelObserver() {
        // On success the button is disabled and the shared info is flagged as upgrading, so a
        // later showConent keeps the in-progress state rather than offering the upgrade again.
        mFirmViewModel.mFirmWareUpgrade.vmObserver(
            this,
            LoadingStyle.DialogStyle,
            onSuccess = { data ->
                showToast(data)
                tv_des.setText("正在升级中，过程需要5-10分钟")
                tv_next.setClickable(false)
                tv_next.setBackgroundResource(R.drawable.select_update_firw)
                tv_next.setText("升级")
                UrlConstant.deviceDiskInfo.value?.isUpgrading = true
                handler.post(runnable)
            }
        )
        // The fetched info goes into the shared holder first, because showConent reads only from
        // there.
        mDiskViewModel.mDeviceDiskInfo.vmObserver(
            this,
            LoadingStyle.SmartRefreshStyle,
            onSuccess = { data ->
                UrlConstant.deviceDiskInfo.value = data
                showConent()
            }
        )
        // Progress arrives as a percent string such as " 42% ", which trims to "42" and converts
        // to 42. That is scaled to 420 on the view's 0 to 1000 range, and 100% gives exactly 1000.
        // A non-integer value such as "42.5%" makes toInt throw.
        mFirmViewModel.mFirmWareUpgradeProgress.vmObserver(
            this,
            LoadingStyle.NoStyle,
            onSuccess = { data ->
                val i = data.trim().removeSuffix("%").toInt()
                progress.setProgress(i * 10)
                if (i * 10 == 1000) {
                    tv_version.setText("升级成功")
                    tv_next.setText("升级")
                    // Copying the cloud version into the local one makes the next showConent see
                    // equal versions and show the up-to-date state. postValue notifies the other
                    // observers of the holder.
                    UrlConstant.deviceDiskInfo.value?.let {
                        it.local_version = it.cloud_version
                        it.isUpgrading = false
                        UrlConstant.deviceDiskInfo.postValue(it)
                    }
                    // Cancels the pending delayed repost, which ends the polling loop.
                    handler.removeCallbacksAndMessages(null)
                }
            }
        )
    }

    /**
     * This handler runs the polling loop on the looper of the thread that builds the activity.
     */
    val handler = WeakHandler()

    /**
     * A single lazy instance is posted and reposts itself, so one removeCallbacksAndMessages(null)
     * call stops the loop for good.
     */
    val runnable: Runnable by lazy {
        object : Runnable {
            override fun run() {
                mFirmViewModel.doFirmWareUpgradeProgress()//获取升级固件的进度
                handler.postDelayed(this, 5000)//5秒轮训一次
            }
        }
    }

    /**
     * Renders only from the shared holder. A null value leaves every view unchanged.
     */
    fun showConent() {
        // any failure (e.g. a malformed version string) leaves the view as it is
        runCatching {
            UrlConstant.deviceDiskInfo.value?.let { deviceDiskInfo ->
                if (deviceDiskInfo.isUpgrading) {
                    tv_des.setText("正在升级中，过程需要5-10分钟")
                    tv_next.setClickable(false)
                    tv_next.setBackgroundResource(R.drawable.select_update_firw)
                    tv_next.setText("升级")
                    tv_version.setText("当前版本 ${deviceDiskInfo.local_version}")
                    handler.post(runnable)
                } else {
                    // versions look like "v1.2.3" and are compared as 1*1000000 + 2*1000 + 3
                    val local_substring = deviceDiskInfo.local_version.substring(1)
                    val local_split = local_substring.split(".")
                    val local_version_int = if (local_split.size == 3) {
                        local_split[0].toInt() * 1000000 + local_split[1].toInt() * 1000 + local_split[2].toInt()
                    } else {
                        0
                    }
                    val cloud_substring = deviceDiskInfo.cloud_version.substring(1)
                    val cloud_split = cloud_substring.split(".")
                    val cloud_version_int = if (cloud_split.size == 3) {
                        cloud_split[0].toInt() * 1000000 + cloud_split[1].toInt() * 1000 + cloud_split[2].toInt()
                    } else {
                        0
                    }
                    // The upgrade is offered only when cloud is strictly newer. For example,
                    // "v1.2.3" against "v1.3.0" gives 1002003 < 1003000. Equal versions, or two versions
                    // that both fall back to 0, show the up-to-date state.
                    if (cloud_version_int > local_version_int) {
                        tv_next.setClickable(true)
                        tv_next.setBackgroundResource(R.drawable.select_update_firw_enable)
                        tv_next.setText("立即升级")
                        tv_des.setText("有最新版本 ${deviceDiskInfo.cloud_version} 固件可以升级")
                        tv_version.setText("当前版本 ${deviceDiskInfo.local_version}")
                    } else {
                        tv_next.setClickable(false)
                        tv_next.setBackgroundResource(R.drawable.select_update_firw)
                        tv_next.setText("升级")
                        tv_des.setText("固件已经是最新版本")
                        tv_version.setText("当前版本 ${deviceDiskInfo.local_version}")
                    }
                }
                // The device name is set only when nothing earlier in the block threw.
                tv_nas_name.setText(deviceDiskInfo.dev_name)
            }
        }
    }


    /**
     * Cached info is shown straight away. Otherwise the empty state is shown, and the disk-info
     * observer fills the screen once the fetch succeeds.
     */
    override fun firstData() {
        super.firstData()
        if (UrlConstant.deviceDiskInfo.value != null) {
            showConent()
            multipleStatusView.showContent()
        } else {
            multipleStatusView.showEmpty()
            mDiskViewModel.doDeviceDiskInfoNoChangeDevice()
        }
    }

    override fun onDestroy() {
        // Pending polls are removed before teardown, so the runnable does not keep calling the
        // view model after the screen is gone.
        handler.removeCallbacksAndMessages(null)
        super.onDestroy()
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_firmware_nochangedevice
    }
}

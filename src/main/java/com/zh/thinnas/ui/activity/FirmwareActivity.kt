/*
 * Shows a NAS device's firmware status and runs its upgrade. The status comes from the shared
 * UrlConstant.deviceDiskInfo value, which decides whether the upgrade button is enabled. Tapping
 * the button asks FirmViewModel to upgrade. A success result marks the shared bean as upgrading
 * and starts a self-repeating runnable on a WeakHandler that polls progress. The progress observer
 * fills the circular progress view. At 100% it copies the cloud version into the local one, clears
 * the upgrading flag, posts the bean back and stops the polling. onDestroy also removes every
 * pending callback from the handler.
 */
package com.zh.thinnas.ui.activity

import android.content.Context
import android.content.Intent
import android.widget.ImageView
import android.widget.TextView

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider

import com.badoo.mobile.util.WeakHandler
import com.zh.thinnas.R
import com.zh.thinnas.base.BaseActivity
import com.zh.thinnas.constant.UrlConstant
import com.zh.thinnas.extension.showToast
import com.zh.thinnas.model.DeviceBean
import com.zh.thinnas.mvp.model.bean.LoadingStyle
import com.zh.thinnas.mvvm.VmState
import com.zh.thinnas.ui.viewmodel.FirmViewModel
import com.zh.thinnas.view.CircularProgressView
import com.zh.thinnas.view.MultipleStatusView

class FirmwareActivity : BaseActivity() {
    /**
     * Shared by the polling runnable, both observers and onDestroy.
     * removeCallbacksAndMessages(null) clears every pending post at once.
     */
    private val handler: WeakHandler = WeakHandler()

    // Polls the upgrade progress every 5 seconds
    private val runnable: Runnable by lazy {
        object : Runnable {
            override fun run() {
                mFirmViewModel.doFirmWareUpgradeProgress()
                // The runnable reposts itself, so polling stops only when the handler's callbacks
                // are removed: at 100% progress or in onDestroy.
                handler.postDelayed(this, 5000)
            }
        }
    }

    companion object {
        fun startActivity(context: Context, deviceBean: DeviceBean) {
            val intent = Intent(context, FirmwareActivity::class.java)
            // The "DATA" key must match the one read back in initData.
            intent.putExtra("DATA", deviceBean)
            context.startActivity(intent)
        }
    }

    private lateinit var iv_back: ImageView
    private lateinit var tv_header_title: TextView
    private lateinit var multipleStatusView: MultipleStatusView
    private lateinit var tv_des: TextView
    private lateinit var tv_next: TextView
    private lateinit var tv_version: TextView
    private lateinit var progress: CircularProgressView
    private lateinit var tv_nas_name: TextView
    private var mDeviceBean: DeviceBean? = null

    override fun initData() {
        iv_back = findViewById(R.id.iv_back)
        tv_header_title = findViewById(R.id.tv_header_title)
        multipleStatusView = findViewById(R.id.multipleStatusView)
        tv_des = findViewById(R.id.tv_des)
        tv_next = findViewById(R.id.tv_next)
        tv_version = findViewById(R.id.tv_version)
        progress = findViewById(R.id.progress)
        tv_nas_name = findViewById(R.id.tv_nas_name)
        iv_back.setOnClickListener { finish() }
        tv_header_title.text = "固件升级"
        // With no device bean the method returns before the click listener and observers are
        // attached, so the screen shows only the back button and title.
        mDeviceBean = intent?.getParcelableExtra("DATA")
        if (mDeviceBean == null) {
            showToast(this, "出现错误")
            return
        }
        tv_next.setOnClickListener {
            mFirmViewModel.doFirmWareUpgrade()
        }
        // Runs after the click listener is set, because setOnClickListener makes the view
        // clickable. showConent then sets isClickable to the state it wants.
        showConent()
        viewModelObserver()
    }

    private fun viewModelObserver() {
        mFirmViewModel.mFirmWareUpgrade.observe(
            this,
            FirmwareUpgradeObserver(mFirmViewModel.mFirmWareUpgrade, this, LoadingStyle.DialogStyle)
        )
        mFirmViewModel.mFirmWareUpgradeProgress.observe(
            this,
            FirmwareUpgradeProgressObserver(mFirmViewModel.mFirmWareUpgradeProgress, this, LoadingStyle.NoStyle)
        )
    }

    private fun showConent() {
        runCatching {
            // If the shared value is null, none of the content views are filled. firstData shows
            // the empty state for that case.
            UrlConstant.deviceDiskInfo.value?.let { bean ->
                if (bean.isUpgrading) {
                    tv_des.text = "正在升级中，过程需要5-10分钟"
                    tv_next.isClickable = false
                    tv_next.setBackgroundResource(R.drawable.select_update_firw)
                    tv_next.text = "升级"
                    tv_version.text = "当前版本 ${bean.local_version}"
                    // When the device is already upgrading as the screen opens, polling starts at
                    // once, with no wait for the first run.
                    handler.post(runnable)
                } else {
                    // Drop the leading character and split the version into its three numeric parts
                    var localV = listOf(0, 0, 0)
                    bean.local_version.substring(1).split(".").let {
                        if (it.size == 3) {
                            // Example: "v1.2.3" loses its first character to become "1.2.3", which
                            // gives the parts [1, 2, 3]. If the version does not have
                            // exactly three parts, it stays [0, 0, 0]. A non-numeric part throws, and
                            // runCatching in showConent swallows it, which skips the rest of this
                            // block.
                            localV = it.map { p -> p.toInt() }
                        }
                    }
                    // Parsed the same way as the local version, so a cloud version without three
                    // parts also stays [0, 0, 0].
                    var cloudV = listOf(0, 0, 0)
                    bean.cloud_version.substring(1).split(".").let {
                        if (it.size == 3) {
                            cloudV = it.map { p -> p.toInt() }
                        }
                    }
                    // Upgrade is offered only when the cloud version is strictly greater than the
                    // local one, compared part by part. Equal values, including both being
                    // [0, 0, 0], show the up-to-date state.
                    val diff = (0..2).firstOrNull { i -> cloudV[i] != localV[i] }
                    if (diff != null && cloudV[diff] > localV[diff]) {
                        tv_next.isClickable = true
                        tv_next.setBackgroundResource(R.drawable.select_update_firw_enable)
                        tv_next.text = "立即升级"
                        tv_des.text = "有最新版本 ${bean.cloud_version} 固件可以升级"
                        tv_version.text = "当前版本 ${bean.local_version}"
                    } else {
                        tv_next.isClickable = false
                        tv_next.setBackgroundResource(R.drawable.select_update_firw)
                        tv_next.text = "升级"
                        tv_des.text = "固件已经是最新版本"
                        tv_version.text = "当前版本 ${bean.local_version}"
                    }
                }

                // Set for both branches, but skipped when a version part fails to parse.
                tv_nas_name.text = bean.dev_name
            }
        }
    }

    override fun getLayoutId() = R.layout.activity_firmware
    override fun firstData() {
        super.firstData()
        // Covers the case where showConent filled nothing because the shared device info was
        // missing.
        if (UrlConstant.deviceDiskInfo.value == null) {
            multipleStatusView.showEmpty()
        }
    }

    /**
     * Created on first use, which is in initData or in the first run of the polling runnable.
     */
    private val mFirmViewModel by lazy {
        ViewModelProvider(this).get(FirmViewModel::class.java)
    }

    private inner class FirmwareUpgradeObserver<T>(
        private val liveData: MutableLiveData<*>,
        private val activity: BaseActivity,
        private val loadingStyle: LoadingStyle,
        private val dialogDismiss: Boolean = true,
        private val tips: Boolean = true
    ) : Observer<VmState<T>> {
        /**
         * Success expects String data. Any other type throws a ClassCastException, which
         * runCatching swallows, so neither the toast nor dismissLoading happens.
         */
        override fun onChanged(state: VmState<T>) {
            kotlin.runCatching {
                when (state) {
                    is VmState.Loading -> {
                        activity.showLoading(loadingStyle = loadingStyle)
                    }
                    is VmState.Success -> {
                        val message = state.data as String
                        showToast(this@FirmwareActivity, message)
                        tv_des.text = "正在升级中，过程需要5-10分钟"
                        tv_next.isClickable = false
                        tv_next.setBackgroundResource(R.drawable.select_update_firw)
                        tv_next.text = "升级"
                        // Changes the shared bean in place without posting it, so observers of
                        // deviceDiskInfo are not notified. A later showConent still sees the flag.
                        UrlConstant.deviceDiskInfo.value?.isUpgrading = true
                        // Starts the polling that the progress observer ends at completion.
                        handler.post(runnable)
                        if (dialogDismiss) {
                            activity.dismissLoading()
                        }

                    }
                    is VmState.Error -> {
                        if (tips) {
                            showToast(activity, state.error.errorMsg)
                        }
                        state.error.run {
                            // The error value is only the receiver here, and the block just closes
                            // the loading indicator.
                            activity.dismissLoading()
                        }
                    }
                }

            }
        }
    }

    private inner class FirmwareUpgradeProgressObserver<T>(
        private val liveData: MutableLiveData<*>,
        private val activity: BaseActivity,
        private val loadingStyle: LoadingStyle,
        private val dialogDismiss: Boolean = true,
        private val tips: Boolean = true
    ) : Observer<VmState<T>> {
        override fun onChanged(state: VmState<T>) {
            kotlin.runCatching {
                when (state) {
                    is VmState.Loading -> {
                        activity.showLoading(loadingStyle = loadingStyle)
                    }
                    is VmState.Success -> {
                        val message = state.data as String
                        // Example: " 45% " trims to "45%", loses the suffix to become "45", and is
                        // scaled to 450. A non-integer such as "45.5" throws, and runCatching
                        // skips the rest, including dismissLoading.
                        val progressValue = message.trim().removeSuffix("%")
                        val value = progressValue.toInt() * 10
                        progress.progress = value
                        // Only exactly "100%" maps to 1000 and counts as finished.
                        if (value == 1000) {
                            tv_version.text = "升级成功"
                            tv_next.text = "升级"
                            UrlConstant.deviceDiskInfo.value?.let {
                                // Makes local equal cloud, so the next version comparison shows
                                // the up-to-date state. postValue notifies the other observers of
                                // the shared value.
                                it.local_version = it.cloud_version
                                it.isUpgrading = false
                                UrlConstant.deviceDiskInfo.postValue(it)
                            }
                            // Stops the polling chain. No further progress requests are made.
                            handler.removeCallbacksAndMessages(null)
                        }
                        if (dialogDismiss) {
                            activity.dismissLoading()
                        }

                    }
                    is VmState.Error -> {
                        if (tips) {
                            showToast(activity, state.error.errorMsg)
                        }
                        state.error.run {
                            activity.dismissLoading()
                        }
                    }
                }

            }
        }
    }

    override fun onDestroy() {
        // Clears pending runs before destruction so the runnable cannot poll the view model after
        // the activity is gone.
        handler.removeCallbacksAndMessages(null)
        super.onDestroy()
    }
}

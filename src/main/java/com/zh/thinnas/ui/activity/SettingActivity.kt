/*
 * Settings screen: initData binds the views and wires each row's click handler, then attaches the
 * version observer. Most rows open another activity or web page, and some are first gated by
 * MyApplication checks. The recommendation toggle and the agreement flag live in Preference-backed
 * properties. firstData asks VersionViewModel to check the installed version. The observer stores
 * the first returned VersionBean and reveals tv_update, whose click shows the update dialog only
 * when that bean reports hasNew.
 */
package com.zh.thinnas.ui.activity

import android.content.Intent
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import com.blankj.utilcode.util.ClickUtils
import com.mob.MobSDK
import com.zh.thinnas.MyApplication
import com.zh.thinnas.R
import com.zh.thinnas.base.BaseActivity
import com.zh.thinnas.constant.UrlConstant
import com.zh.thinnas.model.VersionBeanList
import com.zh.thinnas.extension.coroutineHandData
import com.zh.thinnas.extension.showToast
import com.zh.thinnas.model.VersionBean
import com.zh.thinnas.mvp.model.bean.LoadingStyle
import com.zh.thinnas.mvvm.VmState
import com.zh.thinnas.ui.activity.nochandevice.DeviceCenterNoChangeDeviceActivity
import com.zh.thinnas.ui.activity.nochandevice.DeviceManagerNoChangeDeviceActivity
import com.zh.thinnas.ui.viewmodel.LogViewModel
import com.zh.thinnas.ui.viewmodel.VersionViewModel
import com.zh.thinnas.utils.AppUtils
import com.zh.thinnas.utils.DialogTipUtil
import com.zh.thinnas.utils.FileSizeUtil
import com.zh.thinnas.utils.LoadPathUtils
import com.zh.thinnas.utils.Preference
import com.zh.thinnas.utils.URLUtils

class SettingActivity : BaseActivity() {
    override fun getLayoutId() = R.layout.activity_setting
    private lateinit var iv_back: ImageView
    private lateinit var tv_header_title: TextView
    private lateinit var rl_manage_device: RelativeLayout
    private lateinit var tv_version: TextView
    private lateinit var tv_cache: TextView
    private lateinit var rl_clear_cache: RelativeLayout
    private lateinit var iv_close_recommend: ImageView
    private lateinit var rl_login_setting: RelativeLayout

    private lateinit var tv_logout: TextView
    private lateinit var tv_log: TextView
    private lateinit var rl_user_protocal: RelativeLayout
    private lateinit var rl_secrity_protocal: RelativeLayout
    /**
     * Delegated to Preference under key "closeRecommend" with default false. It is read once to
     * set the icon and written on every toggle.
     */
    private var mIsCloseRecommend by Preference("closeRecommend", false)
    /**
     * Delegated to Preference under key "agreement". This screen only ever writes false, during
     * logout.
     */
    private var mAgreement by Preference("agreement", false)
    private lateinit var rl_device_info: RelativeLayout

    /**
     * 检查更新
     */
    lateinit var tv_update: TextView
    /**
     * Lazy, so ViewModelProvider is queried on first use from the logout click, with the activity
     * as owner.
     */
    private val mLogViewModel by lazy {
        ViewModelProvider(this).get(LogViewModel::class.java)
    }
    /**
     * Stays null until a Success response carries a non-empty item list. While null, tapping
     * tv_update does nothing.
     */
    var mVersionBean: VersionBean? = null
    private val mVersionViewModel by lazy {
        ViewModelProvider(this).get(VersionViewModel::class.java)
    }

    override fun initData() {
        iv_back = findViewById(R.id.iv_back)
        tv_header_title = findViewById(R.id.tv_header_title)
        rl_manage_device = findViewById(R.id.rl_manage_device)
        tv_version = findViewById(R.id.tv_version)
        tv_cache = findViewById(R.id.tv_cache)
        rl_clear_cache = findViewById(R.id.rl_clear_cache)
        iv_close_recommend = findViewById(R.id.iv_close_recommend)
        tv_update = findViewById(R.id.tv_update)
        rl_login_setting = findViewById(R.id.rl_login_setting)
        rl_user_protocal = findViewById(R.id.rl_user_protocal)
        rl_secrity_protocal = findViewById(R.id.rl_secrity_protocal)
        rl_device_info = findViewById(R.id.rl_device_info)
        tv_logout = findViewById(R.id.tv_logout)
        tv_log = findViewById(R.id.tv_log)
        iv_back.setOnClickListener {
            finish()
        }
        tv_header_title.text = "系统设置"
        rl_manage_device.setOnClickListener {
            // A true result from checkTouristDialog means navigation is blocked, so the handler
            // returns before starting the activity.
            if (MyApplication.checkTouristDialog(this))
                return@setOnClickListener
            startActivity(Intent(this, DeviceManagerNoChangeDeviceActivity::class.java))
        }
        rl_device_info.setOnClickListener {
            // Same gate pattern: true from checkUserHasSpace stops the click here.
            if (MyApplication.checkUserHasSpace(this))
                return@setOnClickListener
            // If deviceSpaceNas holds no value, the let block is skipped and the click gives no
            // feedback at all.
            val deviceSpaceBean =  UrlConstant.deviceSpaceNas.value
            deviceSpaceBean?.let {
                // Exact string comparison: any other is_cloud_space value, including null, falls
                // to the toast.
                if(it.is_cloud_space == "nas"){
                    startActivity(
                        Intent(
                            this,
                            DeviceCenterNoChangeDeviceActivity::class.java
                        )
                    )
                }else{
                    showToast(this, "只有NAS设备才有该功能")
                }
            }

        }
        tv_version.text = "V${AppUtils.getVerName(MyApplication.context)} ${
            if ("https://api.vendor.example/".contains("upgrade-dev.vendor.example")) "测试服务" else ""
        }"
        rl_clear_cache.setOnClickListener {
            // runCatching swallows anything thrown while starting the work. The first lambda
            // clears the cache and the second updates the UI afterwards.
            runCatching {
                coroutineHandData({
                    LoadPathUtils.imageLoader.memoryCache.clear()
                }, {
                    showToast(this, "已清空缓存")
                    // The label is set to a fixed "0B" rather than recomputed from the cache size.
                    tv_cache.text = "0B"
                })
            }
        }
        // Restores the stored state before the listener is attached, so the icon matches the saved
        // preference on entry.
        iv_close_recommend.isSelected = mIsCloseRecommend
        iv_close_recommend.setOnClickListener {
            // The view's selected flag is the working value: it is flipped first and then copied
            // into the preference.
            iv_close_recommend.isSelected = !iv_close_recommend.isSelected
            mIsCloseRecommend = iv_close_recommend.isSelected
        }
        // Shows only the in-memory image cache size, the same cache the clear button empties. If
        // reading it throws, the layout's default text stays.
        runCatching {
            tv_cache.text = FileSizeUtil.calculationSize(
                LoadPathUtils.imageLoader.memoryCache.size.toFloat()
            )
        }

        rl_login_setting.setOnClickListener {
            startActivity(Intent(this, LoginEncryptionSettingActivity::class.java))
        }
        rl_user_protocal.setOnClickListener {
            WebviewCommonActivity.startActivity(
                this,
                "服务条款",
                "https://api.vendor.example/docs/fileupload/help/registerAgreement.html"
            )
        }
        rl_secrity_protocal.setOnClickListener {
            WebviewCommonActivity.startActivity(
                this,
                "隐私协议",
                "https://api.vendor.example/docs/fileupload/help/privacyAgreement.html"
            )
        }
        // Logout order: reset the agreement flag, report a revoked policy grant to MobSDK, log the
        // event through LogViewModel, then hand off to URLUtils.logout.
        tv_logout.setOnClickListener {
            mAgreement = false
            MobSDK.submitPolicyGrantResult(false, null)
            mLogViewModel.doLoggerLogout()
            URLUtils.logout(this)
        }
        // blankj's OnMultiClickListener(6, 500L) fires onTriggerClick only after six taps spaced
        // under 500 ms apart. This makes the log screen a hidden entry.
        tv_log.setOnClickListener(object : ClickUtils.OnMultiClickListener(6, 500L) {
            override fun onBeforeTriggerClick(view: View?, triggerCount: Int) {
            }

            override fun onTriggerClick(v: View?) {
                startActivity(
                    Intent(this@SettingActivity, LogActivity::class.java)
                )
            }
        })
        //检查更新
        tv_update.setOnClickListener {
            // The button only becomes visible when hasNew is true, and hasNew is checked again
            // here before opening the dialog.
            mVersionBean?.let {
                if (it.hasNew) {
                    DialogTipUtil.checkVersionNew(
                        this,
                        it
                    )
                }
            }

        }

        viewModelObserver()
    }

    private fun viewModelObserver() {
        // Bound to this activity's lifecycle, so updates arrive only while it is at least started.
        mVersionViewModel.mVersionList.observe(this, object :
            Observer<VmState<VersionBeanList>> {
            override fun onChanged(response: VmState<VersionBeanList>) {
                // Any exception while handling a state is swallowed, and any remaining steps in
                // that branch, such as dismissLoading, are skipped.
                runCatching {
                    when (response) {
                        is VmState.Loading -> {
                            showLoading(
                                loadingStyle = LoadingStyle.NoStyle
                            )
                        }
                        is VmState.Success -> {
                            // Only the first element is used. For example, items [A(hasNew=true),
                            // B] store A and show the button. A null or empty list leaves
                            // mVersionBean unchanged.
                            response.data.item?.takeIf { it.isNotEmpty() }?.let {
                                mVersionBean = it[0]
                                if (it[0].hasNew) {
                                    // Nothing here hides the button again, so once shown it stays
                                    // visible for this screen's lifetime.
                                    tv_update.visibility = View.VISIBLE
                                }
                            }

                            if (true) {
                                dismissLoading()
                            }
                        }
                        is VmState.Error -> {
                            if (true) {
                                showToast(this@SettingActivity, response.error.errorMsg)
                            }

                            response.error // 请求失败
                            // Runs after the error toast, so the loading indicator is removed on
                            // failure too.
                            dismissLoading()
                        }
                    }
                }
            }
        })
    }

    override fun firstData() {
        // super.firstData runs first. The current version name is then sent so the check can
        // compare it with the latest release. runCatching drops any error thrown while issuing the
        // request.
        super.firstData()
        runCatching {
            mVersionViewModel.doCheckApkVersion(
                AppUtils.getVerName(
                    MyApplication.context
                )
            )
        }
    }
}

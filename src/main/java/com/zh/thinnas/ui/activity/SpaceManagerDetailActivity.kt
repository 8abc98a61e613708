/*
 * Shows one device space's details and lets the user unbind it. The details come from the
 * DeviceSpaceBean passed under the "DATA" extra: name, share status, remaining and total/used
 * sizes, and a pie chart of usage by category. The manage button starts a chain. It optionally
 * pings and logs in to the space through PingViewModel and DeviceSpaceViewModel. The login
 * observer then opens the unbind dialog, and the unbind observer returns RESULT_OK with the bean
 * and closes the screen. Both observers show a dialog-style loading indicator while their request
 * is in flight.
 */
package com.zh.thinnas.ui.activity

import android.app.Activity
import android.content.Intent
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import com.zh.thinnas.R
import com.zh.thinnas.base.BaseActivity
import com.zh.thinnas.constant.UrlConstant
import com.zh.thinnas.extension.showToast
import com.zh.thinnas.model.DeviceSpaceBean
import com.zh.thinnas.mvp.model.bean.EncryPasswordToNAS
import com.zh.thinnas.mvp.model.bean.LoadingStyle
import com.zh.thinnas.mvp.model.bean.LoginDeviceSpace
import com.zh.thinnas.mvp.model.bean.UnBindSpace
import com.zh.thinnas.mvvm.VmState
import com.zh.thinnas.ui.viewmodel.DeviceSpaceViewModel
import com.zh.thinnas.ui.viewmodel.PingViewModel
import com.zh.thinnas.utils.Base64Utils
import com.zh.thinnas.utils.DialogTipUtil
import com.zh.thinnas.utils.FileSizeUtil
import com.zh.thinnas.utils.TimeUtils
import com.zh.thinnas.utils.TipInterface
import com.zh.thinnas.view.YtPieView
import java.text.DecimalFormat

/**
 * 空间管理
 */
class SpaceManagerDetailActivity : BaseActivity() {

    companion object {
        /**
         * Launches with request code 0, so the caller's onActivityResult receives RESULT_OK and
         * the bean under "DATA" once the space has been unbound.
         */
        fun startActivity(context: AppCompatActivity, data: DeviceSpaceBean) {
            val i = Intent(context, SpaceManagerDetailActivity::class.java)
            i.putExtra("DATA", data)
            context.startActivityForResult(i, 0)
        }
    }

    /**
     * View references bound by findViewById in initData; they must be assigned before refreshUI or
     * any listener touches them.
     */
    private lateinit var iv_back: ImageView
    private lateinit var tv_manager: TextView
    private lateinit var tv_total_used_des: TextView
    private lateinit var tv_header_title: TextView
    private lateinit var tv_bind_status: TextView
    private lateinit var tv_surplus_des: TextView
    private lateinit var ypv: YtPieView

    /**
     * Formats the remaining-space percentage with exactly two decimals, for example 75 becomes
     * "75.00".
     */
    private val mDecimalFormat = DecimalFormat("0.00")
    private val colors =
        intArrayOf(0xFF025F86.toInt(), 0xFF0237BC.toInt(), 0xFF868302.toInt(), 0xFFC43053.toInt(), 0xFF889012.toInt())

    /**
     * Lazily created and scoped to this activity, so both observers and the unbind dialog share
     * one instance.
     */
    private val mDeviceSpaceViewModel by lazy {
        ViewModelProvider(this).get(DeviceSpaceViewModel::class.java)
    }
    private val mPingViewModel by lazy {
        ViewModelProvider(this).get(PingViewModel::class.java)
    }

    var mDeviceSpaceBean: DeviceSpaceBean? = null

    override fun getLayoutId(): Int {
        return R.layout.activity_space_manager_detail
    }

    /**
     * Binds views and wires the back button first, so the screen can still be closed when the
     * extra is missing.
     */
    override fun initData() {
        iv_back = findViewById(R.id.iv_back)
        tv_manager = findViewById(R.id.tv_manager)
        tv_total_used_des = findViewById(R.id.tv_total_used_des)
        tv_header_title = findViewById(R.id.tv_header_title)
        tv_bind_status = findViewById(R.id.tv_bind_status)
        tv_surplus_des = findViewById(R.id.tv_surplus_des)
        ypv = findViewById(R.id.ypv)

        iv_back.setOnClickListener {
            finish()
        }
        mDeviceSpaceBean = intent?.getParcelableExtra("DATA")
        // Without a bean the method stops here: the manage button gets no listener, the UI keeps
        // its layout defaults, and no observers are registered.
        if (mDeviceSpaceBean == null) {
            showToast("出现错误")
            return
        }
        // Marks the held bean with oprationType "logout" before logging in. This same object is
        // later returned in the result.
        tv_manager.setOnClickListener {
            mDeviceSpaceBean?.apply {
                oprationType = "logout"
                loginNas(this)
            }
        }
        refreshUI()
        viewModelObserver()
    }

    private fun viewModelObserver() {
        mDeviceSpaceViewModel.mUnBindSpace.observe(this, Observer<VmState<UnBindSpace>> { state ->
            // failures inside the handler are dropped
            try {
                when (state) {
                    is VmState.Loading -> showLoading(loadingStyle = LoadingStyle.DialogStyle)
                    is VmState.Success -> {
                        // The result carries mDeviceSpaceBean held by this activity, not the bean
                        // returned by the login response.
                        setResult(Activity.RESULT_OK, Intent().apply {
                            putExtra("DATA", mDeviceSpaceBean)
                        })
                        finish()
                        dismissLoading()
                    }
                    is VmState.Error -> {
                        showToast(state.error.errorMsg)
                        dismissLoading()
                    }
                }
            } catch (e: Throwable) {
            }
        })

        mDeviceSpaceViewModel.mLoginDeviceSpace.observe(this, Observer<VmState<LoginDeviceSpace>> { state ->
            // failures inside the handler are dropped
            try {
                when (state) {
                    is VmState.Loading -> showLoading(loadingStyle = LoadingStyle.DialogStyle)
                    is VmState.Success -> {
                        val data = state.data
                        // A status of 0 opens the unbind dialog with the bean from the login
                        // response; any other status only shows the server message.
                        if (data.status == 0) {
                            showLogoutSpaceDialog(data.deviceSpaceBean)
                        } else {
                            showToast(data.msg.toString())
                        }
                        dismissLoading()
                    }
                    is VmState.Error -> {
                        showToast(state.error.errorMsg)
                        dismissLoading()
                    }
                }
            } catch (e: Throwable) {
            }
        })
    }

    /**
     * 刷新ui
     */
    private fun refreshUI() {
        mDeviceSpaceBean?.run {
            // Hides the manage button when space_id is empty, so the unbind flow is only reachable
            // for beans with an id.
            if (TextUtils.isEmpty(space_id)) {
                tv_manager.visibility = View.GONE
            } else {
                tv_manager.visibility = View.VISIBLE
            }
            tv_header_title.text = name
            tv_bind_status.text =
                if (is_share == "1") {
                    "共享空间"
                } else {
                    ""
                }
            // With nothing used, the text is fixed at 100% followed by the full total size.
            if (used_space == 0f) {
                tv_surplus_des.text =
                    "100% / ${FileSizeUtil.calculationSizeFormMb(total_space - used_space)}"
            } else {
                // Remaining share of the total, for example total 200 and used 50 give 75 and
                // "75.00%". A total of 0 gives 0, and any value under 0.01 is shown as 0.01.
                val percent = if (total_space == 0f) 0f else (total_space - used_space) / total_space * 100
                tv_surplus_des.text =
                    "${if (percent < 0.01) 0.01 else mDecimalFormat.format(percent)}% / ${FileSizeUtil.calculationSizeFormMb(
                        total_space - used_space
                    )}"
            }
            tv_total_used_des.text =
                "${FileSizeUtil.calculationSizeFormMb(total_space)} / ${FileSizeUtil.calculationSizeFormMb(
                    used_space
                )}"

            // Each category value is divided by 1024 twice, so 3145728 becomes 3. A result that is
            // not positive is plotted as 0. The four slices take the first four colors in order.
            val mPieData = mutableListOf<YtPieView.Data>().apply {
                add(
                    YtPieView.Data(
                        "文档",
                        if (files_occupied / 1024 / 1024 > 0f) files_occupied / 1024 / 1024 else 0f,
                        colors[0]
                    )
                )
                add(
                    YtPieView.Data(
                        "照片",
                        if (pictures_occupied / 1024 / 1024 > 0f) pictures_occupied / 1024 / 1024 else 0f,
                        colors[1]
                    )
                )
                add(
                    YtPieView.Data(
                        "音频",
                        if (audio_occupied / 1024 / 1024 > 0f) audio_occupied / 1024 / 1024 else 0f,
                        colors[2]
                    )
                )
                add(
                    YtPieView.Data(
                        "视频",
                        if (video_occupied / 1024 / 1024 > 0f) video_occupied / 1024 / 1024 else 0f,
                        colors[3]
                    )
                )
            }
            // Centre label of the pie, with one decimal. When any category is non-zero and the
            // percent is at least 99.9, it is capped, so 99.99 reads "99.9%" instead of "100.0%".
            val percent = if (total_space == 0f) 0f else (total_space - used_space) * 100 / total_space
            val percentStr =
                if (files_occupied + pictures_occupied + audio_occupied + video_occupied != 0f && percent >= 99.9f) {
                    "99.9%"
                } else {
                    "${String.format("%.1f", percent)}%"
                }
            ypv.setData(percentStr, mPieData)
        }
    }

    /**
     * 登录空间
     */
    private fun loginNas(deviceSpaceBean: DeviceSpaceBean) {
        // Skips the login step when the space is already logged in (status 1) and the expiry check
        // returns anything other than 3. In that case it goes straight to the unbind dialog.
        val tokenIsExpire = TimeUtils.tokenIsExpire(deviceSpaceBean.space_token_expire)
        if (deviceSpaceBean.space_token_login_status == 1 && tokenIsExpire != 3) {
            showLogoutSpaceDialog(deviceSpaceBean)
            return
        }
        // Encodes the current user's phone and password; either one falls back to an empty string
        // when the user or field is null.
        val loginNasString = Base64Utils.loginNasString(
            EncryPasswordToNAS(
                UrlConstant.user.value?.phone ?: "",
                UrlConstant.user.value?.passWord ?: ""
            )
        )
        // Logs in only when the ping callback reports true. Otherwise the flow stops silently
        // here.
        mPingViewModel.doPing(this, deviceSpaceBean) {
            if (it) {
                mDeviceSpaceViewModel.doLoginDeviceSpace(loginNasString, deviceSpaceBean, false, false)
            }
        }

    }

    /**
     * 解绑空间
     */
    fun showLogoutSpaceDialog(deviceSpaceBean: DeviceSpaceBean) {
        // Shared spaces get a plain confirm dialog that never deletes data (first flag false);
        // owned spaces get a choice between two delete modes.
        if ("1" == deviceSpaceBean.is_share) {
            DialogTipUtil.showTipMessageDialog(
                this,
                "解绑空间",
                "您确定要解绑空间吗?",
                "取消",
                "确定",
                object : TipInterface {
                    override fun sureClick(value: String) {
                        mDeviceSpaceViewModel.doUnBindSpace(deviceSpaceBean, false, true, false)
                    }

                    override fun cancelClick() {

                    }
                })
        } else {
            DialogTipUtil.showChoiceTip(
                this,
                "解绑空间",
                "仅删除空间不删除数据",
                "删除空间和空间里的数据",
                "取消",
                "确定",
                object : TipInterface {
                    override fun sureClick(value: String) {
                        // Only these two choice values trigger an unbind: DELETE_ONLY passes false
                        // as the first flag and DELETE_ALL passes true. Any other value does
                        // nothing.
                        if (value == "CATEGORY_DELETE_ONLY") {
                            mDeviceSpaceViewModel.doUnBindSpace(deviceSpaceBean, false, true, false)
                        } else if (value == "CATEGORY_DELETE_ALL") {
                            mDeviceSpaceViewModel.doUnBindSpace(deviceSpaceBean, true, true, false)
                        }
                    }

                    override fun cancelClick() {

                    }

                })
        }
    }

    /**
     * Adds nothing beyond the base class teardown.
     */
    override fun onDestroy() {
        super.onDestroy()
    }


}

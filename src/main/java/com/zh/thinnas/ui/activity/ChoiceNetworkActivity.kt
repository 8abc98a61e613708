/*
 * Lists nearby Wi-Fi access points whose SSID passes DeviceNameCheck.checkNasWifi and lets the
 * user join one by typing its password. initData binds the views, builds the adapter over the
 * shared list mDatas and runs a Wi-Fi permission check whose callback, or onPermissionsGranted,
 * starts redictTo. redictTo refills mDatas from a WifiUtils scan and posts a message to handlerUI,
 * which switches the status view to empty or content. Tapping a row opens showTipDialog, which
 * starts a connection with a 40-second timeout and opens ChoiceWirelessActivity on success.
 */
package com.zh.thinnas.ui.activity

import android.Manifest
import android.content.Intent
import android.net.wifi.ScanResult
import android.os.Handler
import android.text.InputType
import android.text.TextUtils
import android.view.Gravity
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.badoo.mobile.util.WeakHandler
import com.orhanobut.dialogplus.DialogPlus
import com.orhanobut.dialogplus.ViewHolder
import com.thanosfisherman.wifiutils.WifiUtils
import com.thanosfisherman.wifiutils.wifiConnect.ConnectionErrorCode
import com.thanosfisherman.wifiutils.wifiConnect.ConnectionSuccessListener
import com.zh.thinnas.R
import com.zh.thinnas.base.BaseActivity
import com.zh.thinnas.extension.showToast
import com.zh.thinnas.mvp.model.bean.LoadingStyle
import com.zh.thinnas.ui.adapter.ChoiceWirelessAdapter
import com.zh.thinnas.utils.DeviceNameCheck
import com.zh.thinnas.utils.LoggerUtils
import com.zh.thinnas.utils.PermissionUtil
import com.zh.thinnas.view.MultipleStatusView
import com.zh.thinnas.view.recyclerview.WrapContentLinearLayoutManager

import java.util.Collections

class ChoiceNetworkActivity : BaseActivity() {
    private lateinit var iv_back: ImageView// 头部返回图标
    private lateinit var tv_header_title: TextView
    private lateinit var mRecyclerView_network: RecyclerView
    private lateinit var tv_wired_refresh: TextView
    private lateinit var cl_wireless_network: ConstraintLayout
    private lateinit var multipleStatusView: MultipleStatusView


    /**
     * The adapter gets this same list object, so it is only cleared and refilled in place, never
     * replaced, and each change must be followed by notifyDataSetChanged for the rows to match.
     */
    private var mDatas: MutableList<ScanResult> =
        Collections.synchronizedList(mutableListOf<ScanResult>())
    private var adapter: ChoiceWirelessAdapter? = null
    private val linearLayoutManager by lazy {
        WrapContentLinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
    }

    override fun getLayoutId(): Int = R.layout.activity_choice_network
    override fun initData() {

        iv_back = findViewById(R.id.iv_back)
        tv_header_title = findViewById(R.id.tv_header_title)
        mRecyclerView_network = findViewById(R.id.mRecyclerView_network)
        multipleStatusView = findViewById(R.id.multipleStatusView)
        tv_wired_refresh = findViewById(R.id.tv_wired_refresh)
        cl_wireless_network = findViewById(R.id.cl_wireless_network)

        // Assigns the inherited mLayoutStatusView field; every showLoading, showContent and
        // showEmpty call in this class goes through it, so it must be set before those calls.
        mLayoutStatusView = multipleStatusView
        adapter = ChoiceWirelessAdapter(this, mDatas).also {
            it.setOnItemClickListener(object : ChoiceWirelessAdapter.ItemClickListener {
                override fun onItemClick(data: ScanResult, position: Int) {
                    showTipDialog(data)
                }
            })
            // The list starts in the loading state until the first scan result arrives.
            mLayoutStatusView?.showLoading()
            mRecyclerView_network.adapter = it
        }

        mRecyclerView_network.layoutManager = linearLayoutManager
        mRecyclerView_network.itemAnimator = DefaultItemAnimator()

        iv_back.setOnClickListener { finish() }
        tv_wired_refresh.setOnClickListener {
            showToast("请检查设备是否连接有线")
        }
        //搜索无线网络
        cl_wireless_network.setOnClickListener {
            // A manual rescan empties the list and redraws it before the permission check, so
            // stale rows are not shown while the new scan runs.
            showLoading(loadingStyle = LoadingStyle.DialogStyle)
            mLayoutStatusView?.showLoading()
            mDatas.clear()
            adapter?.notifyDataSetChanged()
            PermissionUtil.checkWifiPermission(this) {
                redictTo()
            }

        }

        // Starts the first scan on entry, through the same permission check used by a manual
        // rescan.
        PermissionUtil.checkWifiPermission(this) {
            redictTo()
        }


    }


    /**
     * 扫描wifi并筛选出设备热点
     */
    private fun redictTo() {
        showLoading(loadingStyle = LoadingStyle.SmartRefreshStyle)
        WifiUtils.withContext(applicationContext).scanWifi { results ->
            mDatas.clear()
            // Only results that pass checkNasWifi are kept. Content is shown and the adapter
            // notified once per match, so three results with two matches give two redraws.
            if (results.size > 0) {
                results.forEach { result ->
                    val SSID = result.SSID
                    if (DeviceNameCheck.checkNasWifi(SSID)) {
                        mDatas.add(result)
                        mLayoutStatusView?.showContent()
                        adapter?.notifyDataSetChanged()
                    }
                }
            }

            // Both branches send message 0, and handlerUI decides between empty and content from
            // mDatas size. The only difference is the toast when nothing matched.
            if (mDatas.size > 0) {
                handlerUI.sendEmptyMessage(0)
            } else {
                showToast("没有找到设备")
                handlerUI.sendEmptyMessage(0)
            }

            dismissLoading()
        }.start()

    }

    /**
     * Message contents are ignored. The callback reads only mDatas size, and returning true marks
     * the message as handled.
     */
    private val handlerUI =
        WeakHandler(Handler.Callback {
            if (mDatas.size == 0) {
                mLayoutStatusView?.showEmpty()
            } else {
                mLayoutStatusView?.showContent()
                adapter?.notifyDataSetChanged()
            }
            true
        })

    override fun onPermissionsGranted(requestCode: Int, perms: MutableList<String>) {

        // Scans only for request code 0, and only when all three location and Wi-Fi permissions
        // are in the granted list. A partial grant does nothing here.
        if (requestCode == 0 && perms.isNotEmpty()) {
            if (perms.contains(Manifest.permission.ACCESS_COARSE_LOCATION) && perms.contains(
                    Manifest.permission.ACCESS_FINE_LOCATION
                )
                && perms.contains(Manifest.permission.ACCESS_WIFI_STATE)
            ) {
                redictTo()
            }
        }

    }


    //wifi密码提示
    private fun showTipDialog(data: ScanResult) {
        // Content width -1 and height -2 are MATCH_PARENT and WRAP_CONTENT. Because the dialog is
        // not cancelable, it closes only through the cancel button or a successful submit.
        val dialog =
            DialogPlus.newDialog(this).setContentHolder(ViewHolder(R.layout.tip_wireless_intput))
                .setGravity(Gravity.CENTER).setCancelable(false).setContentWidth(-1)
                .setContentHeight(-2).setContentBackgroundResource(R.color.transparent).create()
        val title = dialog.findViewById(R.id.title) as TextView?
        title?.text = data.SSID

        val et_password_number = dialog.findViewById(R.id.et_password_number) as EditText?
        val cancel = dialog.findViewById(R.id.cancel) as TextView?
        // 点击显示密码
        val iv_ecllipse = dialog.findViewById(R.id.iv_ecllipse) as ImageView?
        iv_ecllipse?.isSelected = false
        // Toggles the eye icon. When it is selected, the password is shown in plain text;
        // otherwise it is masked.
        iv_ecllipse?.setOnClickListener {
            iv_ecllipse.isSelected = !iv_ecllipse.isSelected
            if (iv_ecllipse.isSelected) {
                iv_ecllipse.setImageResource(R.mipmap.icon_wire_selected)
                et_password_number?.inputType =
                    InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD
            } else {
                iv_ecllipse.setImageResource(R.mipmap.icon_wire_unselect)
                et_password_number?.inputType =
                    InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD
            }
            // Moves the cursor to the end of the text after the input type changes.
            et_password_number?.setSelection(et_password_number.text.toString().length);
        }
        cancel?.setOnClickListener {
            dialog.dismiss()
        }
        (dialog.findViewById(R.id.sure) as TextView?)?.setOnClickListener {
            val password = et_password_number?.text.toString()
            // An empty password only shows a toast, and the dialog stays open for another try.
            if (TextUtils.isEmpty(password)) {
                showToast("请输入密码")
            } else {
                // connectWith uses the row's SSID; the timeout is 40000 ms, or 40 seconds.
                WifiUtils.withContext(applicationContext)
                    .connectWith(data.SSID, password)
                    .setTimeout((40000).toLong())
                    .onConnectionResult(object : ConnectionSuccessListener {
                        override fun success() {
                            LoggerUtils.d("wifi连接成功 ${data.SSID}")
                            showToast("连接成功 " + data.SSID)
                            dismissLoading()
                            // This activity is not finished, so pressing back from
                            // ChoiceWirelessActivity returns to the list.
                            startActivity(
                                Intent(
                                    this@ChoiceNetworkActivity,
                                    ChoiceWirelessActivity::class.java
                                )
                            )
                        }

                        override fun failed(errorCode: ConnectionErrorCode) {
                            LoggerUtils.d("wifi连接失败 $errorCode")
                            showToast("连接失败 $errorCode")
                            dismissLoading()
                        }
                    })
                    .start()

                // The loading dialog is shown right after the connection starts. Both success and
                // failed call dismissLoading to close it.
                showLoading(loadingStyle = LoadingStyle.DialogStyle)
                dialog.dismiss()
            }


        }
        dialog.show()
    }

    override fun onDestroy() {
        // Drops pending handler messages, so no status-view update runs after the activity is
        // gone.
        handlerUI.removeCallbacksAndMessages(null)
        dismissLoading()
        super.onDestroy()
    }


}

/*
 * Scans nearby Wi-Fi networks, lists only those whose SSID passes DeviceNameCheck.checkNasWifi,
 * and joins a tapped one through WifiUtils. initData binds the views, builds the adapter over the
 * shared mDatas list, shows the loading state and asks for Wi-Fi permission; the granted path (or
 * onPermissionsGranted) runs redictTo, and pull-to-refresh repeats that path. The scan callback
 * refills mDatas in place and posts to handlerUI, which picks the empty or content view. Tapping a
 * row calls connectDevice, which shows a loading dialog until WifiUtils reports success or
 * failure. On success it opens ChoiceWirelessActivity, and onDestroy drops any queued handler
 * messages.
 */
package com.zh.thinnas.ui.activity

import com.zh.thinnas.utils.findViewById
import android.content.Intent
import android.net.wifi.ScanResult
import android.text.InputType
import android.text.TextUtils
import android.view.Gravity
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.badoo.mobile.util.WeakHandler
import com.orhanobut.dialogplus.DialogPlus
import com.orhanobut.dialogplus.ViewHolder
import com.scwang.smart.refresh.layout.SmartRefreshLayout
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

/**
 * 设备连接
 */
class ChoiceNetworkActivity2: BaseActivity() {

    /**
     * The adapter holds this same list object, so redictTo clears and refills it in place;
     * assigning a new list here would leave the adapter showing the old one.
     */
    private var mDatas: MutableList<ScanResult> = Collections.synchronizedList(mutableListOf())
    private var adapter: ChoiceWirelessAdapter? = null
    private val linearLayoutManager by  lazy {
        WrapContentLinearLayoutManager(this@ChoiceNetworkActivity2, LinearLayoutManager.VERTICAL, false)
    }
    /**
     * Every message, whatever its what value, is handled the same way: an empty mDatas shows the
     * empty view, otherwise the content view plus a full adapter refresh. Returning true marks the
     * message handled.
     */
    private val handlerUI = WeakHandler{
        if (mDatas.size == 0) {
            mLayoutStatusView?.showEmpty()
        } else {
            mLayoutStatusView?.showContent()
            adapter?.notifyDataSetChanged()
        }
        true
    }
    //UI
    private lateinit var iv_back:ImageView
    private lateinit var tv_header_title:TextView
    private lateinit var mRecyclerView_network:RecyclerView
    private lateinit var multipleStatusView: MultipleStatusView
    private lateinit var mRefreshLayout: SmartRefreshLayout

    override fun getLayoutId() = R.layout.activity_choice_network2

    override fun initData() {
        //UI初始化
        iv_back = findViewById(R.id.iv_back)
        tv_header_title = findViewById(R.id.tv_header_title)
        mRecyclerView_network = findViewById(R.id.mRecyclerView_network)
        multipleStatusView = findViewById(R.id.multipleStatusView)
        mRefreshLayout = findViewById(R.id.mRefreshLayout)
        iv_back.setOnClickListener { finish() }
        tv_header_title.setText("搜索设备")
        //数据初始化
        mLayoutStatusView = multipleStatusView
        adapter = ChoiceWirelessAdapter(this, mDatas).apply {
            setOnItemClickListener(object : ChoiceWirelessAdapter.ItemClickListener{
                override fun onItemClick(data: ScanResult, position: Int) {
                        // Row taps pass the literal string as the password straight to
                        // connectDevice.
                        connectDevice(data, "password")
                }
            })
        }
        mLayoutStatusView?.showLoading()
        mRecyclerView_network.adapter = adapter
        mRecyclerView_network.layoutManager = linearLayoutManager
        mRecyclerView_network.itemAnimator = DefaultItemAnimator()
        // The scan only starts from this callback or from onPermissionsGranted, never directly
        // from initData.
        PermissionUtil.checkWifiPermission(this@ChoiceNetworkActivity2) { redictTo() }
        mRefreshLayout.setOnRefreshListener {
            // Asks for a finish after 5 * 1000 = 5000 ms before the scan starts; the scan callback
            // also calls mRefreshLayout.finishRefresh() once results arrive.
            finishRefresh(5 * 1000)
            PermissionUtil.checkWifiPermission(this@ChoiceNetworkActivity2) { redictTo() }
        }
    }


    private fun redictTo(){
        showLoading(loadingStyle = LoadingStyle.SmartRefreshStyle)
        // scanWifi runs asynchronously, and the lambda receives the list of scan results.
        WifiUtils.withContext(applicationContext).scanWifi {
            // Clearing first keeps repeated scans or refreshes from piling up duplicate entries.
            mDatas.clear()
            if (it.size > 0) {
                it.forEach {
                    // Only matching SSIDs are kept; for example, 10 results with 2 matches leave
                    // mDatas at size 2 and trigger two content refreshes inside the loop.
                    if (DeviceNameCheck.checkNasWifi(it.SSID)) {
                        mDatas.add(it)
                        mLayoutStatusView?.showContent()
                        adapter?.notifyDataSetChanged()
                    }
                }
            }
            // Every result goes through handlerUI. An empty one also shows a toast.
            if (mDatas.size > 0){
                handlerUI?.sendEmptyMessage(0)
            }else{
                adapter?.notifyDataSetChanged()
                handlerUI?.sendEmptyMessage(0)
                showToast("没有找到设备")
            }
            // Both the refresh animation and the loading overlay end on every scan result, whether
            // or not devices were found.
            mRefreshLayout.finishRefresh()
            dismissLoading()
        }.start()
    }

    override fun onPermissionsGranted(requestCode: Int, perms: MutableList<String>) {
        // The scan runs only for request code 0 and only when all three location and Wi-Fi
        // permissions are among those granted; if any is missing, nothing happens.
        if (requestCode == 0) {
            if (perms.isNotEmpty() && perms.contains(android.Manifest.permission.ACCESS_COARSE_LOCATION)
                && perms.contains(android.Manifest.permission.ACCESS_FINE_LOCATION)
                && perms.contains(android.Manifest.permission.ACCESS_WIFI_STATE)){
                redictTo()
            }
        }
    }

    /**
     * 连接设备弹窗
     */
    private fun showTipDialog(data:ScanResult){
        // The dialog is not cancelable, so only the cancel or sure buttons close it.
        val dialog = DialogPlus.newDialog(this@ChoiceNetworkActivity2).setContentHolder(ViewHolder(R.layout.tip_wireless_intput))
            .setGravity(Gravity.CENTER)
            .setCancelable(false)
            .setContentWidth(ViewGroup.LayoutParams.MATCH_PARENT)
            .setContentHeight(ViewGroup.LayoutParams.WRAP_CONTENT)
            .setContentBackgroundResource(R.color.transparent)
            .create()
        dialog.findViewById<TextView>(R.id.title)?.setText("输入设备密码")
        val et_password_number = dialog.findViewById<EditText>(R.id.et_password_number)
        val tv_cancel = dialog.findViewById<TextView>(R.id.cancel)
        val iv_ecllipse = dialog.findViewById<ImageView>(R.id.iv_ecllipse)
        var isEcllipse = false
        iv_ecllipse?.isSelected = isEcllipse
        iv_ecllipse?.setOnClickListener {
            // Flips the eye icon's selected state; selected shows the password in plain text,
            // unselected masks it again.
            iv_ecllipse?.isSelected = !(iv_ecllipse?.isSelected?:false)
            if (iv_ecllipse.isSelected){
                iv_ecllipse.setImageResource(R.mipmap.icon_wire_selected)
                if (et_password_number != null) {
                    et_password_number?.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD
                }
            }else{
                iv_ecllipse.setImageResource(R.mipmap.icon_wire_unselect)
                if (et_password_number != null) {
                    et_password_number?.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD
                }
            }
            // Puts the cursor at the end of the text after the input type changes, e.g. index 8
            // for an 8-character password.
            et_password_number?.setSelection(et_password_number?.text.toString().length)
        }
        tv_cancel?.setOnClickListener { dialog.dismiss() }
        val tv_sure = dialog.findViewById<TextView>(R.id.sure)
        tv_sure?.setOnClickListener {
            val password = et_password_number?.text.toString()
            // An empty password keeps the dialog open with a toast; otherwise it connects and
            // closes the dialog.
            if (TextUtils.isEmpty(password)) {
                showToast("请输入密码")
                return@setOnClickListener
            } else {
                connectDevice(data,password)
                dialog.dismiss()
            }
        }
        dialog?.show()
    }
    /**
     * 连接设备
     */
    private fun connectDevice(data:ScanResult, password: String){
        // The timeout is 40000 ms, so a failed join reports through failed() after at most 40
        // seconds.
        WifiUtils.withContext(applicationContext).connectWith(data?.SSID, password)
            .setTimeout(40000)
            .onConnectionResult(object : ConnectionSuccessListener{
                override fun failed(errorCode: ConnectionErrorCode) {
                    LoggerUtils.d("wifi连接失败 ${errorCode}")
                    dismissLoading()
                    showToast("连接失败 ${errorCode}")
                }
                // This activity stays on the back stack beneath ChoiceWirelessActivity.
                override fun success() {
                    LoggerUtils.d("wifi连接成功 ${data?.SSID}")
                    dismissLoading()
                    showToast("连接成功 ${data?.SSID}")
                    startActivity(
                        Intent(
                            this@ChoiceNetworkActivity2,
                            ChoiceWirelessActivity::class.java
                        )
                    )
                }
            }).start()
        // Shown after start() is called; both callbacks call dismissLoading to close it.
        showLoading("正在连接设备...", LoadingStyle.DialogStyle)
    }


    override fun onDestroy() {
        // Passing null removes every pending message, so a late scan post cannot update views
        // after the activity is destroyed.
        handlerUI?.removeCallbacksAndMessages(null)
        dismissLoading()
        super.onDestroy()
    }
}

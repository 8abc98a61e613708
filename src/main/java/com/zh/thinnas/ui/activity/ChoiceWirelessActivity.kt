/*
 * Lists the Wi-Fi networks a device reports and lets the user send one network's password to that
 * device. initData binds the views, builds ChoiceWirelessAdapter2 over the shared mDatas list and
 * subscribes to two WifiViewModel streams. The mDeviceWifi stream fills mDatas and refreshes the
 * rows. The mConfigDeviceWifi stream opens DiscoverDeviceActivity once a configuration succeeds.
 * Tapping a row opens a password dialog whose confirm button calls doConfigDeviceWifi, and tapping
 * the refresh label runs firstData, which empties the list before calling doDeviceWifi.
 */
package com.zh.thinnas.ui.activity

import com.zh.thinnas.utils.findViewById
import android.annotation.SuppressLint
import android.content.Intent
import android.os.Message
import android.text.TextUtils
import android.view.Gravity
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.RecyclerView
import com.badoo.mobile.util.WeakHandler
import com.orhanobut.dialogplus.DialogPlus
import com.orhanobut.dialogplus.ViewHolder
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.zh.thinnas.R
import com.zh.thinnas.base.BaseActivity
import com.zh.thinnas.extension.showToast
import com.zh.thinnas.mvp.model.bean.DeviceConfigWifiEntity
import com.zh.thinnas.mvp.model.bean.DeviceWifi
import com.zh.thinnas.mvp.model.bean.LoadingStyle
import com.zh.thinnas.mvvm.VmState
import com.zh.thinnas.ui.adapter.ChoiceWirelessAdapter2
import com.zh.thinnas.ui.viewmodel.WifiViewModel
import com.zh.thinnas.view.MultipleStatusView
import com.zh.thinnas.view.recyclerview.WrapContentLinearLayoutManager
import java.util.Collections

class ChoiceWirelessActivity : BaseActivity() {

    // 控件
    private lateinit var iv_back: ImageView
    private lateinit var tv_header_title: TextView
    private lateinit var mRecyclerView_wireless: RecyclerView
    lateinit var multipleStatusView: MultipleStatusView
    private lateinit var mRefreshLayout: SmartRefreshLayout
    private lateinit var tv_wireless_refresh: TextView


    /**
     * Handed to ChoiceWirelessAdapter2 at construction; code in this class changes rows only by
     * adding to or clearing this list and then calling notifyDataSetChanged.
     */
    var mDatas: MutableList<DeviceWifi> = Collections.synchronizedList(mutableListOf())
    var adapter: ChoiceWirelessAdapter2? = null
    private val linearLayoutManager by lazy { WrapContentLinearLayoutManager(this, RecyclerView.VERTICAL, false) }
    override fun getLayoutId() = R.layout.activity_wireless_network

    @SuppressLint("SetTextI18n")
    override fun initData() {
        // 控件赋值
        iv_back = findViewById(R.id.iv_back)
        tv_header_title = findViewById(R.id.tv_header_title)

        mRecyclerView_wireless = findViewById(R.id.mRecyclerView_wireless)
        multipleStatusView = findViewById(R.id.multipleStatusView)
        mRefreshLayout = findViewById(R.id.mRefreshLayout)
        tv_wireless_refresh = findViewById(R.id.tv_wireless_refresh)

        iv_back.setOnClickListener { finish() }

        // Gives the base class the same status view, so handlerUI's mLayoutStatusView calls act on
        // multipleStatusView.
        mLayoutStatusView = multipleStatusView
        tv_wireless_refresh.setOnClickListener {
            firstData()
        }
        // A row tap opens the password dialog for that row's network.
        adapter = ChoiceWirelessAdapter2(this, mDatas).apply {
            setOnItemClickListener(object : ChoiceWirelessAdapter2.ItemClickListener {
                override fun onItemClick(data: DeviceWifi, position: Int) {
                    showTipDialog(data)
                }
            })
        }

        // 设置 Adapter
        mRecyclerView_wireless.adapter = adapter
        mRecyclerView_wireless.layoutManager = linearLayoutManager
        mRecyclerView_wireless.itemAnimator = DefaultItemAnimator()

        // Subscribed last, after the adapter and layout manager are attached, so any state
        // delivered on subscription finds the list already wired to the recycler.
        viewModelObserver()
    }



    private fun viewModelObserver() {
        mWifiViewModel.mDeviceWifi.observe(this, { state ->
            kotlin.runCatching {
                when (state) {
                    is VmState.Loading -> {
                        showLoading(loadingStyle = LoadingStyle.SmartRefreshStyle)
                    }
                    is VmState.Success -> {
                        val bean = state.data
                        if (bean != null) {
                            multipleStatusView.showContent()
                            // Each map entry becomes one DeviceWifi from its key with every
                            // newline removed and its value; for example a key "Home\n" becomes
                            // "Home". Rows are appended, so the list holds only this load's
                            // results because firstData clears it first.
                            bean.map {
                                mDatas.add(DeviceWifi(it.key.replace("\n", ""), it.value))
                            }
                            adapter?.notifyDataSetChanged()
                        } else {
                            // Only a null payload shows the empty view; an empty map still calls
                            // showContent and adds no rows.
                            multipleStatusView.showEmpty()
                        }
                        dismissLoading()
                    }
                    is VmState.Error -> {
                        showToast(state.error.errorMsg)
                        state.error
                        dismissLoading()
                    }
                }
            }
        })

        // 设备Wifi配置
        mWifiViewModel.mConfigDeviceWifi.observe(this, { configState ->
            runCatching {
                when (configState) {
                    is VmState.Loading -> {
                        showLoading(loadingStyle = LoadingStyle.DialogStyle)
                    }
                    is VmState.Success -> {
                        // The same intent, carrying DATA = true, serves as this screen's result
                        // and starts DiscoverDeviceActivity; this screen then closes.
                        val mIntent = Intent(this, DiscoverDeviceActivity::class.java)
                        mIntent.putExtra("DATA", true)
                        setResult(0, mIntent)
                        startActivity(mIntent)
                        finish()
                        dismissLoading()
                    }
                    is VmState.Error -> {
                        showToast(configState.error.errorMsg)
                        configState.error
                        dismissLoading()
                    }
                }
            }

        })

    }

    @SuppressLint("SetTextI18n")
    private fun showTipDialog(data:DeviceWifi) {
        // Built as not cancelable, so it closes through the cancel button rather than a back press
        // or an outside tap.
        val dialog = DialogPlus.newDialog(this)
                .setContentHolder(ViewHolder(R.layout.tip_wireless_intput)).setGravity(Gravity.CENTER)
                .setCancelable(false)
                .setContentWidth(ViewGroup.LayoutParams.MATCH_PARENT)
                .setContentHeight(ViewGroup.LayoutParams.WRAP_CONTENT)
                .setContentBackgroundResource(R.color.transparent)
                .create()

        val title = dialog.findViewById<TextView>(R.id.title)
        // Every view lookup may return null; each ?. call skips a view that is missing from the
        // layout.
        title?.apply { text = data.SSID }

        val dialog_input = dialog.findViewById<EditText>(R.id.et_password_number)
        val dialog_cancel = dialog.findViewById<TextView>(R.id.cancel)
        val dialog_iv = dialog.findViewById<ImageView>(R.id.iv_ecllipse)
        // Starts unselected, so the first tap switches to the selected icon and input type 0x91,
        // and the next tap switches back to 0x81.
        dialog_iv?.apply { isSelected = false }

        dialog_iv?.apply {
            setOnClickListener {
                isSelected = !isSelected
                if (isSelected){
                    setImageResource(R.mipmap.icon_wire_selected)
                    dialog_input?.inputType = 0x91
                }else{
                    setImageResource(R.mipmap.icon_wire_unselect)
                    dialog_input?.inputType = 0x81
                }
                // Moves the cursor back to the end of the typed text after the input type changes.
                dialog_input?.setSelection(dialog_input.text.toString().length)
            }
        }

        dialog_cancel?.setOnClickListener {
            dialog.dismiss()
        }

        val sure = dialog.findViewById<TextView>(R.id.sure)
        sure?.setOnClickListener {
            // The text is sent exactly as typed, with no trimming; only an empty string is
            // rejected.
            val trim = dialog_input?.text.toString()
            if (TextUtils.isEmpty(trim)){
                showToast("请输入密码")
            }else{
                // The outcome comes back through the mConfigDeviceWifi observer.
                mWifiViewModel.doConfigDeviceWifi(DeviceConfigWifiEntity(data.SSID,trim))
            }
        }

        dialog.show()
    }

    /**
     * On any message, shows the empty view if mDatas has no rows, otherwise shows the content and
     * redraws every row; returning true marks the message as handled.
     */
    private val handlerUI = WeakHandler { msg: Message ->
        if (mDatas.size == 0) {
            mLayoutStatusView?.showEmpty()
        } else {
            mLayoutStatusView?.showContent()
            adapter?.notifyDataSetChanged()
        }
        true
    }

    private val mWifiViewModel: WifiViewModel by lazy { ViewModelProvider(this).get(WifiViewModel::class.java) }

    override fun onDestroy() {
        // Drops pending messages and callbacks so none run after the activity is destroyed.
        handlerUI.apply {
            removeCallbacksAndMessages(null)
        }
        super.onDestroy()
    }


    override fun firstData() {
        super.firstData()
        // Clearing and notifying before the request makes the list empty while loading, and the
        // Success handler then appends to an empty list.
        mDatas.clear()
        adapter?.notifyDataSetChanged()
        mWifiViewModel.doDeviceWifi()
    }

}

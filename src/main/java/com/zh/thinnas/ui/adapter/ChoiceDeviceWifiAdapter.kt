/*
 * Lists Wi-Fi networks given as DeviceWifi. Each row shows the SSID, or "N/A" when it is empty,
 * and the rate with a quality label derived from the signal string, and row taps go to an
 * ItemClickListener. The connected network is drawn in a highlight color with its row disabled;
 * other rows are white and enabled.
 */
package com.zh.thinnas.ui.adapter

import android.content.Context
import android.text.TextUtils
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import com.zh.thinnas.R
import com.zh.thinnas.db.bean.DeviceWifi
import com.zh.thinnas.utils.ColorUtils
import com.zh.thinnas.view.recyclerview.ViewHolder
import com.zh.thinnas.view.recyclerview.adapter.CommonAdapter

import java.lang.ref.WeakReference

/**
 * 设备wifi列表adapter
 */
class ChoiceDeviceWifiAdapter(mWeakReference: Context, data: List<DeviceWifi>) :
    CommonAdapter<DeviceWifi>(WeakReference(mWeakReference), data, R.layout.item_device_wifi) {

    private var mItemClickListener: ItemClickListener? = null

    fun setOnItemClickListener(itemClickListener: ItemClickListener) {
        mItemClickListener = itemClickListener
    }

    override fun getItemCount(): Int {
        return mData?.size ?: 0
    }

    interface ItemClickListener {
        fun onItemClick(data: DeviceWifi, position: Int)
    }

    override fun bindData(holder: ViewHolder, data: DeviceWifi, position: Int) {

        val tvName = holder.getView<TextView>(R.id.tv_name)
        val tvDes = holder.getView<TextView>(R.id.tv_des)
        val clContainer = holder.getView<ConstraintLayout>(R.id.cl_container)
        tvName?.text = if(TextUtils.isEmpty(data.ssid)) "N/A" else data.ssid
        val connect = data.isConnect
        if(connect){
            // Android does not deliver taps to a disabled view, so the connected network's row
            // does not reach the click listener.
            clContainer.isEnabled = false
            tvName.setTextColor(ColorUtils.getColor(R.color.color_FF5252))
        }else{
            // Reset explicitly because a recycled holder may have been disabled for the connected
            // row.
            clContainer.isEnabled = true
            tvName.setTextColor(ColorUtils.getColor(R.color.white))
        }
        val signal = data.signal
        // signal must be a decimal integer string; Integer.parseInt throws NumberFormatException
        // otherwise.
        val parseInt = Integer.parseInt(signal)
        // The ranges overlap at 80, but the first branch wins: 85 is good, 80 is good, 70 is
        // medium, 60 is medium, and 59, 40 or anything above 100 is poor.
        val  netSignal = if(parseInt in 80..100){
            "(网络质量好)"
        }else if(parseInt in 60..80){
            "(网络质量中等)"
        }else{
            "(网络质量差)"
        }

        tvDes?.text = "${data.rate}   $netSignal"
        clContainer.setOnClickListener {
            mItemClickListener?.onItemClick(data, position)
        }
    }

}
